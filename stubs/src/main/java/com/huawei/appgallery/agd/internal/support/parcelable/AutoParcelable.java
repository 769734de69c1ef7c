/*
 * Stand-in for the maker's app store SDK: a Parcelable that writes and reads its instance fields
 * (its own and its superclasses', in declaration order) by reflection.
 */
package com.huawei.appgallery.agd.internal.support.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A self-writing Parcelable.
 */
public abstract class AutoParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field field : fields(getClass())) {
                dest.writeValue(field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    /**
     * Creator that makes an instance with its no-argument constructor and reads its fields.
     *
     * @param <T> the type
     */
    public static class a_2<T> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public a_2(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            try {
                T instance = type.getDeclaredConstructor().newInstance();
                for (Field field : fields(type)) {
                    field.set(instance, source.readValue(type.getClassLoader()));
                }
                return instance;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
