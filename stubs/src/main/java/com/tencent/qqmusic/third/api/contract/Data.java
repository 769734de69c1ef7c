/*
 * Stand-in for the music app's client API (outside code that no registry serves): its data types,
 * as the events carry them in JSON.
 */
package com.tencent.qqmusic.third.api.contract;

/**
 * Data types of the music app's API.
 */
public class Data {
    /**
     * A song as an event carries it
     */
    public static class Song {
        private String id;

        public String getId() {
            return id;
        }
    }
}
