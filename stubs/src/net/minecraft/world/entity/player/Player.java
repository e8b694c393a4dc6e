// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** Inventory-backed equipment, abilities, cooldowns; posts the player tick event around its tick. */
public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE =
            EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu f_36096_ = new InventoryMenu();

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
        m_21051_(Attributes.f_22279_).m_22100_(0.1);
        m_21051_(Attributes.f_22281_).m_22100_(1.0);
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35977_ >= 0 && inventory.f_35977_ < 9 ? inventory.f_35974_.get(inventory.f_35977_) : ItemStack.f_41583_;
            case OFFHAND -> inventory.f_35976_.get(0);
            case FEET -> inventory.f_35975_.get(0);
            case LEGS -> inventory.f_35975_.get(1);
            case CHEST -> inventory.f_35975_.get(2);
            case HEAD -> inventory.f_35975_.get(3);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            case FEET -> inventory.f_35975_.set(0, stack);
            case LEGS -> inventory.f_35975_.set(1, stack);
            case CHEST -> inventory.f_35975_.set(2, stack);
            case HEAD -> inventory.f_35975_.set(3, stack);
        }
    }

    /** Each armor piece takes a quarter of the damage, at least 1, as wear. */
    @Override
    protected void hurtArmor(DamageSource source, float damage) {
        // Unlike Minecraft, this stub lets fire damage wear fire-resistant pieces and still wears
        // 1 when the damage is zero or less.
        for (ItemStack piece : inventory.f_35975_) {
            if (piece.m_41720_() instanceof ArmorItem) {
                piece.hurtAndBreak((int) Math.max(1.0F, damage / 4.0F), this, player -> { });
            }
        }
    }

    /** Creative and spectator players (and invulnerable ones) take no damage except a kill. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the genericKill type gets through here, while in Minecraft every type tagged to
        // bypass invulnerability, such as falling out of the world, does.
        if ((m_7500_() || m_5833_() || abilities.f_35934_) && !"genericKill".equals(source.type())) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /** Throws the stack from the player's eyes (scattered when dying) and adds the item entity to the level. */
    public ItemEntity m_36176_(ItemStack stack, boolean dying) {
        if (stack.m_41619_()) {
            return null;
        }
        // Unlike Minecraft, no pickup delay is set on the dropped item, and a normal throw has no
        // random spread.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        Vec3 motion = dying ? new Vec3((f_19796_.m_188500_() - 0.5) * 0.5, 0.2, (f_19796_.m_188500_() - 0.5) * 0.5) : m_20154_().m_82490_(0.3).m_82520_(0.0, 0.1, 0.0);
        item.m_20256_(motion);
        m_9236_().m_7967_(item);
        return item;
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        inventory.m_36068_();
        cooldowns.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
