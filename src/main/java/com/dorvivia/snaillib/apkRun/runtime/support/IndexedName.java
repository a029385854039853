/*
 * Builds and parses keys that pair a name with a zero-based index under one shared tag; encode
 * writes the index plus one and decode subtracts one, so the two round-trip.
 */
package com.dorvivia.snaillib.apkRun.runtime.support;

import com.dorvivia.common.util.StringDecoder;

/**
 *
 * 编码
 *
 */
public final class IndexedName {
    /**
     * Static, so setTag changes it for every later encode and decode call.
     */
    private static String tag = StringDecoder.decode("", "");
    public String name;
    public int index;

    public IndexedName(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public static String getPattern() {
        return String.format(
                "",
                tag, StringDecoder.decode("", ""));
    }

    public static String getActionName() {
        return String.format(
                "",
                tag, StringDecoder.decode("", ""));
    }

    public static String encode(IndexedName indexedName) {
        return String.format(
                "",
                tag, indexedName.name, indexedName.index + 1);
    }

    public static void setTag(String tag) {
        IndexedName.tag = tag;
    }

    public static IndexedName decode(String key) {

        IndexedName indexedName = null;
        String[] split = key.split("\\.");
        // A key whose first dot-separated part is not the current tag returns null without reading
        // the other parts.
        if (!split[0].equals(tag)) {
            // 标记不一致时返回 null
        } else {

            // Example: a third part of "3" gives index 2; fewer than three parts or a non-numeric
            // third part throws here.
            int index = Integer.parseInt(split[2]) - 1;
            indexedName = new IndexedName(split[1], index);
        }
        return indexedName;
    }
}
