package com.huawei.hiassistant.platform.framework.abilityconnector.externaldata;

import java.util.ArrayList;
import java.util.List;

/**
 * One ModalParam of the awareness xml: the fence type and identifier, and how the fence's extras
 * are mapped into the result JSON (OutputParam with its OutputElements).
 */
public class ModalParamXmlBean {
    private String type;

    private String identifier;

    private OutputParam outputParam;

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public OutputParam getOutputParam() {
        return outputParam;
    }

    public void setOutputParam(OutputParam outputParam) {
        this.outputParam = outputParam;
    }

    /**
     * A value of the result: its JSON name, its type (String, Integer, Float or JsonObject) and the
     * extras key that it is read from.
     */
    public static class OutputElement {
        private String name;

        private String paramType;

        private String mappingKey;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParamType() {
            return paramType;
        }

        public void setParamType(String paramType) {
            this.paramType = paramType;
        }

        public String getMappingKey() {
            return mappingKey;
        }

        public void setMappingKey(String mappingKey) {
            this.mappingKey = mappingKey;
        }
    }

    /**
     * An element that holds child elements, in the order the xml gives them.
     */
    public static class OutputParam extends OutputElement {
        private final List<OutputElement> elementList = new ArrayList<>();

        public List<OutputElement> getElementList() {
            return elementList;
        }

        /**
         * Adds a child element.
         *
         * @param element the element
         */
        public void addElement(OutputElement element) {
            elementList.add(element);
        }
    }
}
