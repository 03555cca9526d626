package com.google.zxing;

import java.util.Objects;

/**
 * A remembered read: its text and its type. Two are equal when both match.
 */
public final class RecentRead {
    public String text;
    public int type;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RecentRead)) {
            return false;
        }
        RecentRead read = (RecentRead) other;
        return type == read.type && Objects.equals(text, read.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, type);
    }
}
