/*
 * Stand-in for the maker's app store installer service: what the store says of its own app.
 */
package com.huawei.appgallery.marketinstallerservice.api;

/**
 * The store app's information.
 */
public class MarketInfo {
}
