package com.huawei.hmskit.kitsupport.api.client;

import com.huawei.hmskit.kit.api.ResponseEntity;

/**
 * This returns the result from KitApiClient
 */
public interface KitCallback {

  /**
   * Carries the outcome of one request: a result code, a message and the response entity.
   */
  public void onResult(int resultCode, String message, ResponseEntity response);

}
