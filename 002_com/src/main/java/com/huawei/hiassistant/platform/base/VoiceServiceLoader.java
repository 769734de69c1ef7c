/*
 * Builds instances of a given service type from class names, taken both from a caller's list and
 * from asset text files that hold one name per line. getServiceList gathers the names, strips '#'
 * comments and blank entries, and hands each name to createServiceInstance. That method loads the
 * class reflectively and calls its no-argument constructor. Names that fail to load, are not
 * subtypes of the service, or throw during construction are logged and dropped.
 */
package com.huawei.hiassistant.platform.base;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class VoiceServiceLoader<S> {
    private static final String TAG = "VoiceServiceLoader";

    private Class<S> service;

    public VoiceServiceLoader(Class<S> service) {
        this.service = service;
    }

    private Optional<S> createServiceInstance(Context context, String name) {
        try {
            KitLog.debug(TAG, "createService " + name);
            ClassLoader loader = getClassLoader(context);
            if (loader == null) {
                KitLog.warn(TAG, "cannt get ClassLoader");
                return Optional.empty();
            }
            // initialize=false defers static initialization until newInstance runs, and the
            // isAssignableFrom check rejects classes that do not implement the service.
            Class<?> clz = Class.forName(name,
                    false, loader);
            if (service.isAssignableFrom(clz)) {
                return Optional.ofNullable(service.cast(clz.newInstance()));
            }
            KitLog.error(TAG, "can not cast " + name);
        } catch (ClassNotFoundException e) {
            KitLog.error(TAG, "ClassNotFoundException, cant create class " + name);
        } catch (IllegalAccessException e) {
            KitLog.error(TAG, "IllegalAccessException, cant create instance of " + name);
        } catch (InstantiationException e) {
            KitLog.error(TAG, "InstantiationException, cant create instance of " + name);
        } catch (Throwable throwable) {
            KitLog.error(TAG, "failed to createServiceInstance with " + name);
        }
        return Optional.empty();
    }

    private ClassLoader getClassLoader(Context context) {
        ClassLoader loader;
        if (context != null) {
            loader = context.getClassLoader();
        } else {
            loader = null;
        }
        // Falls back from the context's loader to the thread context loader and then to the system
        // loader, so a null context still gets a loader.
        if (loader == null) {
            loader = Thread.currentThread().getContextClassLoader();
        }
        return loader == null ? ClassLoader.getSystemClassLoader() : loader;
    }

    private static String removeHash(String line) {
        // Everything from the first '#' on is a comment; for example "com.a.Impl  # note" becomes
        // "com.a.Impl".
        int index = line.indexOf('#');
        if (index >= 0) {
            line = line.substring(0, index);
        }
        return line.trim();
    }

    public List<S> getServiceList(Context context, List<String> configFiles,
                                  List<String> serviceNames) {
        final List<String> names = new ArrayList<>();
        // Explicit names come first, followed by each config file's lines in file order;
        // duplicates are not removed, so a name listed twice yields two instances.
        names.addAll(serviceNames);
        for (String configFileName : configFiles) {
            String content = Utils.getContentsFromAssets(context, configFileName, "UTF-8");
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            // Splitting on an optional carriage return handles both LF and CRLF line endings.
            final String[] clsNames = content.split("\\r?\\n");
            names.addAll(Arrays.asList(clsNames));
        }
        // Blank entries are filtered both before and after comment removal, so a line holding only
        // a comment is skipped rather than loaded.
        return names.stream()
                .filter(cls -> !TextUtils.isEmpty(cls))
                .map(cls -> removeHash(cls))
                .filter(cls -> !TextUtils.isEmpty(cls))
                .map(cls -> createServiceInstance(context, cls))
                .filter(optionalService -> optionalService.isPresent())
                .map(optionalService -> optionalService.get())
                .collect(Collectors.toList());
    }

}
