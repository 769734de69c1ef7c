/*
 * Fans each media-session callback for one package out to its clients. The mobile client receives
 * every callback except queue changes. The card, activity and metadata clients are called only
 * while CarApplication has a launcher root view, and the card and activity clients only if they
 * were enabled at construction. Callbacks do not reach every client alike: extras and session
 * events skip the metadata client, song progress skips the aux client, and queue changes go only
 * to the activity client.
 */
package com.huawei.draleria.externalapps.media.client;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.draleria.CarApplication;

import java.util.List;

/**
 * 媒体客户端分发
 */
public class MediaClientDispatcher implements IMediaClient {
    private String packageName;

    private MobileClient mobileClient;

    private CardClient cardClient;

    private MediaPublicClient auxClient;

    private ActivityClient activityClient;

    private MediaMetaDataClient extraClient;

    public MediaClientDispatcher(@NonNull String packageName, MediaMetadata mediaMetadata) {
        // Enables both card and activity support.
        this(packageName, true, true, mediaMetadata);
    }

    /**
     * the media client dispatcher
     *
     * @param packageName      packageName
     * @param isSupportCard    isSupportCard
     * @param isSupportActivity  isSupportActivity
     * @param mediaMetadata the metadata
     */
    public MediaClientDispatcher(@NonNull String packageName, boolean isSupportCard,
        boolean isSupportActivity, MediaMetadata mediaMetadata) {
        this.packageName = packageName;
        // create mobile client
        this.mobileClient = new MobileClient(packageName);
        // Disabled clients stay null, and every dispatch checks for null before calling them.
        if (isSupportCard) {
            // create card client
            this.cardClient = new CardClient(packageName, mediaMetadata);
        }
        if (isSupportActivity) {
            // create activity client
            this.activityClient = new ActivityClient(packageName);
        }
        // create aux client
        this.auxClient = new MediaPublicClient(packageName);
        // create meta data client
        this.extraClient = new MediaMetaDataClient(packageName);
    }

    @Override
    public void onClientExtraChange(Bundle extras) {
        mobileClient.onExtrasChange(extras);
        // The launcher check runs on every callback, so routing follows the launcher view
        // appearing or disappearing without rebuilding the dispatcher.
        if (isCarAppAvailable()) {
            if (cardClient != null) {
                cardClient.onExtrasChange(extras);
            }
            if (activityClient != null) {
                activityClient.onExtrasChange(extras);
            }
        }
        auxClient.onExtrasChange(extras);
    }

    @Override
    public void onClientMetadataChanged(MediaMetadata metadata) {
        mobileClient.updateMediadata(metadata);
        if (isCarAppAvailable()) {
            if (cardClient != null) {
                cardClient.updateMediadata(metadata);
            }
            if (activityClient != null) {
                activityClient.updateMediadata(metadata);
            }
            extraClient.updateMediadata(metadata);
        }
        auxClient.updateMediadata(metadata);
    }

    @Override
    public void onClientPlaybackStateChanged(PlaybackState state) {
        mobileClient.updatePlaybackState(state);
        if (isCarAppAvailable()) {
            if (cardClient != null) {
                cardClient.updatePlaybackState(state);
            }
            if (activityClient != null) {
                activityClient.updatePlaybackState(state);
            }
            extraClient.updatePlaybackState(state);
        }
        auxClient.updatePlaybackState(state);
    }

    @Override
    public void onClientQueueChanged(List<MediaSession.QueueItem> queue) {
        // Queue updates go only to the activity client; no other client is told about them.
        if (activityClient != null && isCarAppAvailable()) {
            activityClient.updatePlayQueue(queue);
        }
    }

    @Override
    public void onClientSessionDestroyed() {
        mobileClient.onSessionDestroy();
        if (isCarAppAvailable()) {
            if (cardClient != null) {
                cardClient.onSessionDestroy();
            }
            if (activityClient != null) {
                activityClient.onSessionDestroy();
            }
            extraClient.onSessionDestroy();
        }
        auxClient.onSessionDestroy();
    }

    @Override
    public void onClientSessionEvent(String event, Bundle extras) {
        mobileClient.onSessionEvent(event, extras);
        if (isCarAppAvailable()) {
            if (cardClient != null) {
                cardClient.onSessionEvent(event, extras);
            }
            if (activityClient != null) {
                activityClient.onSessionEvent(event, extras);
            }
        }
        auxClient.onSessionEvent(event, extras);
    }

    @Override
    public void onClientSongProgressChange() {
        mobileClient.onSongProgressChange();
        if (isCarAppAvailable()) {
            if (cardClient != null) {
                cardClient.onSongProgressChange();
            }
            if (activityClient != null) {
                activityClient.onSongProgressChange();
            }
            extraClient.onSongProgressChange();
        }
    }

    @Override
    public void reset() {
        mobileClient.reset();
        if (isCarAppAvailable()) {
            if (cardClient != null) {
                cardClient.reset();
            }
            if (activityClient != null) {
                activityClient.reset();
            }
            extraClient.reset();
        }
        auxClient.reset();
    }

    @Override
    public void updateMedia(MediaMetadata mediaMetadata, PlaybackState state) {
        mobileClient.updateMediadata(mediaMetadata);
        if (isCarAppAvailable()) {
            if (cardClient != null) {
                cardClient.updateMediaState(mediaMetadata, state);
            }
            if (activityClient != null) {
                activityClient.updateMediadata(mediaMetadata);
            }
            extraClient.updateMediaState(mediaMetadata, state);
        }
        auxClient.updateMediadata(mediaMetadata);
    }

    private boolean isCarAppAvailable() {
        return CarApplication.getLauncherRootView().isPresent();
    }

    @Override
    public ActivityClient getActivityClient() {
        // Null when the dispatcher was built without activity support.
        return activityClient;
    }

    @Override
    public MobileClient getMobileClient() {
        return mobileClient;
    }

    @Override
    public MediaPublicClient getPublicClient() {
        return auxClient;
    }
}
