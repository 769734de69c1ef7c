/*
 * Stand-in for the maker's context-awareness SDK: a query of a kind (such as "get_record") with
 * its arguments.
 */
package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * A query.
 */
public class QueryObject {
    private final String type;

    private final Bundle args = new Bundle();

    private QueryObject(String type) {
        this.type = type;
    }

    /**
     * Creates a query of that kind.
     *
     * @param type the kind of query
     * @return the query
     */
    public static QueryObject create(String type) {
        return new QueryObject(type);
    }

    public QueryObject putArg(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public QueryObject putArg(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    String getType() {
        return type;
    }

    Bundle getArgs() {
        return args;
    }
}
