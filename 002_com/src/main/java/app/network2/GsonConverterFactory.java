/*
 * Plugs Gson into Retrofit as a converter factory: Retrofit asks it for a converter per declared
 * body type, and it hands back a request or response converter sharing the factory's Gson and a
 * type adapter fetched for that type. Request bodies are written as UTF-8 JSON into an in-memory
 * buffer. Response bodies are parsed from the body's character stream and must be fully consumed.
 * Instances are made only through the two create methods, because the constructor is private.
 */
package app.network2;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@linkplain Converter.Factory factory} which uses Gson for converting objects.
 *
 */
public final class GsonConverterFactory extends Converter.Factory {
    /**
     * 工厂方法，创建GsonConverterFactory.
     *
     * @param gson gson converter for parse JSON.
     * @return converter factory instance.
     */
    public static GsonConverterFactory create(Gson gson) {
        // A null argument is replaced with a default Gson, so every factory built here holds a
        // non-null Gson.
        if (gson == null) {
            return new GsonConverterFactory(new Gson());
        }
        return new GsonConverterFactory(gson);
    }

    /**
     * 工厂方法，创建GsonConverterFactory.
     *
     * @return converter factory instance.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Content type attached to every request body this factory builds; it names UTF-8, which
     * matches the charset the request converter encodes with.
     */
    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=UTF-8");
    private static final Charset utf8Charset = StandardCharsets.UTF_8;
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Builds a new converter on each call, with the adapter looked up from the Type Retrofit
     * passes in, such as a generic List of some element type.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        if (gson == null) {
            Gson defaultGson = new Gson();
            return new GsonResponseConverter<>(defaultGson, defaultGson.getAdapter(TypeToken.get(type)));
        }
        return new GsonResponseConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (gson == null) {
            Gson defaultGson = new Gson();
            return new GsonRequestConverter<>(defaultGson, defaultGson.getAdapter(TypeToken.get(type)));
        }
        return new GsonRequestConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }

    static final class GsonRequestConverter<T> implements Converter<T, RequestBody> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        /**
         * Serializes one value to a JSON request body; when the Gson or adapter is missing,
         * nothing is written and an empty body with the JSON content type is returned.
         */
        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            if (gson != null && adapter != null) {
                // The OutputStreamWriter encodes characters into the buffer's byte stream as
                // UTF-8.
                Writer writer = new OutputStreamWriter(buffer.outputStream(), utf8Charset);
                JsonWriter jsonWriter = gson.newJsonWriter(writer);
                adapter.write(jsonWriter, value);
                // Closing the JsonWriter closes the OutputStreamWriter beneath it, flushing its
                // pending bytes into the buffer; if this step were skipped, the body read on the
                // next line could be empty or truncated.
                jsonWriter.close();
            }
            return RequestBody.create(jsonMediaType, buffer.readByteString());
        }
    }

    static final class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonResponseConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        /**
         * Parses one response body into T, then requires that the reader is at END_DOCUMENT, so
         * trailing content after the top-level value raises JsonIOException.
         */
        @Override
        public T convert(ResponseBody value) throws IOException {
            JsonReader jsonReader = null;
            if (gson != null) {
                jsonReader = gson.newJsonReader(value.charStream());
            }
            T t = null;
            try {
                if (adapter != null) {
                    t = adapter.read(jsonReader);
                }
                // Reached after a successful read: a body such as an object followed by extra
                // tokens fails here and returns nothing.
                if (jsonReader == null || jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
            } finally {
                // The response body is closed whether parsing succeeds or throws, releasing the
                // underlying connection stream.
                value.close();
            }
            return t;
        }
    }
}
