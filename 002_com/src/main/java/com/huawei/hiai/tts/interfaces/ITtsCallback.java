/*
 * Callback contract for speech synthesis events: start, streamed audio chunks, finish, phoneme
 * progress, errors, format changes and speech playback progress. Every method has an empty default
 * body, so an implementer overrides only the events it needs. All of them carry a deliveryId
 * string except onResultCode and onEvent.
 */
package com.huawei.hiai.tts.interfaces;

import android.os.Bundle;

public interface ITtsCallback {
    default void onStart(String deliveryId) {
    }

    default void onProgress(String deliveryId, byte[] streamData, int streamIndex) {
    }

    default void onFinish(String deliveryId) {
    }

    default void onResultCode(int resultCode) {
    }

    default void onPhonemeProgress(String deliveryId, String srcPhoneme, int srcPhonemeLen, String destPhoneme) {
    }

    default void onPhonemeFinish(String deliveryId, String totalPhonemeTrans) {
    }

    default void onError(String deliveryId, String msg) {
    }

    default void onEvent(int eventId, Bundle eventExtra) {
    }

    default void onFormatChange(String deliveryId, Bundle formatExtra) {
    }

    default void onSpeechStart(String deliveryId) {
    }

    default void onSpeechProgressChanged(String deliveryId, int progress) {
    }

    default void onSpeechFinish(String deliveryId) {
    }
}
