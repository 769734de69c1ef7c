/*
 * Builder base that collects the shared request fields into one IdsCommonData, plus a method name.
 * It uses the self-type pattern, where each setter returns self(), so chained calls keep the
 * concrete subclass type. Subclasses supply self() and build(), which produces the BaseOperation.
 * No setter validates its argument.
 */
package com.huawei.hiai.pdk.dataservice;

public abstract class BaseBuilder<T extends BaseBuilder<T>> {
    private String mMethod;
    /**
     * Each builder owns one instance. getIdsCommonData returns this same object, so setter calls
     * made afterwards still show through that reference.
     */
    private IdsCommonData mIdsCommonData = new IdsCommonData();

    protected abstract BaseOperation build();

    protected abstract T self();

    public T setRequestId(String requestId) {
        this.mIdsCommonData.setRequestId(requestId);
        return self();
    }

    public T setTableName(String tableName) {
        this.mIdsCommonData.setTableName(tableName);
        return self();
    }

    public T setCaller(String caller) {
        this.mIdsCommonData.setCaller(caller);
        return self();
    }

    public T setPackageName(String packageName) {
        this.mIdsCommonData.setPackageName(packageName);
        return self();
    }

    /**
     * This setter is protected, so only subclasses can choose the method name, unlike the public
     * field setters above.
     */
    protected T setMethod(String method) {
        this.mMethod = method;
        return self();
    }

    public IdsCommonData getIdsCommonData() {
        return this.mIdsCommonData;
    }

    public String getCaller() {
        return this.mIdsCommonData.getCaller();
    }

    public String getPackageName() {
        return this.mIdsCommonData.getPackageName();
    }

    public String getRequestId() {
        return this.mIdsCommonData.getRequestId();
    }

    public String getTableName() {
        return this.mIdsCommonData.getTableName();
    }

    public String getMethod() {
        return this.mMethod;
    }
}
