package com.huawei.draleria.hag.bean.recommendservice;

import com.huawei.draleria.hag.bean.base.BaseInquireSlots;

/**
 *
 * This file provides the bean of Slots.
 *
 */
public class Slots extends BaseInquireSlots {}
