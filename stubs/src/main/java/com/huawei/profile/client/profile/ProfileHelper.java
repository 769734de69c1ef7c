/*
 * Stand-in for the maker's device-profile store: runs work against the store's client. The short
 * names are the callers' (f: instance, j: run and return).
 */
package com.huawei.profile.client.profile;

import android.content.Context;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Access to the profile store.
 */
public final class ProfileHelper {
    private static final ProfileHelper INSTANCE = new ProfileHelper();

    private ProfileHelper() {
    }

    public static ProfileHelper getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The helper.
     *
     * @param context context
     * @return the helper
     */
    public static ProfileHelper f(Context context) {
        return INSTANCE;
    }

    /**
     * Runs work against the client and returns its result.
     *
     * @param work the work
     * @param <T> result type
     * @return its result
     */
    public <T> T j(Function<ProfileClient, T> work) {
        return work.apply(ProfileClient.getInstance());
    }

    /**
     * Runs work against the client on this thread.
     *
     * @param work gets the client
     */
    public void syncExecuteEx(Consumer<ProfileOptional> work) {
        work.accept(new ProfileOptional(ProfileClient.getInstance()));
    }

    /**
     * Runs work against the client on a new thread.
     *
     * @param work gets the client
     */
    public void asyncExecuteEx(Consumer<ProfileOptional> work) {
        new Thread(() -> work.accept(new ProfileOptional(ProfileClient.getInstance())), "ProfileHelper").start();
    }
}
