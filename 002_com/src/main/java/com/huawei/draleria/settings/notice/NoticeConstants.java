/*
 * Declares an empty final class with no members.
 */
package com.huawei.draleria.settings.notice;

public final class NoticeConstants {}
