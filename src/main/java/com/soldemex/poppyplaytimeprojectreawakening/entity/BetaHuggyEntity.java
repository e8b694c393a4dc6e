/*
 * Drives a server-side articulated body whose motion comes from an external HTTP step service
 * rather than vanilla movement. Each server update sends one JSON request (position and goal
 * relative to a fixed origin, pending impulse, nearby collision boxes, one visible arrow) and
 * waits for it to finish on later updates before sending another. A validated reply moves the
 * entity, updates the body parts and combat state, and publishes pose data through the synced POSE
 * tag. Clients read that tag each update to build interpolated render state. resetPhysics bumps a
 * generation counter so replies from before a reset are dropped.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class BetaHuggyEntity extends PathfinderMob implements GeoEntity {
    private static final EntityDataAccessor<CompoundTag> POSE = SynchedEntityData.m_135353_(BetaHuggyEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Two daemon threads shared by every instance parse the responses, so they never hold the JVM
     * open on exit; the HTTP client delivers the bodies on its own daemon threads.
     */
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(2, r -> { Thread t = new Thread(r, "huggy-beta-physics"); t.setDaemon(true); return t; });
    /**
     * Connecting times out after 400 ms, and each request sets its own 750 ms limit.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(400)).build();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Holds at most one in-flight step; the server update sends nothing new until it completes.
     */
    private CompletableFuture<JsonObject> pending;
    /**
     * Every position sent to or received from the service is relative to this point, which is
     * fixed until the next reset.
     */
    private Vec3 origin;
    private Vec3 goal;
    /**
     * Accumulates knockback and pushes between requests and is sent once, then cleared.
     */
    private Vec3 impulse = Vec3.f_82478_;
    private JsonArray terrain = new JsonArray();
    /**
     * sequence numbers requests, while generation counts resets; a reply must match both to be
     * applied.
     */
    private int sequence;
    private int generation;
    private int retryAfter;
    /**
     * Starts far in the past so the first update always captures terrain, since 0 minus -1000 is
     * at least 2.
     */
    private int terrainTick = -1000;
    private boolean reset = true;
    private boolean enabled;
    private String physicsStatus = "offline";
    private float reward;
    /**
     * Client-side pose, rotation and position are kept as previous and current pairs so rendering
     * can blend between two updates.
     */
    private float[] previousPose = new float[16];
    private float[] currentPose = new float[16];
    private Quaternionf previousRoot = new Quaternionf();
    private Quaternionf currentRoot = new Quaternionf();
    private Vec3 physicsEye;
    private Vec3 physicsForward = new Vec3(0, 0, -1);
    private final BetaHuggyPerception perception = new BetaHuggyPerception();
    private final BetaHuggyCombat combat = new BetaHuggyCombat();
    private boolean senses = true;
    private Vec3 previousRenderPosition;
    private Vec3 currentRenderPosition;
    /**
     * Null until the constructor body assigns it, so any override reached before then sees null,
     * which is why several methods check it.
     */
    private BetaHuggyPart[] physicalParts;
    private String clientParts = "";

    public BetaHuggyEntity(EntityType<? extends BetaHuggyEntity> type, Level level) {
        super(type, level); m_21530_(); m_21557_(true); m_20242_(true); f_19794_ = true;
        // Builds 18 part names: torso, head, and eight limb segments for each side.
        List<String> names = new ArrayList<>(List.of("torso", "head"));
        for (String side : new String[]{"left", "right"})
            for (String part : new String[]{"Thigh", "Shin", "LowerLeg", "FootGeom", "UpperArm", "Forearm", "HandChain", "Hand"}) names.add(side + part);
        physicalParts = names.stream().map(name -> new BetaHuggyPart(this, name)).toArray(BetaHuggyPart[]::new);
        // Part ids follow the entity id, so an entity with id 100 gets parts 101 to 118; the id
        // override below keeps this in step.
        for (int i = 0; i < physicalParts.length; i++) physicalParts[i].m_20234_(m_19879_() + i + 1);
    }
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 800).m_22268_(Attributes.f_22279_, 0).m_22268_(Attributes.f_22278_, 0);
    }
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(POSE, new CompoundTag()); }
    @Override
    public void m_8119_() {
        // Client branch: rebuilds render state from the synced POSE tag.
        if (m_9236_().f_46443_) {
            previousRenderPosition = currentRenderPosition;
            previousPose = currentPose.clone();
            // Reads up to 16 joint angles from a float list (NBT type 5); missing entries become
            // 0.
            var joints = f_19804_.m_135370_(POSE).m_128437_("joints", 5);
            for (int i = 0; i < 16; i++) currentPose[i] = i < joints.size() ? joints.m_128775_(i) : 0;
            previousRoot.set(currentRoot);
            var quaternion = f_19804_.m_135370_(POSE).m_128437_("rotation", 5);
            // The tag stores w, x, y, z, while Quaternionf.set takes x, y, z, w, hence the index
            // order 1, 2, 3, 0.
            if (quaternion.size() == 4) currentRoot.set(quaternion.m_128775_(1), quaternion.m_128775_(2), quaternion.m_128775_(3), quaternion.m_128775_(0)).normalize();
            var absolutePosition = f_19804_.m_135370_(POSE).m_128437_("position", 6);
            if (absolutePosition.size() == 3) {
                currentRenderPosition = new Vec3(absolutePosition.m_128772_(0), absolutePosition.m_128772_(1), absolutePosition.m_128772_(2));
                // On the first position after a reset, previous copies current, so interpolation
                // does not sweep from a null or identity state.
                if (previousRenderPosition == null) { previousRenderPosition = currentRenderPosition; previousRoot.set(currentRoot); previousPose = currentPose.clone(); }
            }
            String serializedParts = f_19804_.m_135370_(POSE).m_128461_("parts");
            // An empty tag, as resetPhysics publishes, clears all client render state and parts.
            if (serializedParts.isEmpty() && absolutePosition.size() != 3) {
                currentRenderPosition = null;
                previousRenderPosition = null;
                clientParts = "";
                previousRoot.identity();
                currentRoot.identity();
                for (BetaHuggyPart part : physicalParts) part.clear();
            }
            var partOrigin = f_19804_.m_135370_(POSE).m_128437_("partsOrigin", 6);
            // Parts are only re-parsed when the serialized string differs from the last one
            // applied.
            if (!serializedParts.isEmpty() && !serializedParts.equals(clientParts) && partOrigin.size() == 3) {
                List<BetaCombatGeometry.Part> parsed = BetaCombatGeometry.parse(JsonParser.parseString(serializedParts).getAsJsonArray(),
                    new BetaCombatGeometry.V(partOrigin.m_128772_(0), partOrigin.m_128772_(1), partOrigin.m_128772_(2)));
                applyParts(parsed);
                clientParts = serializedParts;
            }
        }
        // Motion is zeroed before the base update, so only the service moves the entity;
        // everything below runs on the server, only while alive and enabled.
        m_20256_(Vec3.f_82478_); super.m_8119_(); if (m_9236_().f_46443_ || !m_6084_() || !enabled) return;
        if (origin == null) origin = m_20182_();
        perception.update(this);
        if (pending != null) {
            if (!pending.isDone()) return;
            // Any failure, including a validation throw in applyResult, marks the service offline,
            // waits 40 updates and forces a reset request.
            try { applyResult(pending.join()); } catch (RuntimeException failure) { physicsStatus = "offline"; retryAfter = f_19797_ + 40; reset = true; }
            pending = null;
        }
        if (!enabled) return;
        if (f_19797_ < retryAfter) return;
        // Terrain is recaptured on reset or once at least 2 updates have passed since the last
        // capture.
        if (reset || f_19797_ - terrainTick >= 2) {
            JsonArray captured = captureTerrain();
            // Missing terrain disables physics until something re-enables it.
            if (captured == null) { enabled = false; physicsStatus = "terrain_unavailable"; return; }
            terrain = captured; terrainTick = f_19797_;
        }
        JsonObject request = new JsonObject(); request.addProperty("id", m_20148_().toString()); request.addProperty("sequence", ++sequence); request.addProperty("reset", reset);
        // Without a goal, the current position is used, and it is passed through perception before
        // being made origin-relative.
        request.add("position", vector(m_20182_().m_82546_(origin))); Vec3 desired = goal == null ? m_20182_() : goal; request.add("goal", vector(perception.goal(desired).m_82546_(origin)));
        request.add("impulse", vector(impulse)); request.add("terrain", terrain); request.add("projectile", observeArrow());
        // Responses are tagged with the generation so results from before a reset are ignored.
        int epoch = generation;
        // The service URL is fixed to a local address.
        HttpRequest http = HttpRequest.newBuilder(URI.create("http://127.0.0.1:18785/step")).timeout(Duration.ofMillis(750)).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(request.toString())).build();
        CompletableFuture<HttpResponse<InputStream>> sent = CLIENT.sendAsync(http, HttpResponse.BodyHandlers.ofInputStream());
        pending = sent.thenApplyAsync(response -> {
            try (InputStream body = response.body()) {
                // Reading one byte past the limit detects oversize bodies: a 40000-byte body
                // yields 32769 bytes read and is rejected like a non-200 status.
                byte[] bytes = body.readNBytes(32_769); if (response.statusCode() != 200 || bytes.length > 32_768) throw new IllegalStateException("Physics service rejected step");
                // The captured generation is stamped into the result so applyResult can compare it
                // with the current one.
                JsonObject result = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject(); result.addProperty("generation", epoch); return result;
            } catch (IOException ex) { throw new CompletionException(ex); }
        }, NETWORK);
        // A cancelled stage never reads the body, so it is closed here to release the connection.
        pending.whenComplete((result, failure) -> { if (failure instanceof CancellationException) sent.thenAccept(response -> { try { response.body().close(); } catch (IOException ignored) { } }); });
        // Cleared after sending so each push reaches the service exactly once.
        impulse = Vec3.f_82478_;
    }
    private void applyResult(JsonObject result) {
        // Drops replies from before a reset or for an older request.
        if (result.get("generation").getAsInt() != generation || result.get("sequence").getAsInt() != sequence) return;
        float[] angles = BetaPhysicsValidation.pose(result.getAsJsonArray("pose"));
        Quaternionf rotation = BetaPhysicsValidation.rotation(result.getAsJsonArray("quaternion"));
        Vec3 local = BetaPhysicsValidation.position(result.getAsJsonArray("position"));
        Vec3 next = origin.m_82549_(local);
        JsonArray parts = result.getAsJsonArray("parts");
        List<BetaCombatGeometry.Part> validatedParts = BetaCombatGeometry.parse(parts, new BetaCombatGeometry.V(origin.f_82479_, origin.f_82480_, origin.f_82481_));
        BetaPhysicsValidation.partNames(validatedParts.stream().map(BetaCombatGeometry.Part::name).toList(),
            Arrays.stream(physicalParts).map(BetaHuggyPart::partName).toList());
        // Every part centre must lie within 16 blocks of the new body position.
        for (BetaCombatGeometry.Part part : validatedParts)
            if (part.center().sub(new BetaCombatGeometry.V(next.f_82479_, next.f_82480_, next.f_82481_)).length() > 16) throw new IllegalArgumentException("Part outside articulated body bounds");
        float yaw = result.get("yaw").getAsFloat(); float nextReward = result.get("reward").getAsFloat();
        Vec3 eye = result.has("eye") ? origin.m_82549_(BetaPhysicsValidation.position(result.getAsJsonArray("eye"))) : next.m_82520_(0, 5.031250, 0);
        Vec3 forward = result.has("forward") ? BetaPhysicsValidation.position(result.getAsJsonArray("forward")) : new Vec3(0, 0, -1);
        // The head direction must be close to unit length, with squared length between 0.9 and
        // 1.1; it is normalised later.
        if (forward.m_82556_() < 0.9 || forward.m_82556_() > 1.1) throw new IllegalArgumentException("Invalid head direction");
        // The new position may be at most 5 blocks from the current one (25 is 5 squared) and must
        // be in a loaded area; these checks come before any field changes.
        if (!Float.isFinite(yaw) || !Float.isFinite(nextReward) || next.m_82557_(m_20182_()) > 25.0 || !m_9236_().m_46805_(BlockPos.m_274446_(next))) throw new IllegalArgumentException("Invalid simulator state");
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        m_146922_(yaw); m_5618_(yaw); m_5616_(yaw);
        CompoundTag tag = new CompoundTag();
        ListTag joints = new ListTag();
        for (float angle : angles) joints.add(FloatTag.m_128566_(angle));
        tag.m_128365_("joints", joints);
        ListTag rootRotation = new ListTag();
        // Stored w first, matching the order the client branch reads back.
        for (float value : new float[]{rotation.w, rotation.x, rotation.y, rotation.z}) rootRotation.add(FloatTag.m_128566_(value));
        tag.m_128365_("rotation", rootRotation);
        ListTag renderPosition = new ListTag();
        for (double value : new double[]{next.f_82479_, next.f_82480_, next.f_82481_}) renderPosition.add(DoubleTag.m_128500_(value));
        tag.m_128365_("position", renderPosition);
        ListTag partOrigin = new ListTag();
        for (double value : new double[]{origin.f_82479_, origin.f_82480_, origin.f_82481_}) partOrigin.add(DoubleTag.m_128500_(value));
        tag.m_128365_("partsOrigin", partOrigin);
        tag.m_128359_("parts", parts.toString());
        // Publishing the tag is what lets clients render the new pose.
        f_19804_.m_135381_(POSE, tag.m_6426_());
        physicsEye = eye;
        physicsForward = forward.m_82541_();
        applyParts(validatedParts);
        combat.update(this, parts, origin);
        reward = nextReward;
        physicsStatus = result.get("trained").getAsBoolean() ? "trained" : "untrained";
        reset = false;
        // Either end flag from the service stops physics and reports timeout.
        if ((result.has("truncated") && result.get("truncated").getAsBoolean()) || (result.has("terminated") && result.get("terminated").getAsBoolean())) { enabled = false; physicsStatus = "timeout"; }
    }
    /**
     * Collects collision boxes from an 11 by 10 by 11 block region around the entity, offset to be
     * relative to origin, so origin must already be set.
     */
    private JsonArray captureTerrain() {
        JsonArray boxes = new JsonArray(); BlockPos center = m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-5, -3, -5), center.m_7918_(5, 6, 5))) {
            // Returns null if any block in the region is unloaded.
            if (!m_9236_().m_46805_(pos)) return null;
            for (AABB box : m_9236_().m_8055_(pos).m_60742_(m_9236_(), pos, CollisionContext.m_82750_(this)).m_83299_()) {
                // Returns null once 1024 boxes are reached rather than sending a partial set.
                if (boxes.size() >= 1024) return null;
                AABB b = box.m_82338_(pos).m_82386_(-origin.f_82479_, -origin.f_82480_, -origin.f_82481_);
                JsonArray a = new JsonArray(); for (double v : new double[]{b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_}) a.add(v); boxes.add(a);
            }
        }
        return boxes;
    }
    /**
     * Returns the first qualifying arrow as origin-relative position and velocity, or JSON null if
     * none qualifies.
     */
    private JsonElement observeArrow() {
        Vec3 eye = physicsEyePosition();
        int count = 0;
        // Searches a cube extending 24 blocks each way from the physics eye for live, moving
        // arrows whose m_19749_ is not this entity.
        for (AbstractArrow arrow : m_9236_().m_6443_(AbstractArrow.class, new AABB(eye, eye).m_82400_(24), a -> a.m_6084_() && a.m_19749_() != this && a.m_20184_().m_82556_() > 1e-4)) {
            // Examines at most six candidates.
            if (count++ >= 6) break;
            // Velocity is multiplied by 20; arrows faster than 100 after scaling, or that
            // perception does not see, are skipped.
            Vec3 velocity = arrow.m_20184_().m_82490_(20); if (velocity.m_82553_() > 100 || !(perception.seesProjectile(this, arrow.m_20182_()))) continue;
            JsonObject observation = new JsonObject();
            observation.add("position", vector(arrow.m_20182_().m_82546_(origin)));
            observation.add("velocity", vector(velocity));
            return observation;
        }
        return JsonNull.INSTANCE;
    }
    /**
     * Turns senses off before enabling, so the reset inside applies perception with senses
     * disabled.
     */
    public void setPhysicsGoal(Vec3 target) { setSenses(false); goal = target; enabled = true; resetPhysics(); }
    /**
     * Incrementing generation invalidates any in-flight reply even if cancellation loses the race;
     * on the server, an empty POSE tag tells clients to clear their render state.
     */
    public void resetPhysics() { generation++; if (pending != null) pending.cancel(true); pending = null; origin = m_20182_(); reset = true; retryAfter = 0; impulse = Vec3.f_82478_; combat.reset(); perception.setEnabled(senses); physicsEye = null; if (physicalParts != null) for (BetaHuggyPart part : physicalParts) part.clear(); if (!m_9236_().f_46443_) f_19804_.m_135381_(POSE, new CompoundTag()); }
    public void setPhysicsEnabled(boolean value) { enabled = value; resetPhysics(); }
    public String physicsStatus() { return physicsStatus; }
    public float lastReward() { return reward; }
    public void setSenses(boolean value) { senses = value; perception.setEnabled(value); }
    public String perceptionMode() { return perception.mode(); }
    public void hearPhysicsSound(Vec3 source, double loudness) { if (enabled && senses) perception.hearSound(this, source, loudness); }
    /**
     * Pushes away from (x, z) horizontally, scaled by 20, and up by strength times 8: strength 0.5
     * with x = 1, z = 0 adds (-10, 4, 0).
     */
    @Override public void m_147240_(double strength, double x, double z) { double length = Math.sqrt(x * x + z * z); if (length > 1e-6 && Double.isFinite(strength)) impulse = impulse.m_82520_(-x / length * strength * 20, strength * 8, -z / length * strength * 20); }
    /**
     * A non-finite sum rejects the whole push if any component is NaN or infinite.
     */
    @Override public void m_5997_(double x, double y, double z) { if (Double.isFinite(x + y + z)) impulse = impulse.m_82520_(x * 20, y * 20, z * 20); }
    /**
     * partialTick is clamped to [0, 1] before blending each of the 16 joints.
     */
    public float[] interpolatedPose(float partialTick) { float[] pose = new float[16]; for (int i = 0; i < 16; i++) pose[i] = Mth.m_14179_(Mth.m_14036_(partialTick, 0, 1), previousPose[i], currentPose[i]); return pose; }
    public Quaternionf interpolatedRootRotation(float partialTick) { return new Quaternionf(previousRoot).slerp(currentRoot, Mth.m_14036_(partialTick, 0, 1)); }
    /**
     * Falls back to blending the base entity positions when no physics position has been received.
     */
    public Vec3 interpolatedPhysicsPosition(float partialTick) { if (currentRenderPosition == null) return new Vec3(Mth.m_14139_(partialTick, f_19790_, m_20185_()), Mth.m_14139_(partialTick, f_19791_, m_20186_()), Mth.m_14139_(partialTick, f_19792_, m_20189_())); return previousRenderPosition.m_165921_(currentRenderPosition, Mth.m_14036_(partialTick, 0, 1)); }
    public Vec3 physicsEyePosition() { return physicsEye == null ? m_20182_().m_82520_(0, 5.031250, 0) : physicsEye; }
    public Vec3 physicsLookDirection() { return physicsForward; }
    /**
     * Matches snapshot entries to parts by name; names with no matching part are ignored.
     */
    private void applyParts(List<BetaCombatGeometry.Part> snapshot) {
        for (BetaCombatGeometry.Part state : snapshot)
            for (BetaHuggyPart part : physicalParts)
                if (part.partName().equals(state.name())) { part.update(state); break; }
    }
    @Override public boolean isMultipartEntity() { return true; }
    @Override public BetaHuggyPart[] getParts() { return physicalParts == null ? new BetaHuggyPart[0] : physicalParts; }
    @Override public void m_20234_(int id) { super.m_20234_(id); if (physicalParts != null) for (int i = 0; i < physicalParts.length; i++) physicalParts[i].m_20234_(id + i + 1); }
    /**
     * True when there are no parts or the first part is inactive.
     */
    @Override public boolean m_6087_() { return physicalParts == null || !physicalParts[0].active(); }
    /**
     * Extends the base bounds to cover every active part.
     */
    @Override public AABB m_6921_() { AABB bounds = super.m_6921_(); if (physicalParts != null) for (BetaHuggyPart part : physicalParts) if (part.active()) bounds = bounds.m_82367_(part.m_20191_()); return bounds; }
    private static JsonArray vector(Vec3 v) { JsonArray a = new JsonArray(); a.add(v.f_82479_); a.add(v.f_82480_); a.add(v.f_82481_); return a; }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    @Override public boolean m_6785_(double distance) { return false; }
    /**
     * Only senses and the goal are saved; origin, pose and service state are not.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("BetaSenses", senses); if (goal != null) { tag.m_128347_("BetaGoalX", goal.f_82479_); tag.m_128347_("BetaGoalY", goal.f_82480_); tag.m_128347_("BetaGoalZ", goal.f_82481_); } }
    /**
     * After loading, physics stays disabled until re-enabled, and senses are restored after the
     * reset because resetPhysics applies the current senses field to perception.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("BetaGoalX")) goal = new Vec3(tag.m_128459_("BetaGoalX"), tag.m_128459_("BetaGoalY"), tag.m_128459_("BetaGoalZ")); enabled = false; resetPhysics(); if (tag.m_128441_("BetaSenses")) setSenses(tag.m_128471_("BetaSenses")); }
}
