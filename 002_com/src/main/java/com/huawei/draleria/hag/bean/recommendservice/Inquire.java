package com.huawei.draleria.hag.bean.recommendservice;

import com.huawei.draleria.hag.bean.base.BaseInquire;

/**
 * This file provides the java config bean of Inquire.
 *
 */
public class Inquire extends BaseInquire {}
