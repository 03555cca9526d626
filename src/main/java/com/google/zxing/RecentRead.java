package com.google.zxing;

import java.util.Objects;

/**
 * A remembered read: its text in a and its type in b. Two are equal when both match.
 */
public final class RecentRead {
    public String a;
    public int b;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RecentRead)) {
            return false;
        }
        RecentRead read = (RecentRead) other;
        return b == read.b && Objects.equals(a, read.a);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }
}
