package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * One public data record as the cloud query returns it, parsed from a value's JSON. Its fields are
 * those of the returned JSON; no caller reads one yet.
 */
public class PublicDataResponseNameSpace {
}
