// Stand-in for the host's ByteTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() { return 1; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeByte(value); }
}
