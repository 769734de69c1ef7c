package com.huawei.hiassistant.platform.base.bean.recognize.payload;

import android.text.TextUtils;

/**
 * Header of a directive, event or context: its name and namespace.
 */
public class Header {
    protected String name;

    protected String namespace;

    public Header() {
    }

    /**
     * Header constructor
     *
     * @param name      name
     * @param nameSpace name space
     */
    public Header(String name, String nameSpace) {
        this.name = name;
        this.namespace = nameSpace;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Header) {
            return TextUtils.equals(this.name, ((Header) obj).name)
                    && TextUtils.equals(this.namespace, ((Header) obj).namespace);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (name + namespace).hashCode();
    }
}
