/*
 * Provides fluent builders for insert, delete, update and query requests on a relational store,
 * plus a WhereBuilder that collects conditions. Each builder inherits a values list and a
 * SearchCriteria from RdbBaseBuilder, and its setters write into that criteria object. build()
 * stamps an operation name with setMethod, then wraps the builder itself in an RdbCallImpl inside
 * a BaseOperation. Conditions are gathered first in a WhereBuilder, whose two parallel lists are
 * then handed to a builder through setWhere.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb;

import com.huawei.hiai.pdk.dataservice.BaseOperation;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.RelationInfo;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关系型数据库通用builder
 */
public class CommonRdbBuilder {
    /**
     * 插入操作构造器
     */
    public static class InsertBuilder extends RdbBaseBuilder<InsertBuilder> {
        private static final String TAG = "InsertBuilder";

        @Override
        public BaseOperation build() {
            // The method name set here is what tells this request apart from the delete, update
            // and query builders, which all go through the same RdbCallImpl path.
            setMethod("ids_rdb_local_insert");
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        protected InsertBuilder self() {
            return this;
        }
    }

    /**
     * 删除操作构造器
     */
    public static class DeleteBuilder extends RdbBaseBuilder<DeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        @Override
        public BaseOperation build() {
            setMethod("ids_rdb_local_delete");
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        public DeleteBuilder setValues(List<Map<String, Object>> values) {
            HiAILog.w(TAG, "not support this operation");
            super.setValues(null);
            return this;
        }

        @Override
        protected DeleteBuilder self() {
            return this;
        }

        /**
         * 设置操作条件
         *
         * @param whereBuilder 输入操作条件
         * @return DeleteBuilder
         */
        public DeleteBuilder setWhere(WhereBuilder whereBuilder) {
            // A null condition leaves the criteria unchanged, so the delete is built with whatever
            // conditions were set earlier, or with none.
            if (whereBuilder == null) {
                HiAILog.e(TAG, "whereBuilder is null");
                return this;
            }
            // The WhereBuilder's lists are stored by reference and not copied, so conditions added
            // to that WhereBuilder afterwards also show up in this criteria. Both lists are set
            // together so they stay index-aligned.
            super.getSearchCriteria().setRelationInfoList(whereBuilder.getRelationInfoList());
            super.getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }
    }

    /**
     * 更新操作构造器
     */
    public static class UpdateBuilder extends RdbBaseBuilder<UpdateBuilder> {
        private static final String TAG = "UpdateBuilder";

        @Override
        public BaseOperation build() {
            // Rows to write come from the inherited setValues, and the rows to touch come from
            // setWhere.
            setMethod("ids_rdb_local_update");
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        protected UpdateBuilder self() {
            return this;
        }

        /**
         * 设置操作条件
         *
         * @param whereBuilder 输入操作条件
         * @return UpdateBuilder
         */
        public UpdateBuilder setWhere(WhereBuilder whereBuilder) {
            // Same null handling as the delete builder: the condition is logged and ignored.
            if (whereBuilder == null) {
                HiAILog.e(TAG, "whereBuilder is null");
                return this;
            }
            super.getSearchCriteria().setRelationInfoList(whereBuilder.getRelationInfoList());
            super.getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }
    }

    /**
     * 查询操作构造器
     */
    public static class QueryBuilder extends RdbBaseBuilder<QueryBuilder> {
        private static final String TAG = "QueryBuilder";

        @Override
        public BaseOperation build() {
            setMethod("ids_rdb_local_query");
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        protected QueryBuilder self() {
            return this;
        }

        /**
         * 设置逆序排列列名
         *
         * @param descBy 设置逆序排列列名
         * @return QueryBuilder
         */
        public QueryBuilder setDescBy(String descBy) {
            // Stored as given, null included; nothing here checks it against the ascending column
            // set by setOrderBy.
            super.getSearchCriteria().setDescBy(descBy);
            return this;
        }

        /**
         * 设置输出条数
         *
         * @param limit 设置输出条数
         * @return QueryBuilder
         */
        public QueryBuilder setLimit(int limit) {
            // Passed through unchecked; SearchCriteria starts the limit at 0, and it keeps that
            // value if this is never called.
            super.getSearchCriteria().setLimit(limit);
            return this;
        }

        /**
         * 设置顺序排列的列名
         *
         * @param orderBy 设置顺序排列的列名
         * @return QueryBuilder
         */
        public QueryBuilder setOrderBy(String orderBy) {
            super.getSearchCriteria().setOrderBy(orderBy);
            return this;
        }

        /**
         * 设置输出列名
         *
         * @param selectColumn 设置输出列名
         * @return QueryBuilder
         */
        public QueryBuilder setSelectColumn(List<String> selectColumn) {
            super.getSearchCriteria().setSelectColumn(selectColumn);
            return this;
        }

        /**
         * 设置起始行
         *
         * @param startRow 设置起始行
         * @return QueryBuilder
         */
        public QueryBuilder setStartRow(int startRow) {
            // Passed through unchecked; the start row stays 0 unless it is set here.
            super.getSearchCriteria().setStartRow(startRow);
            return this;
        }

        /**
         * 设置操作条件
         *
         * @param whereBuilder 输入操作条件
         * @return QueryBuilder
         */
        public QueryBuilder setWhere(WhereBuilder whereBuilder) {
            if (whereBuilder == null) {
                HiAILog.e(TAG, "whereBuilder is null");
                return this;
            }
            // As in the other builders, the lists are shared with the WhereBuilder rather than
            // copied.
            super.getSearchCriteria().setRelationInfoList(whereBuilder.getRelationInfoList());
            super.getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }
    }

