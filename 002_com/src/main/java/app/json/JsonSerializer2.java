/*
 * Tells fastjson to write a springfox Json object as its raw stored JSON text instead of as a
 * quoted string.
 */
package app.json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

public class JsonSerializer2 implements ObjectSerializer {
    public static final JsonSerializer2 INSTANCE = new JsonSerializer2();

    @Override
    public void write(JSONSerializer serializer, Object obj, Object fieldName, Type fieldType, int features) throws IOException {
        // Writing to the underlying writer adds no quoting or escaping.
        serializer.getWriter().write(((Json) obj).value());
    }
}
