// Stand-in for the host's HolderLookup: only its Provider is handed through saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
