/*
 * Declares a single query, queryENDMag, that returns a double array.
 */
package com.huawei.draleria.seekcar.pdr.providers;

public interface IQueryMag {
    double[] queryENDMag();
}
