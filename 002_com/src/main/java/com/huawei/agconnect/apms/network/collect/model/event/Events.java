/*
 * Keeps a concurrent list of events and writes each non-null one as its own nested array.
 */
package com.huawei.agconnect.apms.network.collect.model.event;

import com.google.gson.JsonArray;
import com.huawei.agconnect.apms.network.collect.type.CollectableArray;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events data object
 *
 * @param <T> T extends Event
 */
public class Events<T extends Event> extends CollectableArray {
    /**
     * CopyOnWriteArrayList lets asJsonArray iterate over a snapshot while add or clear run
     * concurrently.
     */
    public final Collection<T> events = new CopyOnWriteArrayList<T>();

    public synchronized void add(T e) {
        events.add(e);
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();

        for (T t : events) {
            // Null entries are skipped, so count() can exceed the number of serialized arrays.
            if (t != null) {
                json.add(t.asJsonArray());
            }
        }
        return json;
    }

    public void clear() {
        events.clear();
    }

    public int count() {
        return events.size();
    }
}
