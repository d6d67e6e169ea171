// Stand-in for the host's Coordinates: a block position, maybe relative to the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

@FunctionalInterface
public interface Coordinates {
    BlockPos getBlockPos(CommandSourceStack source);
}
