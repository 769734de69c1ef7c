/*
 * Converts a caught network exception into a Response with a negative status code and empty body,
 * logging a short code under the "Utils" tag.
 */
package com.huawei.hianalytics.core;

import com.huawei.hianalytics.core.log.HiLog;
import com.huawei.hianalytics.core.transport.net.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class NetworkErrorMapper {

	// Maps a transport exception to an error response with a negative status code
	public static Response fromException(Exception e) {
		// Both SSL cases share code -105 and log message.
		if (e instanceof SecurityException) {
			HiLog.e("Utils", "NE-003");
			return new Response(-101, "");
		} else if (e instanceof SSLPeerUnverifiedException) {
			HiLog.e("Utils", "NE-002");
			return new Response(-105, "");
		} else if (e instanceof SSLHandshakeException) {
			HiLog.e("Utils", "NE-002");
			return new Response(-105, "");
		} else if (e instanceof ConnectException) {
			HiLog.e("Utils", "NE-005");
			return new Response(-103, "");
		} else if (e instanceof UnknownHostException) {
			HiLog.e("Utils", "NE-006");
			return new Response(-104, "");
		} else if (e instanceof IOException) {
			HiLog.e("Utils", "NE-004");
		} else {
			HiLog.e("Utils", "other Exception:" + e.getMessage());
		}
		// Plain IOExceptions, such as a socket timeout, and any other exception fall through to
		// -102.
		return new Response(-102, "");
	}
}