    /**
     * 操作条件
     */
    public static class WhereBuilder {
        /**
         * Conditions in the order they were added; entry i belongs with entry i of mAndList.
         */
        private List<RelationInfo> mRelationInfoList;
        private List<Boolean> mAndList;
        /**
         * Connective that each following condition records, until and() or or() changes it; it
         * starts as AND.
         */
        private boolean isAndState;

        /**
         * 设置操作条件
         */
        public WhereBuilder() {
            mRelationInfoList = new ArrayList<>();
            mAndList = new ArrayList<>();
            isAndState = true;
        }

        /**
         * 数据库该字段等于指定数据
         *
         * @param fieldName 数据库字段名
         * @param value     对比数据
         * @return WhereBuilder
         */
        public WhereBuilder equal(String fieldName, Object value) {
            // Each comparison appends one condition together with the current connective, so both
            // lists always grow together. Example: equal("a",1).or().less("b",2).greater("c",3)
            // gives relations equal, less, greater with flags true, false, false, because the OR
            // state persists until and() is called.
            mRelationInfoList.add(new RelationInfo(fieldName, value, "equal"));
            mAndList.add(isAndState);
            return this;
        }

        /**
         * 数据库该字段大于指定数据
         *
         * @param fieldName 数据库字段名
         * @param value     对比数据
         * @return WhereBuilder
         */
        public WhereBuilder greater(String fieldName, Object value) {
            mRelationInfoList.add(new RelationInfo(fieldName, value, "greater"));
            mAndList.add(isAndState);
            return this;
        }

        /**
         * 数据库该字段大于或等于指定数据
         *
         * @param fieldName 数据库字段名
         * @param value     对比数据
         * @return WhereBuilder
         */
        public WhereBuilder greaterOrEqual(String fieldName, Object value) {
            mRelationInfoList.add(new RelationInfo(fieldName, value, "greaterOrEqual"));
            mAndList.add(isAndState);
            return this;
        }

        /**
         * 数据库该字段小于指定数据
         *
         * @param fieldName 数据库字段名
         * @param value     对比数据
         * @return WhereBuilder
         */
        public WhereBuilder less(String fieldName, Object value) {
            mRelationInfoList.add(new RelationInfo(fieldName, value, "less"));
            mAndList.add(isAndState);
            return this;
        }

        /**
         * 数据库该字段小于或等于指定数据
         *
         * @param fieldName 数据库字段名
         * @param value     对比数据
         * @return WhereBuilder
         */
        public WhereBuilder lessOrEqual(String fieldName, Object value) {
            mRelationInfoList.add(new RelationInfo(fieldName, value, "lessOrEqual"));
            mAndList.add(isAndState);
            return this;
        }

        /**
         * 数据库该字段不等于指定数据
         *
         * @param fieldName 数据库字段名
         * @param value     对比数据
         * @return WhereBuilder
         */
        public WhereBuilder notEqual(String fieldName, Object value) {
            mRelationInfoList.add(new RelationInfo(fieldName, value, "notEqual"));
            mAndList.add(isAndState);
            return this;
        }

        /**
         * 链接下一个条件,使用且关系,默认用且关系
         *
         * @return WhereBuilder
         */
        public WhereBuilder and() {
            // Affects only conditions added later; conditions already in the list keep the flags
            // they were given.
            isAndState = true;
            return this;
        }

        /**
         * 链接下一个条件,使用或关系,默认用且关系
         *
         * @return WhereBuilder
         */
        public WhereBuilder or() {
            isAndState = false;
            return this;
        }

        /**
         * 获取条件列表
         *
         * @return RelationInfoList
         */
        public List<RelationInfo> getRelationInfoList() {
            // Returns the live list, not a copy, and this is what setWhere stores.
            return mRelationInfoList;
        }

        /**
         * 获取关系列表
         *
         * @return getAndList
         */
        public List<Boolean> getAndList() {
            return mAndList;
        }
    }
}
