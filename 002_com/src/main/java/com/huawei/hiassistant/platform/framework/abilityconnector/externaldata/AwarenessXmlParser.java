/*
 * Loads the awareness output mapping from an XML asset into a map from fence identifier to
 * ModalParamXmlBean. AwarenessDataManager uses that map to turn fence extras into JSON. One
 * instance is created lazily through the holder class. The file is parsed on the first call to
 * getModalParamMap, and again on any later call while the map is still empty, such as after an
 * open failure or a file with no entries.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.externaldata;

import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.abilityconnector.externaldata.ModalParamXmlBean.OutputElement;
import com.huawei.hiassistant.platform.framework.abilityconnector.externaldata.ModalParamXmlBean.OutputParam;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 情境感知模态参数映射xml文件解析类。用于从文件中解析情境感知模态参数
 *
 */
public class AwarenessXmlParser {
    private static final String TAG = AwarenessXmlParser.class.getSimpleName();

    private static final String TAG_MODAL_PARAM = "ModalParam";

    private static final String TAG_TYPE = "type";

    private static final String TAG_IDENTIFIER = "identifier";

    private static final String TAG_OUTPUT_PARAM = "OutputParam";

    private static final String TAG_OUTPUT_ELEMENT = "OutputElement";

    private static final String ATTR_NAME = "name";

    private static final String ATTR_PARAM_TYPE = "paramType";

    private static final String ATTR_MAPPING_KEY = "mappingKey";

    private static final String PATH_XML = "subscribe_ca_info_mapping.xml";

    /**
     * Replaced as a whole by each parse result, never merged; 20 is only the initial capacity.
     */
    private Map<String, ModalParamXmlBean> modalParamMap = new HashMap<>(20);

    /**
     * 静态内部类
     */
    private static class SingletonHolder {
        // 直接创建对象
        private static final AwarenessXmlParser INSTANCE = new AwarenessXmlParser();
    }

    private AwarenessXmlParser() {

    }

    public static AwarenessXmlParser getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The stream is closed by try-with-resources. If the asset cannot be opened, the failure is
     * logged and the empty map is returned.
     */
    Map<String, ModalParamXmlBean> getModalParamMap() {
        if (modalParamMap.isEmpty()) {
            try (InputStream inputStream = IAssistantConfig.getInstance()
                    .getAppContext()
                    .getAssets()
                    .open(PATH_XML)) {
                modalParamMap = parseModalParams(inputStream);
            } catch (IOException e) {
                KitLog.error(TAG, "open mapping xml fail");
            }
        }
        return modalParamMap;
    }

    /**
     * Expected shape: <ModalParam><identifier>id1</identifier><OutputParam name="loc"
     * paramType="JsonObject"><OutputElement name="lat" paramType="Float"
     * mappingKey="k"/></OutputParam></ModalParam>. This maps "id1" to a bean whose OutputParam
     * holds one element. Each element is attached to the latest OutputParam at its end tag, and
     * that OutputParam to the current bean at its own end tag. The bean is stored when ModalParam
     * closes, so a repeated identifier replaces the earlier entry.
     */
    private Map<String, ModalParamXmlBean> parseModalParams(InputStream inputStream) {
        Map<String, ModalParamXmlBean> paramMap = new HashMap<>(20);
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, StandardCharsets.UTF_8.displayName());
            int eventType = parser.getEventType();
            ModalParamXmlBean paramXmlBean = new ModalParamXmlBean();
            OutputParam outputParam = new OutputParam();
            OutputElement outputElement = new OutputElement();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(tagName, TAG_MODAL_PARAM)) {
                            paramXmlBean = new ModalParamXmlBean();
                        } else if (TextUtils.equals(tagName, TAG_TYPE)) {
                            // nextText consumes the element's text and leaves the parser on its
                            // end tag.
                            paramXmlBean.setType(parser.nextText());
                        } else if (TextUtils.equals(tagName, TAG_IDENTIFIER)) {
                            paramXmlBean.setIdentifier(parser.nextText());
                        } else if (TextUtils.equals(tagName, TAG_OUTPUT_PARAM)) {
                            outputParam = parseOutputParam(parser);
                        } else if (TextUtils.equals(tagName, TAG_OUTPUT_ELEMENT)) {
                            outputElement = parseOutputElement(parser);
                        } else {
                            KitLog.debug(TAG, "parseXml unsupported start tag type:" + tagName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals(tagName, TAG_MODAL_PARAM)) {
                            paramMap.put(paramXmlBean.getIdentifier(), paramXmlBean);
                        } else if (TextUtils.equals(tagName, TAG_OUTPUT_PARAM)) {
                            paramXmlBean.setOutputParam(outputParam);
                        } else if (TextUtils.equals(tagName, TAG_OUTPUT_ELEMENT)) {
                            outputParam.addElement(outputElement);
                        } else {
                            KitLog.debug(TAG, "parseXml unsupported end tag type:" + tagName);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            KitLog.warn(TAG, "parse error");
        } catch (IOException e) {
            KitLog.warn(TAG, "parse error: io");
        }
        return paramMap;
    }

    /**
     * Reads the name, paramType and mappingKey attributes; an absent attribute leaves its field
     * null.
     */
    private OutputElement parseOutputElement(XmlPullParser parser) {
        OutputElement outputElement = new OutputElement();
        outputElement.setName(parser.getAttributeValue(null, ATTR_NAME));
        outputElement.setParamType(parser.getAttributeValue(null, ATTR_PARAM_TYPE));
        outputElement.setMappingKey(parser.getAttributeValue(null, ATTR_MAPPING_KEY));
        return outputElement;
    }

    /**
     * Takes the same attributes as an element. Its child elements are added later, at their end
     * tags, in parseModalParams.
     */
    private OutputParam parseOutputParam(XmlPullParser parser) {
        OutputParam outputParam = new OutputParam();
        outputParam.setName(parser.getAttributeValue(null, ATTR_NAME));
        outputParam.setParamType(parser.getAttributeValue(null, ATTR_PARAM_TYPE));
        outputParam.setMappingKey(parser.getAttributeValue(null, ATTR_MAPPING_KEY));
        return outputParam;
    }
}
