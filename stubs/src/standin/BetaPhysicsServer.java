// Stand-in for the Beta Huggy physics server (not part of the mod): answers /step on 127.0.0.1:18785.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain kinematic answer to BetaHuggyEntity's /step request. Each step moves the body at most
 * STEP toward the goal (plus the knockback impulse over one tick), turns it to face the way it
 * walks, and lays the entity's 18 parts out around it with a walking swing. Positions in and out
 * are in the entity's origin-relative frame. Terrain and projectile are accepted but not simulated.
 */
public final class BetaPhysicsServer {
    public static final int PORT = 18785;
    private static final double STEP = 0.25, MAX_MOVE = 2.0, TICK = 0.05, EYE = 5.03125;
    private static final double LEG_PIVOT = 2.4, ARM_PIVOT = 4.2, STRIDE = 3.0;
    /** Segment names as BetaHuggyEntity builds them per side: legs, then arms. */
    private static final String[] SEGMENTS = {"Thigh", "Shin", "LowerLeg", "FootGeom", "UpperArm", "Forearm", "HandChain", "Hand"};
    /** Per segment: x (outward), y, z (forward is -z), then half extents; the sides mirror x. */
    private static final double[][] BOXES = {
        {.4, 2.05, 0, .22, .35, .22}, {.4, 1.4, 0, .18, .3, .18}, {.4, .8, 0, .16, .3, .16}, {.4, .15, -.12, .2, .15, .35},
        {1, 3.8, 0, .15, .4, .15}, {1, 3, 0, .13, .4, .13}, {1, 2.3, 0, .1, .3, .1}, {1, 1.75, 0, .2, .25, .2}};
    private static final double[] TORSO = {0, 3.4, 0, .7, 1, .45}, HEAD = {0, 4.95, 0, .55, .55, .55};

