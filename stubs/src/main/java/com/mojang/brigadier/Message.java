// Stand-in for the host's brigadier Message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
