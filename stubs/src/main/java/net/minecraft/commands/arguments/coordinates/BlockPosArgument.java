// Stand-in for the host's BlockPosArgument: three integers, each may be ~ or ~N.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int[] values = new int[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw StringReader.error("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            // Only ~ is taken as relative; a ^ local coordinate, which the host accepts, fails
            // here as an unreadable integer.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            boolean number = reader.canRead() && reader.peek() != ' ';
            values[i] = relative[i] && !number ? 0 : reader.readInt();
        }
        return source -> {
            Vec3 at = source.getPosition();
            BlockPos base = BlockPos.containing(at.x, at.y, at.z);
            return new BlockPos(values[0] + (relative[0] ? base.getX() : 0), values[1] + (relative[1] ? base.getY() : 0),
                    values[2] + (relative[2] ? base.getZ() : 0));
        };
    }
}
