// Stand-in for the host's StringTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        // Null passes here; the host throws.
        return new StringTag(value);
    }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeUTF(value); }
}
