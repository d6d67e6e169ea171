// Stand-in for the host's NBT Tag: the tag types the mod and the save files use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput output) throws IOException;

    default Tag copy() {
        return this;
    }
}
