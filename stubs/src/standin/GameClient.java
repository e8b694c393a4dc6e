// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the game client joined to the launcher's server.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * The client of this JVM: {@code Minecraft.m_91087_()} gets a {@link ClientLevel} showing the server level and a
 * {@link LocalPlayer} under the server player's id. Each client tick reads input from a real GLFW window (opened on the
 * first tick; under Xvfb in tests), posts ClientTickEvent START, takes what the server sends (inventory, effects,
 * health, abilities, teleports), fires the attack/use mappings as InteractionKeyMappingTriggered, ticks the local
 * player, picks the looked-at block or entity, posts ClientTickEvent END and sends its movement to the server player.
 * {@link #renderFrame} posts the render events of one frame.
 */
public final class GameClient {
    public static final String WINDOW_TITLE = "Minecraft 1.20.1 stand-in";

    public final Launcher game;
    public final Minecraft minecraft = Minecraft.m_91087_();
    public final ClientLevel level;
    public final LocalPlayer player;
    private final ServerPlayer serverPlayer;
    private final List<ItemStack> synced = new ArrayList<>();
    private int syncedSelected = -1;
    private Vec3 sentPosition;
    private float sentYaw;
    private float sentPitch;
    private int attackClicks;
    private int useClicks;
    private int rightClickDelay;

    GameClient(Launcher game) {
        this.game = game;
        this.serverPlayer = game.player;
        level = new ClientLevel(game.level);
        player = new LocalPlayer(level, serverPlayer.m_7755_().getString());
        player.m_20234_(serverPlayer.m_19879_());
        level.m_7967_(player);
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = player;
        minecraft.singleplayerServer = (IntegratedServer) game.server;
        takeServerState();
    }

    /** Runs {@code ticks} game ticks: the server's tick, then the client's. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick(1);
            clientTick();
        }
    }

    /** One client tick (see the class comment). */
    public void clientTick() {
        openWindow();
        GLFW.glfwPollEvents();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        takeServerState();
        pick();
        if (minecraft.f_91080_ == null) {
            handleKeybinds();
        } else {
            attackClicks = 0;
            useClicks = 0;
        }
        player.m_20260_(isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT));
        player.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        sendMovement();
    }

    /**
     * Draws one frame as far as the mod sees it: the camera angles, the level's AFTER_TRANSLUCENT_BLOCKS stage into
     * the client's buffer source, then each vanilla HUD overlay (Pre, unless cancelled the overlay, Post) into the
     * returned recording GuiGraphics.
     */
    public GuiGraphics renderFrame(float partialTick) {
        openWindow();
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick,
                player.m_146908_(), player.m_146909_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        Camera camera = new Camera();
        camera.position = player.m_20299_(partialTick);
        camera.yRot = angles.getYaw();
        camera.xRot = angles.getPitch();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 256.0F),
                partialTick, camera));
        GuiGraphics graphics = new GuiGraphics();
        Window window = minecraft.m_91268_();
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay.type()))) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay.type()));
            }
        }
        return graphics;
    }

    /** The GLFW window, opened at the first call (needs a display: tests run under Xvfb). */
    public long openWindow() {
        Window window = minecraft.m_91268_();
        if (window.handle != 0L) {
            return window.handle;
        }
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: the client needs a display (run under xvfb-run)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_FOCUSED, GLFW.GLFW_TRUE);
        long handle = GLFW.glfwCreateWindow(window.width, window.height, WINDOW_TITLE, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not open the game window");
        }
        GLFW.glfwSetWindowPos(handle, 0, 0);
        GLFW.glfwSetKeyCallback(handle, (w, key, scanCode, action, modifiers) -> keyPress(key, scanCode, action, modifiers));
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, modifiers) -> mouseButton(button, action));
        GLFW.glfwSetScrollCallback(handle, (w, dx, dy) -> MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(dy)));
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> {
            minecraft.f_91067_.xpos = x;
            minecraft.f_91067_.ypos = y;
        });
        window.handle = handle;
        GLFW.glfwPollEvents();
        return handle;
    }

    private boolean isKeyDown(int key) {
        return GLFW.glfwGetKey(minecraft.m_91268_().handle, key) == GLFW.GLFW_PRESS;
    }

    /** A key changed: the inventory mapping follows its key, then InputEvent.Key is posted. */
    private void keyPress(int key, int scanCode, int action, int modifiers) {
        if (key == GLFW.GLFW_KEY_E && action != GLFW.GLFW_REPEAT) {
            minecraft.f_91066_.f_92092_.m_7249_(action == GLFW.GLFW_PRESS);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    /** A mouse button changed: the attack (left) or use (right) mapping follows it, and a press counts a click. */
    private void mouseButton(int button, int action) {
        KeyMapping mapping = button == GLFW.GLFW_MOUSE_BUTTON_LEFT ? minecraft.f_91066_.f_92096_
                : button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? minecraft.f_91066_.f_92095_ : null;
        if (mapping == null) {
            return;
        }
        mapping.m_7249_(action == GLFW.GLFW_PRESS);
        if (action == GLFW.GLFW_PRESS && minecraft.f_91080_ == null) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                attackClicks++;
            } else {
                useClicks++;
            }
        }
    }

    /** Each click fires its mapping once; a held use button fires again every 4 ticks, as the game does. */
    private void handleKeybinds() {
        for (; attackClicks > 0; attackClicks--) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, minecraft.f_91066_.f_92096_,
                    InteractionHand.MAIN_HAND));
        }
        if (rightClickDelay > 0) {
            rightClickDelay--;
        }
        for (; useClicks > 0; useClicks--) {
            startUseItem();
        }
        if (minecraft.f_91066_.f_92095_.m_90857_() && rightClickDelay == 0) {
            startUseItem();
        }
    }

    private void startUseItem() {
        rightClickDelay = 4;
        MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, minecraft.f_91066_.f_92095_,
                InteractionHand.MAIN_HAND));
    }

    /** The block or entity under the crosshair within reach (5 in creative, else 4.5), as f_91077_. */
    private void pick() {
        double reach = player.m_7500_() ? 5.0 : 4.5;
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(reach));
        HitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double blockDistance = hit.m_6662_() == HitResult.Type.MISS ? reach * reach : eye.m_82557_(hit.m_82450_());
        AABB box = player.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0);
        EntityHitResult entity = ProjectileUtil.m_150175_(level, player, eye, end, box,
                e -> !e.m_5833_() && e.m_6087_(), (float) blockDistance);
        minecraft.f_91077_ = entity != null ? entity : hit;
    }

    /** What the server sends this client: slots that changed there, the held slot, effects, health, abilities, teleports. */
    private void takeServerState() {
        Inventory from = serverPlayer.m_150109_();
        Inventory to = player.m_150109_();
        List<List<ItemStack>> lists = List.of(from.f_35974_, from.f_35975_, from.f_35976_);
        List<List<ItemStack>> targets = List.of(to.f_35974_, to.f_35975_, to.f_35976_);
        int index = 0;
        for (int l = 0; l < lists.size(); l++) {
            for (int i = 0; i < lists.get(l).size(); i++, index++) {
                ItemStack server = lists.get(l).get(i);
                if (synced.size() <= index) {
                    synced.add(null);
                }
                ItemStack last = synced.get(index);
                if (last == null || !ItemStack.m_150942_(last, server) || last.m_41613_() != server.m_41613_()) {
                    synced.set(index, server.m_41777_());
                    targets.get(l).set(i, server.m_41777_());
                }
            }
        }
        if (from.f_35977_ != syncedSelected) {
            syncedSelected = from.f_35977_;
            to.f_35977_ = from.f_35977_;
        }
        player.activeEffects().clear();
        player.activeEffects().putAll(serverPlayer.activeEffects());
        player.m_21153_(serverPlayer.m_21223_());
        player.f_20916_ = serverPlayer.f_20916_;
        player.m_150110_().f_35937_ = serverPlayer.m_150110_().f_35937_;
        player.m_150110_().f_35934_ = serverPlayer.m_150110_().f_35934_;
        player.m_150110_().f_35935_ = serverPlayer.m_150110_().f_35935_;
        player.m_150110_().f_35936_ = serverPlayer.m_150110_().f_35936_;
        boolean teleported = sentPosition == null || serverPlayer.m_20182_().m_82557_(sentPosition) > 1.0
                || serverPlayer.m_146908_() != sentYaw || serverPlayer.m_146909_() != sentPitch;
        if (teleported) {
            player.m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
                    serverPlayer.m_146908_(), serverPlayer.m_146909_());
            player.m_20256_(serverPlayer.m_20184_());
            player.m_6853_(serverPlayer.m_20096_());
            sentPosition = serverPlayer.m_20182_();
            sentYaw = serverPlayer.m_146908_();
            sentPitch = serverPlayer.m_146909_();
        }
    }

    /** The movement this client sends: position, rotation, motion, ground, sneaking and the held slot. */
    private void sendMovement() {
        serverPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        serverPlayer.m_20256_(player.m_20184_());
        serverPlayer.m_6853_(player.m_20096_());
        serverPlayer.f_19789_ = player.f_19789_;
        serverPlayer.m_20260_(player.m_6144_());
        if (player.m_150109_().f_35977_ != syncedSelected) {
            syncedSelected = player.m_150109_().f_35977_;
            serverPlayer.m_150109_().f_35977_ = syncedSelected;
        }
        sentPosition = serverPlayer.m_20182_();
        sentYaw = serverPlayer.m_146908_();
        sentPitch = serverPlayer.m_146909_();
    }
}
