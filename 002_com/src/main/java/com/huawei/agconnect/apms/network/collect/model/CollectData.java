/*
 * Holds the HTTP events gathered for reporting, plus user settings that load on a background
 * thread. The constructor starts a one-thread executor to fetch the settings and then shuts it
 * down, while the event list is ready at once. asJsonArray writes only the events. The valid flag
 * changes only through setValid.
 */
package com.huawei.agconnect.apms.network.collect.model;

import com.google.gson.JsonArray;
import com.huawei.agconnect.apms.network.StringUtils;
import com.huawei.agconnect.apms.network.SettingsInformationProvider;
import com.huawei.agconnect.apms.network.collect.model.event.Events;
import com.huawei.agconnect.apms.network.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.network.collect.type.CollectableArray;
import com.huawei.agconnect.apms.network.Logger;
import com.huawei.agconnect.apms.network.LogFactory;
import com.huawei.agconnect.apms.network.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CollectData
 * CollectData contains UserSettingsInformation field.
 */
public class CollectData extends CollectableArray {
    public static final Logger LOG = LogFactory.LOGGER;
    /**
     * Set by the background task started in the constructor, so it stays null until that task
     * finishes, or for good if the lookup throws.
     */
    public UserSettingsInformation userSettingsInformation;
    public Events<HttpEvent> httpEvents;
    public final ExecutorService executor;
    public boolean isValid;

    public CollectData() {
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("initCollectData"));
        isValid = false;

        // Load the user settings in the background
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            userSettingsInformation = SettingsInformationProvider.getSettingsInformation();
                        } catch (Throwable e) {
                            LOG.error(
                                    StringUtils.builder("failed to get SettingsInformation: ").append(e.getMessage())
                                            .toString());
                        }
                    }
                });
        // shutdown lets the one queued task finish but accepts no new ones, so the thread ends
        // once the settings have loaded.
        executor.shutdown();

        httpEvents = new Events<>();
    }

    public Events<HttpEvent> getHttpEvents() {
        return httpEvents;
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();

        // The result wraps the event array as its only element, so two events give [[e1, e2]] and
        // no events give [[]].
        json.add(httpEvents.asJsonArray());
        return json;
    }

    /**
     * Get count of events.
     *
     * @return HttpEventsEventCount
     */
    public int getEventCount() {
        return httpEvents.count();
    }

    /**
     * Whether CollectData is valid.
     *
     * @return CollectData is valid.
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Reset data.
     */
    public void reset() {
        // Only the events are cleared, and the valid flag and loaded settings stay as they are.
        httpEvents.clear();
    }

    /**
     * Set CollectData valid field.
     *
     * @param valid true: valid
     */
    public void setValid(boolean valid) {
        isValid = valid;
    }
}
