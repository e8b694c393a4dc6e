/*
 * Tests the Beta Huggy, whose movement and body parts come from replies of an HTTP physics server.
 * BetaPhysicsServer runs on a free port, and a local relay bound to BetaPhysicsServer.PORT
 * forwards each POST to /step on to it. The relay can rewrite successful JSON replies through the
 * shared alter operator, or send the body late when slowBody is set, so tests can feed the entity
 * malformed or slow answers; cleanUp resets both after every test. Each test spawns a Beta, drives
 * it with the huggybeta command, and ticks while replies arrive. It then checks position,
 * physicsStatus, perceptionMode, parts and damage.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.BetaPhysicsServer;
import standin.Launcher;

/**
 * The Beta Huggy's physics body. The physics stand-in runs on a free port behind a relay on 127.0.0.1:18785
 * (where the Beta asks), which can alter its replies to show the Beta's checks.
 */
class BetaHuggyEntityTest {
    /**
     * Started once for the class; the relay reads physics.port() on each request instead of a
     * fixed port.
     */
    private static BetaPhysicsServer physics;
    /**
     * Bound to the fixed port the Beta connects to; a test sets it to null while running without
     * it, and startRelay builds a new one.
     */
    private static HttpServer relay;
    /**
     * One HTTP client serves every relayed call.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /**
     * Applied to each 200 reply before it is passed on; volatile because relay pool threads read
     * what the test thread sets, and identity leaves replies unchanged.
     */
    private static volatile UnaryOperator<JsonObject> alter = UnaryOperator.identity();
    /** The body follows the headers a little later, as over a real network. */
    private static volatile boolean slowBody;
    private final Launcher game = TestSupport.game();
    /**
     * The Beta under test; spawn and cleanUp call m_146870_ on it, so a test that needs two live
     * Betas must null this between spawns.
     */
    private BetaHuggyEntity beta;

    @BeforeAll
    static void startPhysics() throws IOException {
        // Port 0 lets the system choose any free port, so the physics server never competes with
        // the relay for BetaPhysicsServer.PORT.
        physics = BetaPhysicsServer.start(0);
        startRelay();
    }

    /** Waits (up to a minute) while another test run on this machine holds the port. */
    private static void startRelay() throws IOException {
        // relay is null before the first try, so the loop runs until a bind succeeds; attempts 0
        // to 300 each sleep 200 ms on a BindException (about 60 s in all), and attempt 301
        // rethrows it.
        for (int attempt = 0; relay == null || relay.getAddress() == null; attempt++) {
            try {
                // create binds the address immediately, so a port held by another process fails
                // here with BindException rather than at start.
                relay = HttpServer.create(new InetSocketAddress("127.0.0.1", BetaPhysicsServer.PORT), 0);
            } catch (java.net.BindException busy) {
                if (attempt > 300) {
                    throw busy;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // The interrupt is wrapped so the method keeps its IOException-only signature.
                    throw new IOException(e);
                }
            }
        }
        relay.createContext("/step", BetaHuggyEntityTest::relay);
        // A cached pool serves exchanges on separate threads, so requests from two Betas can be
        // relayed at the same time.
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.start();
    }

