/*
 * Holds fastjson settings: UTF-8 charset, the library's global serialize and parser configs, the
 * BrowserSecure serializer feature, no filters or parser features, and enabled by default.
 */
package app.jsonconfig;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.util.IOUtils;

import java.nio.charset.Charset;

/**
 * 解析配置
 */
public class FastJsonConfig {
    private Charset charset = IOUtils.UTF8; // 解析字符串时使用的字符集
    /**
     * These are fastjson's process-wide shared instances, so changing them affects every other
     * fastjson user in the app.
     */
    private SerializeConfig serializeConfig = SerializeConfig.getGlobalInstance(); // 序列化配置
    private ParserConfig parserConfig = ParserConfig.getGlobalInstance(); // 解析对象所使用的配置
    /**
     * BrowserSecure makes fastjson escape characters that are unsafe inside HTML in its output.
     */
    private SerializerFeature[] serializerFeatures = new SerializerFeature[]{ SerializerFeature.BrowserSecure }; // 特征值数组
    private SerializeFilter[] serializeFilters = new SerializeFilter[0]; // 过滤器数组
    private Feature[] parserFeatures = new Feature[0]; // 特征值数组
    // 设置json是否可用，默认可用
    private boolean enabled = true;
}
