// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A loopback channel: each message is encoded to bytes, decoded again and handled at once, on the server with the
 * client's player as sender (sendToServer), or on the client with no sender (send) when the client's player is a target.
 * A message sent to another player's connection crosses as bytes too and is logged, but not handled: that player's
 * client is not in this JVM.
 */
public class SimpleChannel {
    /** A message as it crossed: toServer, the player it came from or went to, its id on the wire, and the decoded message. */
    public record Sent(boolean toServer, ServerPlayer player, int id, Object message) {
    }

    private record Registration<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private static ServerPlayer clientPlayer;

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byClass = new HashMap<>();
    private final Map<Integer, Registration<?>> byId = new HashMap<>();
    public final List<Sent> log = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /** The launcher sets which server player is this JVM's client. */
    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byId.containsKey(index) || byClass.containsKey(messageType)) {
            throw new IllegalStateException("Duplicate message " + index + " " + messageType + " on " + name);
        }
        Registration<M> registration = new Registration<>(index, encoder, decoder, messageConsumer);
        byClass.put(messageType, registration);
        byId.put(index, registration);
    }

    public <M> void sendToServer(M message) {
        deliver(message, clientPlayer, true, true);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            deliver(message, player, false, player == clientPlayer);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer player, boolean toServer, boolean handle) {
        Registration<M> out = (Registration<M>) byClass.get(message.getClass());
        if (out == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeInt(out.id);
        out.encoder.accept(message, buf);
        int id = buf.readInt();
        Registration<Object> in = (Registration<Object>) byId.get(id);
        Object decoded = in.decoder.apply(buf);
        log.add(new Sent(toServer, player, id, decoded));
        if (!handle) {
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(toServer ? player : null);
        in.handler.accept(decoded, () -> context);
    }
}
