// Stand-in for the host's brigadier StringRange.
package com.mojang.brigadier.context;

public class StringRange {
    public StringRange(int start, int end) {
    }
}
