/*
 * Maps int message ids to the names of the public static int fields that declare them in
 * PlatformMsg and its public nested classes. The map is filled once, by reflection, when getName
 * first loads the singleton holder, and getName returns null for an id no field holds.
 */
package com.huawei.hiassistant.platform.base.msg;

import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MessageSparse {
    private SparseArray<String> messages = new SparseArray<>();

    private static class SingletonHolder {
        private static final MessageSparse INSTANCE = new MessageSparse();
    }

    private void loadResourceRecursively(Class clz) {
        try {
            Field[] fields = clz.getFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) &&
                        Modifier.isPublic(field.getModifiers()) &&
                        TextUtils.equals(int.class.getName(), field.getType().getName())) {
                    // For a static field the instance argument is ignored; when two fields share a
                    // value, the one put last replaces the earlier name.
                    messages.put(field.getInt(clz), field.getName());
                }
            }
            Class<?>[] clzs = clz.getClasses();
            for (Class util : clzs) {
                loadResourceRecursively(util);
            }
        } catch (IllegalAccessException e) {
            KitLog.error("MessageSparse", "IllegalAccessException");
        }
    }

    private MessageSparse() {
        loadResourceRecursively(PlatformMsg.class);
    }

    public static String getName(int id) {
        return SingletonHolder.INSTANCE.messages.get(id);
    }
}
