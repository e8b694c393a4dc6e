/*
 * Spawns a mob on the server when this egg is used against a block. It first picks a spawn
 * position, either the clicked block or its neighbour on the clicked face. It then picks between
 * the type that m_43228_ reads from the stack's m_41783_ data and a second type supplied at
 * construction. One item is taken from the stack only when m_20592_ actually returns a mob; on the
 * client or on failure, the stack is left as it was.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeSpawnEggItem;

/** Plain use spawns the normal entity type; sneak-use spawns the alternate type. */
public final class HuggyWuggySpawnEggItem extends ForgeSpawnEggItem {

    /**
     * get() is called only during a sneaking use, so the constructor never calls this supplier.
     */
    private final Supplier<? extends EntityType<? extends Mob>> alternateType;

    public HuggyWuggySpawnEggItem(Supplier<? extends EntityType<? extends Mob>> normalType,
                                  Supplier<? extends EntityType<? extends Mob>> alternateType,
                                  int backgroundColor, int highlightColor, Properties properties) {
        super(normalType, backgroundColor, highlightColor, properties);
        this.alternateType = alternateType;
    }

    @Override
    public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        Level level = context.m_43725_();
        // On any level that is not a ServerLevel, nothing spawns and SUCCESS is returned without
        // touching the stack.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos clickedPos = context.m_8083_();
        Direction face = context.m_43719_();
        BlockState state = level.m_8055_(clickedPos);
        BlockPos spawnPos;
        // A LiquidBlockContainer block that passes the m_6425_/m_76178_ check is used as the spawn
        // position itself. Any other click moves one block along the face, so the top face of
        // (0,64,0) gives (0,65,0).
        if (state.m_60734_() instanceof LiquidBlockContainer
                && level.m_6425_(clickedPos).m_76178_()) {
            spawnPos = clickedPos;
        } else {
            spawnPos = clickedPos.m_121945_(face);
        }
        // If the stack resolves to no type, PASS is returned and the egg is kept.
        EntityType<?> defaultType = this.m_43228_(stack.m_41783_());
        if (defaultType == null) {
            return InteractionResult.PASS;
        }
        @SuppressWarnings("unchecked")
        EntityType<? extends Mob> normalType = (EntityType<? extends Mob>) defaultType;
        // A null player never takes the alternate branch.
        EntityType<? extends Mob> spawnType = player != null && player.m_6144_()
                ? alternateType.get() : normalType;
        // The last flag is true only when the spawn moved off the clicked block and the face is
        // UP. The (0,64,0) top-face example passes true, while a side-face click or the
        // liquid-container case passes false.
        Mob mob = spawnType.m_20592_(serverLevel, stack, player, spawnPos,
                MobSpawnType.SPAWN_EGG, true,
                !clickedPos.equals(spawnPos) && face == Direction.UP);
        // A null mob means nothing was created, so the egg is not used up.
        if (mob == null) {
            return InteractionResult.PASS;
        }
        // Exactly one item is removed per spawned mob, whatever the player's state.
        stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
