// Stand-in for the host's LongTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() { return 4; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeLong(value); }
}
