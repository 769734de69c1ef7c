/*
 * Singleton that maps intent strings to Story classes and builds a new instance through the public
 * no-argument constructor on each create call. EXTRACT_ADDRESS_KEY is the only registered intent
 * and maps to AddressBusiness. Any other intent, including null, yields DefaultBusiness.
 * Reflection errors are logged and also fall back to DefaultBusiness.
 */
package com.huawei.perception.reasoning;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class BusinessFactory {
    public static final String EXTRACT_ADDRESS_KEY = "extractAddress";

    private static final String TAG = "BusinessFactory";

    private BusinessFactory() {
        // Runs inside the holder's static initializer, so the map is filled before getInstance can
        // return the instance.
        init();
    }

    public static BusinessFactory getInstance() {
        return FactoryHolder.INSTANCE;
    }

    /**
     * Public, so calling it again replaces the map with a fresh one holding only the registered
     * entries.
     */
    public void init() {
        businesses = new HashMap<>();
        register();
    }

    public Story create(String intent) {
        try {
            // HashMap accepts a null key, so a null intent simply takes the default class.
            return businesses.getOrDefault(intent, DefaultBusiness.class)
                    .getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            PerceptionLog.error(TAG, "createBusiness: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            PerceptionLog.error(TAG, "createBusiness: IllegalAccessException");
        } catch (InstantiationException e) {
            PerceptionLog.error(TAG, "createBusiness: InstantiationException");
        } catch (InvocationTargetException e) {
            PerceptionLog.error(TAG, "createBusiness: InvocationTargetException");
        }
        // Reached only after one of the reflection exceptions above.
        return new DefaultBusiness();
    }

    private void register() {
        businesses.put(EXTRACT_ADDRESS_KEY, AddressBusiness.class);
    }

    private Map<String, Class<? extends Story>> businesses;

    static class FactoryHolder {
        private static final BusinessFactory INSTANCE = new BusinessFactory();

        private FactoryHolder() {
        }
    }
}
