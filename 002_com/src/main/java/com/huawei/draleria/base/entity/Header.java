/*
 * Identifies a message by name and namespace. Two Headers are equal when both strings match, and
 * TextUtils.equals lets null match null.
 */
package com.huawei.draleria.base.entity;

import android.text.TextUtils;

public class Header {
    protected String mName;
    protected String mNamespace;

    public Header() {
    }

    public Header(String name, String nameSpace) {
        this.mName = name;
        this.mNamespace = nameSpace;
    }

    public String getName() {
        return mName;
    }

    public String getNamespace() {
        return mNamespace;
    }

    @Override
    public int hashCode() {
        // String concatenation turns a null part into "null", so equal headers always get equal
        // hashes; the name "ab" with namespace "c" hashes the same as "a" with "bc", which equals
        // still tells apart.
        return (mName + mNamespace).hashCode();
    }

    /**
     * Determine whether two objects are equal
     *
     * @param object Other objects to compare
     * @return Whether two objects are equal
     */
    @Override
    public boolean equals(Object object) {
        // instanceof also accepts subclasses, so a subclass instance with the same strings equals
        // a plain Header.
        if (object instanceof Header) {
            String objName = ((Header) object).mName;
            String objNamespace = ((Header) object).mNamespace;
            if (TextUtils.equals(mName, objName) && TextUtils.equals(mNamespace, objNamespace)) {
                return true;
            }
        }
        return false;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNamespace(String nameSpace) {
        this.mNamespace = nameSpace;
    }
}
