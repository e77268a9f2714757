// Stand-in for the game's launcher: plays the game's part for the mod (start, events, actions, output).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.faboslav.structurify.common.Structurify;
import com.mojang.brigadier.CommandDispatcher;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;

public final class StandInGame {
    static {
        // slf4j-simple reads this when the first logger is made, so the log joins the game's output.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
    }

    private static MinecraftServer server;
    private static Path runDir = Path.of("run");
    private static CommandDispatcher<CommandSourceStack> clientCommands;
    /** Work for the game thread that runs after the action or tick now running (packets arriving, their work). */
    private static final ArrayDeque<Runnable> queuedWork = new ArrayDeque<>();

    private StandInGame() {
    }

    /** Prints one line that the player would see (chat, replies, screen changes, the log). */
    public static void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** The running server; null before the start and after the stop. */
    public static MinecraftServer server() {
        return server;
    }

    /** The one player "Dev" (the server's player list); null while logged out. */
    public static ServerPlayer player() {
        if (server == null) {
            return null;
        }
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        return players.isEmpty() ? null : players.get(0);
    }

    /**
     * Queues work for the one game thread: it runs after the action line (or the tick) now running, in the order
     * queued, together with the work it queues in turn.
     */
    public static void later(Runnable work) {
        queuedWork.add(work);
    }

    private static void runQueuedWork() {
        Runnable work;
        while ((work = queuedWork.poll()) != null) {
            work.run();
        }
    }

    /** The run folder (config and world live under it). */
    public static Path runDir() {
        return runDir;
    }

    /** args: mod class, then other mod ids present (ftbquests, structurify), and --run <dir>. Actions from stdin. */
    public static void main(String[] args) throws Exception {
        run(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        System.exit(0);
    }

    /** Starts the game with the mod, runs the action lines until `stop` or the end of the input. */
    public static void run(String[] args, BufferedReader actions) throws Exception {
        String modClassName = args[0];
        Set<String> otherMods = new LinkedHashSet<>();
        runDir = Path.of("run");
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--run")) {
                runDir = Path.of(args[++i]);
            } else {
                otherMods.add(args[i]);
            }
        }
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        String tomlId = modIdFromToml(modClass);
        if (mod == null || !mod.value().equals(tomlId)) {
            throw new IllegalStateException("@Mod value " + (mod == null ? "(none)" : mod.value())
                    + " does not match modId " + tomlId + " in META-INF/mods.toml");
        }
        otherMods.add(tomlId);
        otherMods.addAll(List.of("forge", "minecraft"));

        // A new game: fresh buses, channels, contexts and stand-in mod states.
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        NetworkRegistry.clearMessages();
        queuedWork.clear();
        ModList.set(otherMods);
        ModLoadingContext.begin();
        IEventBus modBus = FMLJavaModLoadingContext.begin().getModEventBus();
        ForgeGui.overlays().clear();
        BaseQuestFile.reset();
        Structurify.reset();
        FMLEnvironment.dist = Dist.CLIENT;
        FMLPaths.CONFIGDIR.set(runDir.resolve("config"));
        Files.createDirectories(FMLPaths.CONFIGDIR.get());

        server = WorldActions.createServer(runDir.resolve("world"));
        ScreenActions.startClient();
        modClass.getDeclaredConstructor().newInstance();

        List<KeyMapping> keyMappings = new ArrayList<>();
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterGuiOverlaysEvent(ForgeGui.overlays()));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        clientCommands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        WorldActions.login();
        runQueuedWork();

        String line;
        while (server != null && (line = actions.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                act(line);
                runQueuedWork();
            } catch (RuntimeException e) {
                print("[error] " + line + ": " + e);
                e.printStackTrace(System.out);
            }
        }
        if (server != null) {
            stop();
        }
    }

    private static void act(String line) {
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] words = line.split("\\s+");
        String verb = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (verb) {
            case "tick" -> {
                int n = args.length > 0 ? Integer.parseInt(args[0]) : 1;
                for (int i = 0; i < n && server != null; i++) {
                    tick();
                }
            }
            case "stop" -> stop();
            case "quest" -> {
                if (ModList.get().isLoaded("ftbquests")) BaseQuestFile.action(args);
                else print("[quest] error: FTB Quests is not present (start the game with ftbquests)");
            }
            case "structurify" -> Structurify.action(args);
            case "menu" -> {
                WorldActions.logout();
                ScreenActions.leaveWorld();
            }
            case "join" -> {
                WorldActions.login();
                ScreenActions.joinWorld();
            }
            case "config" -> config();
            default -> {
                if (!WorldActions.handle(verb, args) && !ScreenActions.handle(verb, args)) {
                    print("[error] unknown action: " + line);
                }
            }
        }
    }

    /** A chat command: the client's commands first, then the server's, as the player. */
    private static void command(String command) {
        ServerPlayer player = player();
        if (player == null) {
            print("[error] not in a world: /" + command);
            return;
        }
        String first = command.split(" ", 2)[0];
        // Which dispatcher runs the command depends only on whether its first word is a root
        // literal of the client commands. Either way it runs with the server player's command
        // source, whereas Forge runs client commands with a client-side source built from the
        // local player.
        CommandDispatcher<CommandSourceStack> dispatcher = clientCommands.getRoot().getChild(first) != null
                ? clientCommands : server.m_129892_().getDispatcher();
        Commands.perform(dispatcher, player.m_20203_(), command);
    }

    /**
     * Server and client ticks run one after the other on the calling thread, in the order server
     * START, the world tick, server END, client START, the client tick, client END, then the
     * queued work. In the game the server and the client tick on separate threads, each at its own
     * pace.
     */
    private static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        WorldActions.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        ScreenActions.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        runQueuedWork();
        ScreenActions.printParticles();
    }

    private static void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        WorldActions.stop();
        server = null;
    }

    /** The Config button of Forge's mod list: the mod's config screen, with the title screen as parent. */
    private static void config() {
        ConfigScreenHandler.ConfigScreenFactory factory =
                ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        if (factory == null) {
            print("[error] the mod has no config screen");
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Forge's mod list passes itself as the parent screen, so closing the config screen
        // returns to the mod list. Here a fresh title screen is the parent instead.
        mc.m_91152_(factory.screenFunction().apply(mc, new TitleScreen()));
    }

    private static String modIdFromToml(Class<?> modClass) throws IOException {
        try (InputStream in = modClass.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) {
                throw new IllegalStateException("META-INF/mods.toml is missing");
            }
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            int mods = toml.indexOf("[[mods]]");
            toml = mods < 0 ? toml : toml.substring(mods);
            // The modId is found by a line pattern, not a TOML parser. Only the first modId after
            // the first [[mods]] header is read, so a file declaring several mods matches only its
            // first. With no [[mods]] header the whole text is searched.
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            if (!m.find()) {
                throw new IllegalStateException("META-INF/mods.toml has no modId");
            }
            return m.group(1);
        }
    }
}
