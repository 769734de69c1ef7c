package com.huawei.draleria.common.util.pay;

/**
 * The util holder for payment.
 *
 */
public final class PayUtilHolder {

}
