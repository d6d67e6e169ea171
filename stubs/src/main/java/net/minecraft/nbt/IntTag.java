// Stand-in for the host's IntTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() { return 3; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeInt(value); }
}
