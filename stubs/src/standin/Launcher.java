// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the launcher that does the host's part in starting the mod.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Boots the mod as the host would: reads META-INF/mods.toml, constructs the @Mod class, registers the
 * @Mod.EventBusSubscriber classes on their bus for this side, fires the registry events and the mod-bus
 * events, then runs a server with an overworld (a stone floor around the spawn) and one player.
 * {@link #main} ticks it and takes console commands from standard input; tests use {@link #boot} and drive
 * it by hand.
 */
public final class Launcher {
    private static Launcher booted;

    public final String modId;
    public final Object mod;
    public final Dist dist;
    public final IEventBus modBus;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    /** The client of this JVM when booted on the client side (else null); its window opens at its first tick. */
    public final GameClient client;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes =
            DefaultAttributes.SUPPLIERS;
    /** Feedback of the commands run through {@link #runCommand}, one line each. */
    public final List<String> feedback = new ArrayList<>();

    private Launcher(Dist dist) throws Exception {
        this.dist = dist;
        FMLEnvironment.dist = dist;
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) {
            throw new IllegalStateException("META-INF/mods.toml is not on the class path");
        }
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher id = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!id.find()) {
            throw new IllegalStateException("mods.toml names no modId");
        }
        modId = id.group(1);
        modBus = FMLJavaModLoadingContext.get().getModEventBus();

        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames(toml)) {
            Class<?> type = Class.forName(name, false, Launcher.class.getClassLoader());
            Mod modAnnotation = type.getAnnotation(Mod.class);
            if (modAnnotation != null && modAnnotation.value().equals(modId)) {
                modClass = type;
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && Arrays.asList(subscriber.value()).contains(dist)) {
                subscribers.add(type);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class for " + modId);
        }
        mod = modClass.getDeclaredConstructor().newInstance();
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber.Bus bus = type.getAnnotation(Mod.EventBusSubscriber.class).bus();
            (bus == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }

        List<CreativeModeTab> tabs = new ArrayList<>();
        modBus.addListener(EventPriority.LOWEST, false, RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(Registries.f_279569_)) {
                event.getForgeRegistry().getValues().forEach(tab -> tabs.add((CreativeModeTab) tab));
            }
        });
        RegisterEvent.postAll(modBus);
        modBus.post(new EntityAttributeCreationEvent(attributes));
        for (CreativeModeTab tab : tabs) {
            tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(null, true));
        }
        if (dist == Dist.CLIENT) {
            ClientBoot.registerRenderers(modBus);
        }

        // On the client the game's own server is the integrated (singleplayer) one.
        server = dist == Dist.CLIENT ? new IntegratedServer() : new MinecraftServer();
        level = server.m_129783_();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        player = new ServerPlayer(server, level, "Player");
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 2);
            }
        }
        player.m_6034_(0.5, 64.0, 0.5);
        server.m_6846_().addPlayer(player);
        level.m_7967_(player);
        SimpleChannel.setClientPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        client = dist == Dist.CLIENT ? new GameClient(this) : null;
    }

    /** Boots the mod once for this JVM (the mod's registries are static), on the given side. */
    public static synchronized Launcher boot(Dist dist) {
        if (booted == null) {
            try {
                booted = new Launcher(dist);
            } catch (Exception e) {
                throw new IllegalStateException("The mod failed to start", e);
            }
        } else if (booted.dist != dist) {
            throw new IllegalStateException("Already booted on " + booted.dist);
        }
        return booted;
    }

    /** Ticks the server, its level and the player {@code ticks} times. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** A source with operator rights at the player, whose feedback goes to {@link #feedback}. */
    public CommandSourceStack source() {
        return new CommandSourceStack((message, success) -> feedback.add(message.getString()), player.m_20182_(),
                new Vec2(0.0F, 0.0F), level, 4, player, server);
    }

    /** Runs one console command; the error message of a command that fails goes to the feedback too. */
    public int runCommand(String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source());
        } catch (CommandSyntaxException e) {
            feedback.add(e.getMessage());
            return 0;
        }
    }

    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile();
            for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                if (entry.getName().endsWith(".class") && !entry.getName().contains("-")) {
                    names.add(entry.getName().replace('/', '.').replaceAll("\\.class$", ""));
                }
            }
            return names;
        }
        Path root;
        try {
            root = Paths.get(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("-"))
                    .forEach(p -> names.add(root.relativize(p).toString().replace('/', '.').replace('\\', '.')
                            .replaceAll("\\.class$", "")));
        }
        return names;
    }

    /**
     * Starts the mod on the side named by {@code -Dstandin.dist} (DEDICATED_SERVER unless CLIENT), then ticks
     * the server at 20 ticks a second and runs each line of standard input as a command, printing its
     * feedback, until standard input ends.
     */
    public static void main(String[] args) throws Exception {
        Dist dist = Dist.valueOf(System.getProperty("standin.dist", "DEDICATED_SERVER"));
        Launcher game = boot(dist);
        System.out.println("Server started with an overworld and player " + game.player.m_7755_().getString()
                + "; type commands (without /), end input to stop.");
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException ignored) {
                // End of input all the same.
            }
            input.add("\0");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            if (game.client != null) {
                game.client.tick(1);
            } else {
                game.tick(1);
            }
            for (String line; (line = input.poll()) != null; ) {
                if (line.equals("\0")) {
                    System.out.println("Input ended; server stopped.");
                    System.exit(0);
                }
                if (line.isBlank()) {
                    continue;
                }
                game.feedback.clear();
                int result = game.runCommand(line.trim());
                game.feedback.forEach(System.out::println);
                if (game.feedback.isEmpty()) {
                    System.out.println("(" + line.trim() + " returned " + result + ")");
                }
            }
            long wait = next - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }
    }
}
