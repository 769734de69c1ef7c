/*
 * A request body type that adds no fields to BaseRequestBody.
 */
package com.huawei.draleria.hag.bean.recommendservice;

import com.huawei.draleria.hag.bean.base.BaseRequestBody;

public class DynamicResRequestBody extends BaseRequestBody {
}
