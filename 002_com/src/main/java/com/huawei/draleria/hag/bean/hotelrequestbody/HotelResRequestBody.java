package com.huawei.draleria.hag.bean.hotelrequestbody;

import com.huawei.draleria.hag.bean.base.BaseRequestBody;

/**
 * hotel服务请求体的class类。
 *
 */
public class HotelResRequestBody extends BaseRequestBody {
}
