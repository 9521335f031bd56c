/*
 * Pairs each write helper with a read helper for maps, lists, Parcelables and enums, keeping null
 * distinct from empty. Maps and enums write -1 in place of the size or ordinal. Lists write a 1 or
 * -1 marker before Parcel's own list encoding. Each reader must be called at the same position as
 * the writer it matches, because the markers carry no type.
 */
package com.evtetec.datg.nebula.config.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Null-safe Parcel helpers for the models: each value is preceded by a marker so that a null map,
 * list, Parcelable or enum is read back as null rather than empty.
 */
public final class ParcelUtil {

    /**
     * Marker for null. Sizes and ordinals are never negative, so the marker cannot clash with
     * them.
     */
    private static final int NULL = -1;

    private ParcelUtil() {
    }

    /**
     * Writes the size (-1 for null), then each key followed by its Parcelable value.
     */
    public static void writeParcelMap(Parcel dest, Map<String, ? extends Parcelable> map) {
        if (map == null) {
            dest.writeInt(NULL);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, ? extends Parcelable> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            // Each value is written with flags 0 through writeParcelable, which records its class
            // so that readParcelMap can rebuild it.
            dest.writeParcelable(entry.getValue(), 0);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> readParcelMap(Parcel source) {
        int size = source.readInt();
        if (size == NULL) {
            return null;
        }
        // A size of 0 gives an empty map, while -1 has already returned null above.
        Map<String, T> map = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            // Uses this class's own class loader to resolve the value classes, and the cast to T
            // is unchecked.
            map.put(key, (T) source.readParcelable(ParcelUtil.class.getClassLoader()));
        }
        return map;
    }

    public static void writeParcelParcelable(Parcel dest, Parcelable parcelable, int flags) {
        dest.writeParcelable(parcelable, flags);
    }

    @SuppressWarnings("unchecked")
    public static <T> T readParcelParcelable(Parcel source, ClassLoader classLoader) {
        return (T) source.readParcelable(classLoader);
    }

    public static <T extends Parcelable> void writeParcelTypedList(Parcel dest, List<T> list) {
        if (list == null) {
            dest.writeInt(NULL);
            return;
        }
        // 1 marks a present list, even an empty one; the reader only checks for -1.
        dest.writeInt(1);
        dest.writeTypedList(list);
    }

    public static <T extends Parcelable> List<T> readParcelTypedList(Parcel source, Parcelable.Creator<T> creator) {
        if (source.readInt() == NULL) {
            return null;
        }
        return source.createTypedArrayList(creator);
    }

    /**
     * For lists of values Parcel.writeValue understands (strings, enums, Parcelables, ...).
     */
    public static <T> void writeParcelList(Parcel dest, List<T> list) {
        if (list == null) {
            dest.writeInt(NULL);
            return;
        }
        dest.writeInt(1);
        // writeList encodes each element with its own type tag, so readParcelList needs a class
        // loader that can see any Parcelable element classes.
        dest.writeList(list);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> readParcelList(Parcel source, ClassLoader classLoader) {
        if (source.readInt() == NULL) {
            return null;
        }
        List<T> list = new ArrayList<>();
        source.readList(list, classLoader);
        return list;
    }

    /**
     * Writes the ordinal, or -1 for null.
     */
    public static void writeParcelEnum(Parcel dest, Enum<?> value) {
        dest.writeInt(value == null ? NULL : value.ordinal());
    }

    public static <E extends Enum<E>> E readParcelEnum(Parcel source, Class<E> clazz) {
        int ordinal = source.readInt();
        // Indexes getEnumConstants by the written ordinal, so an ordinal outside the constants
        // throws ArrayIndexOutOfBoundsException.
        return ordinal == NULL ? null : clazz.getEnumConstants()[ordinal];
    }
}
