package com.huawei.hiai.pdk.dataservice.relationaldb;

import com.huawei.hiai.pdk.dataservice.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;

import java.util.List;
import java.util.Map;

/**
 * 关系型数据库builder基类
 */
public abstract class RdbBaseBuilder<T extends RdbBaseBuilder<T>> extends BaseBuilder<T> {
    /**
     * This is null until setValues is called. There is no empty default.
     */
    private List<Map<String, Object>> mValues;
    private SearchCriteria mSearchCriteria;

    /**
     * 调用公共构造函数，设置数据库操作筛选条件
     */
    public RdbBaseBuilder() {
        super();
        // Every builder starts with its own empty criteria, so subclass setters can call
        // getSearchCriteria() without a null check.
        mSearchCriteria = new SearchCriteria();
    }

    /**
     * 设置数据库操作筛选条件
     *
     * @param searchCriteria 添加数据库操作
     * @return RdbBaseBuilder
     */
    public T setSearchCriteria(SearchCriteria searchCriteria) {
        // This replaces the whole criteria, including earlier where, limit and order settings.
        // Subclass setters called afterwards dereference it, so it must not be null.
        this.mSearchCriteria = searchCriteria;
        return self();
    }

    /**
     * 向 insert,update 表中添加操作的数据
     *
     * @param values 添加数据操作
     * @return RdbBaseBuilder
     */
    public T setValues(List<Map<String, Object>> values) {
        this.mValues = values;
        return self();
    }

    /**
     * 获取数据库操作筛选条件
     *
     * @return SearchCriteria
     */
    public SearchCriteria getSearchCriteria() {
        return mSearchCriteria;
    }

    /**
     *  get values list
     *
     * @return Values List
     */
    public List<Map<String, Object>> getValues() {
        return mValues;
    }
}