    /** Per entity id: heading angle about +y (0 faces -z) and distance walked, for the gait. */
    private final Map<String, double[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    private BetaPhysicsServer(HttpServer server) {
        this.server = server;
    }

    public static BetaPhysicsServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BetaPhysicsServer physics = new BetaPhysicsServer(http);
            http.createContext("/step", physics::handle);
            http.start();
            return physics;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        BetaPhysicsServer physics = start(PORT);
        System.out.println("Beta Huggy physics stand-in listening on http://127.0.0.1:" + physics.port() + "/step");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) throw new IllegalArgumentException("POST only");
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = step(JsonParser.parseString(text).getAsJsonObject()).toString();
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e.getMessage()));
            status = 400;
            body = error.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Computes the reply for one request; throws on a malformed request (answered with 400). */
    JsonObject step(JsonObject request) {
        String id = request.get("id").getAsString();
        int sequence = request.get("sequence").getAsInt();
        if (request.get("reset").getAsBoolean()) bodies.remove(id);
        double[] position = vector(request, "position"), goal = vector(request, "goal"), impulse = vector(request, "impulse");

        double[] toGoal = {goal[0] - position[0], goal[1] - position[1], goal[2] - position[2]};
        double before = length(toGoal);
        double scale = before > STEP ? STEP / before : 1;
        double[] move = new double[3];
        for (int i = 0; i < 3; i++) move[i] = toGoal[i] * scale + impulse[i] * TICK;
        double moved = length(move);
        if (moved > MAX_MOVE) for (int i = 0; i < 3; i++) move[i] *= MAX_MOVE / moved;
        double[] next = {position[0] + move[0], position[1] + move[1], position[2] + move[2]};

        // Face the walking direction; standing still keeps the last heading.
        double[] body = bodies.computeIfAbsent(id, k -> new double[]{0, 0});
        double walkX = toGoal[0] * scale, walkZ = toGoal[2] * scale, walked = Math.hypot(walkX, walkZ);
        if (walked > 1e-4) body[0] = Math.atan2(-walkX, -walkZ);
        body[1] += walked;
        double heading = body[0], c = Math.cos(heading / 2), s = Math.sin(heading / 2);
        double swing = 0.5 * Math.min(1, walked / STEP) * Math.sin(body[1] * 2 * Math.PI / STRIDE);

        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("sequence", sequence);
        reply.add("position", array(next));
        reply.add("quaternion", array(c, 0, s, 0));
        reply.addProperty("yaw", Math.toDegrees(Math.atan2(Math.sin(heading), -Math.cos(heading))));
        reply.add("pose", pose(swing, walked / STEP));
        double[] velocity = {move[0] / TICK, move[1] / TICK, move[2] / TICK};
        JsonArray parts = new JsonArray();
        parts.add(part("torso", next, heading, TORSO, 1, 0, 0, velocity));
        parts.add(part("head", next, heading, HEAD, 1, 0, 0, velocity));
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < SEGMENTS.length; i++) {
                boolean arm = i >= 4;
                parts.add(part((side < 0 ? "left" : "right") + SEGMENTS[i], next, heading, BOXES[i], side,
                        (arm ? -swing : swing) * side, arm ? ARM_PIVOT : LEG_PIVOT, velocity));
            }
        }
        reply.add("parts", parts);
        reply.add("eye", array(local(next, heading, 0, EYE, -.5)));
        reply.add("forward", array(-Math.sin(heading), 0, -Math.cos(heading)));
        reply.addProperty("reward", before - length(new double[]{goal[0] - next[0], goal[1] - next[1], goal[2] - next[2]}));
        reply.addProperty("trained", false);
        reply.addProperty("truncated", false);
        reply.addProperty("terminated", false);
        return reply;
    }

    /** 16 joint angles in BetaHuggyGeoModel's layout: 0 lean, 2-5 and 6-9 legs, 10-12 and 13-15 arms. */
    private static JsonArray pose(double swing, double speed) {
        double[] p = new double[16];
        p[0] = 0.1 * Math.min(1, speed);
        for (int side = 0; side < 2; side++) {
            double a = side == 0 ? -swing : swing;
            p[2 + 4 * side] = a;
            p[4 + 4 * side] = Math.max(0, -a) * 0.8;
            p[5 + 4 * side] = -a * 0.3;
            p[10 + 3 * side] = -a;
            p[11 + 3 * side] = Math.PI / 2;
            p[12 + 3 * side] = Math.abs(a) * 0.5;
        }
        return array(p);
    }

    /** One part box: its body-frame centre swung by angle about x at the pivot height, then turned by heading. */
    private static JsonObject part(String name, double[] body, double heading, double[] box, int side,
            double angle, double pivot, double[] velocity) {
        double x = side * box[0], dy = box[1] - pivot, z = box[2];
        double y = pivot + dy * Math.cos(angle) - z * Math.sin(angle), sz = dy * Math.sin(angle) + z * Math.cos(angle);
        double c = Math.cos(heading / 2), s = Math.sin(heading / 2), ca = Math.cos(angle / 2), sa = Math.sin(angle / 2);
        JsonObject part = new JsonObject();
        part.addProperty("name", name);
        part.add("center", array(local(body, heading, x, y, sz)));
        part.add("half", array(box[3], box[4], box[5]));
        part.add("rotation", array(c * ca, c * sa, s * ca, -s * sa));
        part.add("velocity", array(velocity));
        part.addProperty("mass", Math.max(.01, Math.min(100, 80 * box[3] * box[4] * box[5])));
        return part;
    }

    /** Body-frame point (forward is -z) turned by heading about +y and placed at the body position. */
    private static double[] local(double[] body, double heading, double x, double y, double z) {
        double cos = Math.cos(heading), sin = Math.sin(heading);
        return new double[]{body[0] + x * cos + z * sin, body[1] + y, body[2] - x * sin + z * cos};
    }

    private static double[] vector(JsonObject request, String key) {
        JsonArray a = request.getAsJsonArray(key);
        if (a == null || a.size() != 3) throw new IllegalArgumentException("Invalid " + key);
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) v[i] = a.get(i).getAsDouble();
        if (!Double.isFinite(length(v))) throw new IllegalArgumentException("Nonfinite " + key);
        return v;
    }

    private static JsonArray array(double... values) {
        JsonArray a = new JsonArray();
        for (double v : values) a.add(v);
        return a;
    }

    private static double length(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }
}
