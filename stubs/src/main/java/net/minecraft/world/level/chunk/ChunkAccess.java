// Stand-in for the host's chunk: the blocks set over the flat ground, and the block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    private final ChunkPos pos;
    private final Level level;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public ChunkAccess(ChunkPos pos, Level level) {
        this.pos = pos;
        this.level = level;
    }

    public ChunkPos getPos() { return pos; }
    public LevelAccessor getWorldForge() { return level; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity blockEntity) { blockEntities.put(blockEntity.getBlockPos(), blockEntity); }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Positions never set read as stone below y 64 and air above in this stub; a real chunk
        // gives air wherever nothing was placed.
        return state != null ? state : (pos.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // isMoving is ignored and no block entity is made or removed here; the game's LevelChunk
        // does both and returns null for an unchanged state.
        BlockState old = getBlockState(pos);
        blocks.put(pos.immutable(), state);
        return old;
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    public CompoundTag write(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("X", pos.x());
        tag.putInt("Z", pos.z());
        ListTag list = new ListTag();
        blocks.forEach((at, state) -> {
            CompoundTag block = new CompoundTag();
            block.putInt("x", at.getX());
            block.putInt("y", at.getY());
            block.putInt("z", at.getZ());
            // Only the block id is kept, so read restores default states; the game's chunk format
            // saves full states.
            block.putString("id", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            list.add(block);
        });
        tag.put("Blocks", list);
        ListTag entities = new ListTag();
        blockEntities.values().forEach(be -> entities.add(be.saveWithFullMetadata(registries)));
        tag.put("BlockEntities", entities);
        return tag;
    }

    public void read(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag block = list.getCompound(i);
            Block found = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block.getString("id")));
            if (found != null) blocks.put(new BlockPos(block.getInt("x"), block.getInt("y"), block.getInt("z")), found.defaultBlockState());
        }
        ListTag entities = tag.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag saved = entities.getCompound(i);
            BlockPos at = new BlockPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            BlockState state = getBlockState(at);
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntity blockEntity = entityBlock.newBlockEntity(at, state);
            blockEntity.setLevel(level);
            blockEntity.loadWithComponents(saved, registries);
            setBlockEntity(blockEntity);
        }
    }
}
