/*
 * A JAX-RS provider registered to consume and produce every media type, acting as both body reader
 * and body writer for any object type. It holds a charset, serializer features and filters, a
 * FastJsonConfig instance, and two public type lists. These describe input and output forms:
 * streams, readers, writers, streaming output and responses.
 */
package app.jaxrs;

import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import app.jsonconfig.FastJsonConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

@Consumes(MediaType.WILDCARD)
@Produces(MediaType.WILDCARD)
@Provider
public class FastJsonProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

    /**
     * Static and shared by every instance; the array stays mutable even though the reference is
     * final.
     */
    public final static Class<?>[] readTypes = new Class<?>[] {
            InputStream.class,
            Reader.class
    };

    public final static Class<?>[] writeTypes = new Class<?>[] {
            InputStream.class,
            OutputStream.class,
            Writer.class,
            StreamingOutput.class,
            Response.class
    };

    /**
     * The deprecated defaults sit beside the config object: the charset is UTF-8, and both arrays
     * start empty rather than null.
     */
    @Deprecated
    protected Charset charset = Charset.forName("UTF-8");

    @Deprecated
    protected SerializerFeature[] serializerFeatures = new SerializerFeature[0];
    @Deprecated
    protected SerializeFilter[] serializeFilters = new SerializeFilter[0];

    private FastJsonConfig config = new FastJsonConfig();

    private Class<?> supportedTypes[] = null ;
}
