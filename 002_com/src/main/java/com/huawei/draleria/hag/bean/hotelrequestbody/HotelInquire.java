/*
 * Marker subtype of BaseInquire for hotel queries; it adds no fields.
 */
package com.huawei.draleria.hag.bean.hotelrequestbody;

import com.huawei.draleria.hag.bean.base.BaseInquire;

public class HotelInquire extends BaseInquire {
}
