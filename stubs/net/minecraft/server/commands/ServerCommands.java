// Stand-in for the game's own server commands that the mod runs: function, tellraw, title, playsound, particle.
package net.minecraft.server.commands;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ServerCommands {
    private ServerCommands() {
    }

    /** One word up to the next space (selectors like @a and ids like minecraft:x included). */
    private static final ArgumentType<String> TOKEN = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        if (reader.getCursor() == start) throw new CommandSyntaxException("Expected a value", reader.getString(), start);
        return reader.getString().substring(start, reader.getCursor());
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, MinecraftServer server) {
        dispatcher.register(Commands.m_82127_("function").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(c -> function(c, server, StringArgumentType.getString(c, "name").trim()))));
        dispatcher.register(Commands.m_82127_("tellraw").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", TOKEN)
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(c -> {
                            // tellraw delivers only the flattened plain text, where vanilla keeps
                            // the component's colours, styles and click events.
                            Component text = Component.m_237113_(jsonText(StringArgumentType.getString(c, "message")));
                            List<ServerPlayer> targets = targets(c, server);
                            for (ServerPlayer p : targets) p.m_213846_(text);
                            return targets.size();
                        }))));
        dispatcher.register(Commands.m_82127_("title").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", TOKEN)
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(c -> {
                                    String kind = StringArgumentType.getString(c, "kind");
                                    String text = jsonText(StringArgumentType.getString(c, "message"));
                                    // Only title, subtitle and actionbar are accepted, and each
                                    // just prints a line; vanilla title also has clear, reset and
                                    // times, which take no message.
                                    String prefix = switch (kind) {
                                        case "title" -> "[title] ";
                                        case "subtitle" -> "[title] subtitle: ";
                                        case "actionbar" -> "[actionbar] ";
                                        default -> throw new CommandSyntaxException("Unknown title kind: " + kind);
                                    };
                                    List<ServerPlayer> targets = targets(c, server);
                                    for (ServerPlayer p : targets) standin.StandInGame.print(prefix + text);
                                    return targets.size();
                                })))));
        dispatcher.register(Commands.m_82127_("playsound").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("sound", TOKEN).executes(c -> playsound(c, server))
                        .then(Commands.m_82129_("rest", StringArgumentType.greedyString()).executes(c -> playsound(c, server)))));
        dispatcher.register(Commands.m_82127_("particle").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("name", TOKEN).executes(c -> particle(1))
                        .then(Commands.m_82129_("rest", StringArgumentType.greedyString()).executes(c -> {
                            // particle <name> <x y z> <dx dy dz> <speed> <count> ...: count 0 still shows one particle
                            String[] rest = StringArgumentType.getString(c, "rest").trim().split("\\s+");
                            int count = 1;
                            if (rest.length > 7) {
                                try {
                                    count = Math.max(1, Integer.parseInt(rest[7]));
                                } catch (NumberFormatException e) {
                                    throw new CommandSyntaxException("The count is not a whole number: " + rest[7]);
                                }
                            }
                            return particle(count);
                        }))));
    }

    /** The particles reach the client's level (counted there, printed at the next tick). */
    private static int particle(int count) {
        // Neither the particle name nor the position is checked, whereas vanilla rejects an
        // unknown particle type.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91073_ == null) return 0;
        for (int i = 0; i < count; i++) mc.countParticle();
        return count;
    }

    private static int playsound(CommandContext<CommandSourceStack> c, MinecraftServer server) {
        ResourceLocation id = ResourceLocation.m_135820_(StringArgumentType.getString(c, "sound"));
        // The sound prints once if anyone is online, and the targets, position, volume and pitch
        // in rest are ignored, unlike vanilla, which plays it only to the named targets.
        if (id == null || server.m_6846_().m_11314_().isEmpty()) return 0;
        standin.StandInGame.print("[sound] " + id);
        return 1;
    }

    /** The players named by @a, @p, @s or a player name. */
    private static List<ServerPlayer> targets(CommandContext<CommandSourceStack> c, MinecraftServer server) throws CommandSyntaxException {
        String t = StringArgumentType.getString(c, "targets");
        List<ServerPlayer> all = server.m_6846_().m_11314_();
        List<ServerPlayer> out = new ArrayList<>();
        Entity self = c.getSource().m_81373_();
        // Only @a, @s, @p and exact player names are understood here, while vanilla selectors also
        // take @e, @r and arguments such as @a[distance=..5], which here match no name and end in
        // "No player matches".
        switch (t) {
            case "@a" -> out.addAll(all);
            case "@s" -> {
                if (self instanceof ServerPlayer p) out.add(p);
            }
            case "@p" -> {
                ServerPlayer best = null;
                double bestD = Double.MAX_VALUE;
                var pos = c.getSource().m_81371_();
                for (ServerPlayer p : all) {
                    double d = p.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    if (d < bestD) { best = p; bestD = d; }
                }
                if (best != null) out.add(best);
            }
            default -> {
                for (ServerPlayer p : all) if (p.m_36316_().getName().equals(t)) out.add(p);
            }
        }
        if (out.isEmpty()) throw new CommandSyntaxException("No player matches " + t);
        return out;
    }

    /** The plain text of a JSON text component (a string, {"text":...,"extra":[...]} or an array). */
    private static String jsonText(String json) {
        try {
            return text(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return json;
        }
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) sb.append(text(x));
            return sb.toString();
        }
        var o = e.getAsJsonObject();
        if (o.has("text")) sb.append(o.get("text").getAsString());
        else if (o.has("translate")) sb.append(o.get("translate").getAsString());
        if (o.has("extra")) sb.append(text(o.get("extra")));
        return sb.toString();
    }

    /** Runs the lines of <world>/datapacks/<pack>/data/<ns>/functions/<path>.mcfunction as the source. */
    private static int function(CommandContext<CommandSourceStack> c, MinecraftServer server, String name) throws CommandSyntaxException {
        // The file is read on each call, so edits apply without a reload; vanilla runs functions
        // loaded at reload and also accepts #tags and zipped packs, which this lookup cannot find.
        ResourceLocation id = ResourceLocation.m_135820_(name);
        Path file = id == null ? null : findFunction(server.worldDir().resolve("datapacks"), id);
        if (file == null) throw new CommandSyntaxException("There is no function " + name);
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            throw new CommandSyntaxException("There is no function " + name);
        }
        CommandSourceStack source = c.getSource();
        int count = 0;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            server.m_129892_().m_230957_(source, line);
            count++;
        }
        int n = count;
        source.m_288197_(() -> Component.m_237113_("Function " + id + ": " + n + " lines run"), false);
        return count;
    }

    private static Path findFunction(Path datapacks, ResourceLocation id) {
        if (!Files.isDirectory(datapacks)) return null;
        try (DirectoryStream<Path> packs = Files.newDirectoryStream(datapacks)) {
            for (Path pack : packs) {
                Path f = pack.resolve("data").resolve(id.m_135827_()).resolve("functions").resolve(id.m_135815_() + ".mcfunction");
                if (Files.isRegularFile(f)) return f;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