    /**
     * Forwards the request body unchanged and answers with the physics server's status code; only
     * a 200 body is parsed as a JSON object, passed through alter and serialised again, while
     * other statuses pass their body through as it is.
     */
    private static void relay(HttpExchange exchange) throws IOException {
        HttpResponse<String> answer;
        try {
            answer = CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + physics.port() + "/step"))
                    .POST(HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes())).build(),
                    HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        String body = answer.statusCode() == 200
                ? alter.apply(JsonParser.parseString(answer.body()).getAsJsonObject()).toString() : answer.body();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count of the possibly rewritten body, since alter can
        // change its size.
        exchange.sendResponseHeaders(answer.statusCode(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // Flushing before the sleep sends the headers on their own, so the body arrives 20 ms
            // after them.
            if (slowBody) {
                out.flush();
                Thread.sleep(20);
            }
            out.write(bytes);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @AfterAll
    static void stopPhysics() {
        // stop(0) closes the relay without waiting for exchanges in flight, before the physics
        // server itself is stopped.
        relay.stop(0);
        physics.stop();
    }

    @AfterEach
    void cleanUp() {
        // Restores pass-through replies and normal timing, so an altering or slow test cannot
        // affect the next one.
        alter = UnaryOperator.identity();
        slowBody = false;
        if (beta != null) {
            beta.m_146870_();
        }
        game.player.setGameMode(GameType.SURVIVAL);
    }

    private BetaHuggyEntity spawn(BlockPos pos) {
        if (beta != null) {
            beta.m_146870_();
        }
        // Spawns with MobSpawnType.SPAWN_EGG, an empty item and no player, at pos.
        beta = ModEntities.BETA_HUGGY.get().m_20592_(game.level, ItemStack.f_41583_, null, pos, MobSpawnType.SPAWN_EGG, true, false);
        return beta;
    }

    private int huggybeta(String args) {
        // The Beta is addressed through m_20148_; tests read the command's result as the number of
        // Betas it affected (1 here, 2 for @e with two Betas).
        return game.runCommand("huggybeta " + beta.m_20148_() + " " + args);
    }

    /** Ticks while the replies come in over the loopback. */
    private boolean tickUntil(int max, BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds; the 5 ms sleep per tick gives relay threads time to answer,
        // so a 400-tick wait lasts at least 2 s.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            game.tick(1);
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition met on the last tick still passes.
        return done.getAsBoolean();
    }

    @Test
    void betaGivenAGoalWalksTowardItOnThePhysicsServer() throws InterruptedException {
        BlockPos c = TestSupport.area();
        spawn(c);
        // The goal lies 5.5 along x from the area block at z 0.5, and the Beta must close at least
        // 2 blocks of its starting distance to it.
        Vec3 goal = new Vec3(c.m_123341_() + 5.5, 64, 0.5);
        assertEquals(1, huggybeta("goal " + goal.f_82479_ + " 64 0.5"));
        double start = beta.m_20182_().m_82554_(goal);
        assertTrue(tickUntil(400, () -> beta.m_20182_().m_82554_(goal) < start - 2.0), "moves toward the goal");
        assertEquals("untrained", beta.physicsStatus());
        assertEquals("off", beta.perceptionMode(), "a direct goal turns the senses off");
        // Every part must be active once replies drive the body.
        for (BetaHuggyPart part : beta.getParts()) {
            assertTrue(part.active(), part.partName());
        }
        assertFalse(beta.m_6087_(), "with a body, the parts are hit instead of the Beta");
        assertTrue(beta.m_6921_().m_82390_(beta.getParts()[1].m_20182_()), "the render box covers the head");
    }

    /** Two Betas stepping at once share the reply pool; neither may stall the other for good. */
    @Test
    void twoBetasWithGoalsBothWalkTowardThem() throws InterruptedException {
        BlockPos c = TestSupport.area();
        BetaHuggyEntity first = spawn(c);
        // With beta cleared, the next spawn leaves the first Beta alive; cleanUp only reaches the
        // second, so the first is handled in finally.
        beta = null;
        BetaHuggyEntity second = spawn(c.m_7918_(0, 0, 4));
        // Slow bodies hold each reply open longer, so the two Betas' requests overlap on the
        // relay.
        slowBody = true;
        try {
            Vec3 goal = new Vec3(c.m_123341_() + 6.5, 64, 2.5);
            assertEquals(2, game.runCommand("huggybeta @e goal " + goal.f_82479_ + " 64 2.5"));
            double firstStart = first.m_20182_().m_82554_(goal);
            double secondStart = second.m_20182_().m_82554_(goal);
            // Both must close 3 blocks within 600 ticks, so a stall of either Beta fails the wait.
            assertTrue(tickUntil(600, () -> first.m_20182_().m_82554_(goal) < firstStart - 3.0
                    && second.m_20182_().m_82554_(goal) < secondStart - 3.0), "both move toward the goal");
        } finally {
            first.m_146870_();
        }
    }

    @Test
    void betaReportsOfflineWithoutThePhysicsServer() throws Exception {
        // With the relay stopped nothing listens on the Beta's port; nulling it also lets
        // startRelay's loop bind a new one.
        relay.stop(0);
        relay = null;
        try {
            BlockPos c = TestSupport.area();
            spawn(c);
            Vec3 at = beta.m_20182_();
            huggybeta("goal " + (c.m_123341_() + 5.5) + " 64 0.5");
            // The wait also needs f_19797_ above 20, so the position check covers ticks after the
            // failed requests.
            assertTrue(tickUntil(100, () -> beta.physicsStatus().equals("offline") && beta.f_19797_ > 20));
            // Exact equality: an unreachable server must leave the Beta exactly where it spawned.
            assertEquals(at, beta.m_20182_());
            // Earlier output is cleared, so status can be shown to send exactly one message.
            game.feedback.clear();
            assertEquals(1, huggybeta("status"));
            assertEquals(1, game.feedback.size());
        } finally {
            // Rebinds the relay even when an assert fails, since later tests need it.
            startRelay();
        }
    }

    /** Replies failing BetaPhysicsValidation (or the entity's own bounds) leave the Beta where it was, offline. */
    @Test
    void malformedRepliesAreRejected() throws InterruptedException {
        // Each change breaks one field of a good reply: pose loses an element or gets a
        // non-number, quaternion (2, 0, 0, 0) has length 2, position gets only two numbers, parts
        // loses index 17, a part is renamed, forward has length 0.5, and position is set to (0,
        // 40, 0).
        assertRejected(r -> { r.getAsJsonArray("pose").remove(0); return r; });
        assertRejected(r -> { r.getAsJsonArray("pose").set(3, new com.google.gson.JsonPrimitive("x")); return r; });
        assertRejected(r -> { r.add("quaternion", array(2, 0, 0, 0)); return r; });
        assertRejected(r -> { r.add("position", array(1, 2)); return r; });
        assertRejected(r -> { r.getAsJsonArray("parts").remove(17); return r; });
        assertRejected(r -> { r.getAsJsonArray("parts").get(0).getAsJsonObject().addProperty("name", "tail"); return r; });
        assertRejected(r -> { r.add("forward", array(0, 0, 0.5)); return r; });
        assertRejected(r -> { r.add("position", array(0, 40, 0)); return r; });
    }

    private void assertRejected(UnaryOperator<JsonObject> change) throws InterruptedException {
        // alter is set before spawning, so every reply the new Beta gets is already broken.
        alter = change;
        BlockPos c = TestSupport.area();
        spawn(c);
        Vec3 at = beta.m_20182_();
        huggybeta("goal " + (c.m_123341_() + 5.5) + " 64 0.5");
        // Waits for offline, an age (f_19797_) above 10, and an inactive first part.
        assertTrue(tickUntil(200, () -> beta.physicsStatus().equals("offline") && beta.f_19797_ > 10 && !beta.getParts()[0].active()));
        // Five more ticks show the Beta stays put and offline rather than passing through that
        // state.
        game.tick(5);
        assertEquals(at, beta.m_20182_());
        assertEquals("offline", beta.physicsStatus());
    }

    private static JsonArray array(double... values) {
        // Adds the numbers in the given order; no arguments give an empty array.
        JsonArray a = new JsonArray();
        for (double v : values) {
            a.add(v);
        }
        return a;
    }

    @Test
    void brokenBlockIsHeardByAnEnabledBetaWithSenses() throws InterruptedException {
        game.player.setGameMode(GameType.CREATIVE);
        BlockPos c = TestSupport.area();
        spawn(c);
        // Enabling without a goal leaves the senses on, so perception starts idle rather than off.
        assertEquals(1, huggybeta("enabled true"));
        // The supplier puts the current status into the failure message.
        assertTrue(tickUntil(400, () -> beta.physicsStatus().equals("untrained")), () -> beta.physicsStatus());
        assertEquals("idle", beta.perceptionMode());
        BlockPos block = c.m_7918_(-4, 0, 3);
        // The stone at offset (-4, 0, 3) is placed and broken with no tick between, so the Beta
        // must register the sound during the break call.
        game.level.m_7731_(block, Blocks.f_50069_.m_49966_(), 3);
        game.level.m_46953_(block, false, null);
        assertEquals("hearing", beta.perceptionMode());
        // Perception switches off at once, with no tick.
        assertEquals(1, huggybeta("senses false"));
        assertEquals("off", beta.perceptionMode());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void arrowsHitAPartOnlyInsideItsBoxAndHurtTheBeta() throws InterruptedException {
        BlockPos c = TestSupport.area();
        spawn(c);
        // A goal gets the physics body running, which the wait below needs for the torso to turn
        // active.
        huggybeta("goal " + (c.m_123341_() + 0.5) + " 64 0.5");
        BetaHuggyPart torso = beta.getParts()[0];
        assertEquals("torso", torso.partName());
        assertTrue(tickUntil(400, torso::active));
        // Anonymous AbstractArrow over the flare projectile type; the raw cast to EntityType is
        // what the suppressions cover.
        AbstractArrow arrow = new AbstractArrow((EntityType) ModEntities.FLARE_PROJECTILE.get(), game.level) {
        };

        Vec3 centre = torso.m_20182_();
        // One block to the side of the torso centre and 0.2 back, moving along +z, so the path
        // runs beside the torso's box even though the hit result names the torso.
        arrow.m_6034_(centre.f_82479_ + 1.0, centre.f_82480_, centre.f_82481_ - 0.2);
        arrow.m_20334_(0.0, 0.0, 0.5);
        ProjectileImpactEvent corner = new ProjectileImpactEvent(arrow, new EntityHitResult(torso, arrow.m_20182_()));
        MinecraftForge.EVENT_BUS.post(corner);
        assertEquals(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY, corner.getImpactResult(),
                "an arrow moving past the oriented box flies through");

        arrow.m_20242_(true);
        // Four blocks back on the torso's centre line at 1 block per tick, so it reaches the torso
        // within the 10-tick wait.
        arrow.m_6034_(centre.f_82479_, centre.f_82480_, centre.f_82481_ - 4.0);
        arrow.m_20334_(0.0, 0.0, 1.0);
        game.level.m_7967_(arrow);
        assertTrue(tickUntil(10, arrow::m_213877_), "a real arrow flying at the torso hits it");
        assertEquals(798.0F, beta.m_21223_(), "damage to a part goes to the Beta");

        // Disabling resets the Beta; afterwards the inactive torso must refuse a 6-point arrow hit
        // from the player.
        huggybeta("enabled false");
        assertFalse(torso.active(), "a reset clears the parts");
        assertFalse(torso.m_6469_(beta.m_269291_().m_269390_(arrow, game.player), 6.0F));
    }
}
