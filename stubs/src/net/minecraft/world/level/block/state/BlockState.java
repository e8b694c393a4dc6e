// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One combination of a block's property values; instances are shared (see StateDefinition). */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<?, ?> definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<?, ?> definition) {
        this.block = block;
        this.values = values;
        this.definition = definition;
    }

    private BlockBehaviour.Properties props() {
        return ((BlockBehaviour) block).behaviour;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** No block of the stand-in carries a tag. */
    public boolean m_204336_(TagKey<Block> tag) {
        return false;
    }

    public boolean m_60795_() {
        return props().isAir;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        @SuppressWarnings("unchecked")
        T t = (T) v;
        return t;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (current.equals(value)) {
            return this;
        }
        if (!property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return (BlockState) definition.lookup(changed);
    }

    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return block.m_7898_(this, level, pos);
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return props().destroyTime;
    }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return m_60651_(level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.m_5940_(this, level, pos, context);
    }

    public VoxelShape m_60820_(BlockGetter level, BlockPos pos) {
        return block.m_6079_(this, level, pos);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return m_60742_(level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.m_5939_(this, level, pos, context);
    }

    /** Whether the collision shape covers the whole face of the block on that side. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        for (AABB b : m_60812_(level, pos).m_83299_()) {
            boolean spansX = b.f_82288_ <= 0 && b.f_82291_ >= 1;
            boolean spansY = b.f_82289_ <= 0 && b.f_82292_ >= 1;
            boolean spansZ = b.f_82290_ <= 0 && b.f_82293_ >= 1;
            boolean covers = switch (face) {
                case DOWN -> b.f_82289_ <= 0 && spansX && spansZ;
                case UP -> b.f_82292_ >= 1 && spansX && spansZ;
                case NORTH -> b.f_82290_ <= 0 && spansX && spansY;
                case SOUTH -> b.f_82293_ >= 1 && spansX && spansY;
                case WEST -> b.f_82288_ <= 0 && spansY && spansZ;
                case EAST -> b.f_82291_ >= 1 && spansY && spansZ;
            };
            if (covers) {
                return true;
            }
        }
        return false;
    }

    /**
     * As with the face test, one box must fill the whole cube by itself; the host checks whether
     * the merged collision shape is a full block.
     */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        for (AABB b : m_60812_(level, pos).m_83299_()) {
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) {
                return true;
            }
        }
        return false;
    }

    public RenderShape m_60799_() {
        return block.m_7514_(this);
    }

    public boolean m_60815_() {
        return props().canOcclude;
    }

    public SoundType m_60827_() {
        return props().soundType;
    }

    public boolean m_247087_() {
        return props().replaceable;
    }

    public BlockState m_60717_(Rotation rotation) {
        return block.m_6843_(this, rotation);
    }

    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public int m_60746_(BlockGetter level, BlockPos pos, Direction direction) {
        return block.m_6378_(this, level, pos, direction);
    }

    public int m_60775_(BlockGetter level, BlockPos pos, Direction direction) {
        return block.m_6376_(this, level, pos, direction);
    }

    /** Solid full blocks carry a signal from a neighbour into the blocks around them. */
    public boolean m_60796_(BlockGetter level, BlockPos pos) {
        return props().canOcclude && props().hasCollision && m_60804_(level, pos);
    }

    public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        block.m_6807_(this, level, pos, oldState, isMoving);
    }

    public void m_60690_(Level level, BlockPos pos, Block source, BlockPos fromPos, boolean isMoving) {
        block.m_6861_(this, level, pos, source, fromPos, isMoving);
    }

    public BlockState m_60728_(Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return block.m_7417_(this, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public String toString() {
        String props = values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + String.valueOf(e.getValue()).toLowerCase())
                .collect(Collectors.joining(","));
        return block + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
