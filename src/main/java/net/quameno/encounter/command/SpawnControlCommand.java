/*
 * Registers an operator command tree under two root names that reports on and adjusts the
 * encounter system. The reload, status and test subcommands work through the static SpawnSettings,
 * SpawnConfig, SpawnerConfig, LootConfig and SpawnEvaluator classes. The phase and variable
 * subcommands go through the per-server GameplayEngine and pass it a RuleContext built from the
 * command source, and the area subcommands read names from that engine. Area create and delete
 * edit the list inside the current GameplayConfig snapshot in place and then save it, while
 * deny-target puts a new deny rule at the front of the SpawnConfig rule list. Replies go through
 * say with the feedback flag false; only the reload confirmation passes true.
 */
package net.quameno.encounter.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quameno.encounter.config.LootConfig;
import net.quameno.encounter.config.RuleBase;
import net.quameno.encounter.config.SpawnConfig;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnSettings;
import net.quameno.encounter.config.SpawnerConfig;
import net.quameno.encounter.engine.SpawnEvaluator;
import net.quameno.encounter.gameplay.ActionSpec;
import net.quameno.encounter.gameplay.AreaDefinition;
import net.quameno.encounter.gameplay.GameplayConfig;
import net.quameno.encounter.gameplay.GameplayEngine;
import net.quameno.encounter.gameplay.GameplayState;
import net.quameno.encounter.gameplay.RuleContext;
import net.quameno.encounter.gameplay.TriggerType;
import net.quameno.encounter.spatial.StructureDetector;

/**
 * Holds only static members, and the private constructor below stops anyone from creating an
 * instance.
 */
public final class SpawnControlCommand {
    private SpawnControlCommand() {
    }

    /**
     * Calls build twice, so each root name gets its own full copy of the subcommand tree and "ed"
     * works as a complete alias of "entitydirector".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build("entitydirector"));
        dispatcher.register(build("ed"));
    }

    /**
     * The requires predicate sits on the root, so the level-2 check guards every subcommand under
     * it. Both "deny-target" and "denytarget" run the same handler. The mob suggestions for test
     * come from the keys of the same registry that executeDenyTarget uses to look up a mob's id.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String name) {
        return Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("reload")
                        .executes(SpawnControlCommand::executeReload))
                .then(Commands.m_82127_("status")
                        .executes(SpawnControlCommand::executeStatus))
                .then(phaseCommands())
                .then(areaCommands())
                .then(variableCommands())
                .then(Commands.m_82127_("density")
                        .executes(SpawnControlCommand::executeDensity))
                .then(Commands.m_82127_("deny-target")
                        .executes(SpawnControlCommand::executeDenyTarget))
                .then(Commands.m_82127_("denytarget")
                        .executes(SpawnControlCommand::executeDenyTarget))
                .then(Commands.m_82127_("test")
                        .then(Commands.m_82129_("mob", ResourceLocationArgument.m_106984_())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82926_(BuiltInRegistries.f_256780_.m_6566_(), builder))
                                .executes(SpawnControlCommand::executeTest)));
    }

    /**
     * A bare "phase" prints the active phase. The names offered for "set" are read from the engine
     * each time suggestions are requested, so they follow the engine's current phase list.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> phaseCommands() {
        return Commands.m_82127_("phase")
                .executes(SpawnControlCommand::executePhaseCurrent)
                .then(Commands.m_82127_("list").executes(SpawnControlCommand::executePhaseList))
                .then(Commands.m_82127_("clear").executes(SpawnControlCommand::executePhaseClear))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(GameplayEngine.get(ctx.getSource().m_81377_()).phases(), builder))
                                .executes(SpawnControlCommand::executePhaseSet)));
    }

    /**
     * A bare "area" does the same as "area list". The names suggested for delete come from the
     * engine's area definitions.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> areaCommands() {
        return Commands.m_82127_("area")
                .executes(SpawnControlCommand::executeAreaList)
                .then(Commands.m_82127_("list").executes(SpawnControlCommand::executeAreaList))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).executes(SpawnControlCommand::executeAreaCreate)))
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                                        GameplayEngine.get(ctx.getSource().m_81377_()).areaDefinitions().stream().map(area -> area.name).toList(), builder))
                                .executes(SpawnControlCommand::executeAreaDelete)));
    }

    /**
     * The value argument uses greedyString, so it takes the rest of the input, spaces included,
     * and has to stay the last argument in its branch.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> variableCommands() {
        return Commands.m_82127_("variable")
                .executes(SpawnControlCommand::executeVariableList)
                .then(Commands.m_82127_("list").executes(SpawnControlCommand::executeVariableList))
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(SpawnControlCommand::suggestVariables).executes(SpawnControlCommand::executeVariableReset)))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(SpawnControlCommand::suggestVariables)
                                .then(Commands.m_82129_("value", StringArgumentType.greedyString()).executes(SpawnControlCommand::executeVariableSet))));
    }

    /**
     * The rule count is read after SpawnConfig.load, so the message reports the newly loaded list.
     * The memo counters are reset during the reload so later status hit rates only cover
     * evaluations made after it.
     */
    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        SpawnSettings.load();
        SpawnConfig.load();
        SpawnEvaluator.resetMemoStats();
        SpawnerConfig.load();
        LootConfig.load();
        GameplayEngine.get(ctx.getSource().m_81377_()).reload();
        int count = SpawnConfig.getRules().size();
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.encounterdirector.reloaded", new Object[]{count}).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Prints a multi-line report; optional lines such as impossible-rule warnings, despawn rules
     * and loot statistics appear only when their counts are above zero.
     */
    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        SpawnConfig.IndexStats st = SpawnConfig.stats();
        // The branch below treats a negative value as an unreadable file.
        int onDisk = SpawnConfig.countOnDisk();

        say(source, Component.m_237115_("command.encounterdirector.status.header").m_130940_(ChatFormatting.GOLD));
        say(source, Component.m_237110_("command.encounterdirector.status.rules", new Object[]{st.rules(), st.enabled()}));
        say(source, Component.m_237110_("command.encounterdirector.status.index",
                new Object[]{st.exactMobs(), st.wildcardNamespaces(), st.anyMobRules(), st.cachedMobs()}));

        // Three outcomes: a negative count means the file could not be read, a different count
        // warns with both numbers (for example 12 on disk against 10 loaded), and an equal count
        // is reported in green.
        if (onDisk < 0) {
            say(source, Component.m_237115_("command.encounterdirector.status.file_unreadable")
                    .m_130940_(ChatFormatting.RED));
        } else if (onDisk != st.rules()) {
            say(source, Component.m_237110_("command.encounterdirector.status.file_differs",
                    new Object[]{onDisk, st.rules()}).m_130940_(ChatFormatting.YELLOW));
        } else {
            say(source, Component.m_237110_("command.encounterdirector.status.file_ok", new Object[]{onDisk})
                    .m_130940_(ChatFormatting.GREEN));
        }

        if (st.impossible() > 0) {
            say(source, Component.m_237110_("command.encounterdirector.status.impossible", new Object[]{st.impossible()})
                    .m_130940_(ChatFormatting.RED));
        }

        // Counts enabled rules whose action does not decide spawning; rules with a null action are
        // skipped.
        int despawnRules = 0;
        for (SpawnRule r : SpawnConfig.getRules()) {
            if (r.enabled && r.action != null && !r.action.decidesSpawning()) {
                despawnRules++;
            }
        }
        if (despawnRules > 0) {
            say(source, Component.m_237110_("command.encounterdirector.status.despawn", new Object[]{despawnRules}));
        }
        say(source, Component.m_237110_("command.encounterdirector.status.default_types",
                new Object[]{SpawnSettings.describe()}));

        SpawnerConfig.Stats sp = SpawnerConfig.stats();
        say(source, Component.m_237110_("command.encounterdirector.status.spawners",
                new Object[]{sp.rules(), sp.active(), sp.dimensions()}));
        if (sp.impossible() > 0) {
            say(source, Component.m_237110_("command.encounterdirector.status.spawners_impossible",
                    new Object[]{sp.impossible()}).m_130940_(ChatFormatting.RED));
        }

        // Hit rate uses integer division: 30 hits and 10 evaluations give total 40 and 30*100/40 =
        // 75 percent. When the total is zero, 0 is shown, which avoids dividing by zero.
        long hits = SpawnEvaluator.memoHits();
        long ran = SpawnEvaluator.memoEvaluations();
        long total = hits + ran;
        // The line turns green only when hits make up at least half of the total: 30*2 = 60 is at
        // least 40. A total of zero stays gray.
        say(source, Component.m_237110_("command.encounterdirector.status.memo",
                        new Object[]{hits, total, total == 0 ? 0L : hits * 100 / total})
                .m_130940_(total > 0 && hits * 2 >= total ? ChatFormatting.GREEN : ChatFormatting.GRAY));

        LootConfig.Stats lt = LootConfig.stats();
        // Loot lines are printed only when at least one loot rule exists.
        if (lt.rules() > 0) {
            say(source, Component.m_237110_("command.encounterdirector.status.loot",
                    new Object[]{lt.rules(), lt.active(), lt.mobs()}));
            if (lt.impossible() > 0) {
                say(source, Component.m_237110_("command.encounterdirector.status.loot_impossible",
                                new Object[]{lt.impossible()})
                        .m_130940_(ChatFormatting.RED));
            }
        }
        say(source, Component.m_237115_("command.encounterdirector.status.hooks").m_130940_(ChatFormatting.GRAY));
        GameplayEngine gameplay = GameplayEngine.get(source.m_81377_());
        GameplayEngine.Stats gs = gameplay.stats();
        // Unlike the lines above, this one is literal untranslated text.
        say(source, Component.m_237113_("Gameplay: phase=" + gameplay.activePhase() + ", generation=" + gs.generation() + ", dispatches=" + gs.dispatches() + ", evaluated=" + gs.evaluatedRules() + ", executed=" + gs.executedRules()).m_130940_(ChatFormatting.GRAY));
        return 1;
    }

    /**
     * Every phase and variable command builds its context with the PHASE_CHANGED trigger,
     * whichever command it is. The position is the block that contains the source position. The
     * player is used as both player and entity, so both are null for sources without a player.
     */
    private static RuleContext commandContext(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_230896_();
        } catch (Exception ignored) {
            // Sources without a player (console, command blocks) run with no player
            player = null;
        }
        return RuleContext.builder(TriggerType.PHASE_CHANGED, source.m_81372_(), BlockPos.m_274446_(source.m_81371_()))
                .player(player).entity(player).build();
    }

    /**
     * A blank active phase is shown as "(none)".
     */
    private static int executePhaseCurrent(CommandContext<CommandSourceStack> ctx) {
        GameplayEngine engine = GameplayEngine.get(ctx.getSource().m_81377_());
        say(ctx.getSource(), Component.m_237113_("[Entity Director] Active phase: " + (engine.activePhase().isBlank() ? "(none)" : engine.activePhase())).m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int executePhaseList(CommandContext<CommandSourceStack> ctx) {
        GameplayEngine engine = GameplayEngine.get(ctx.getSource().m_81377_());
        say(ctx.getSource(), Component.m_237113_("[Entity Director] Phases: " + String.join(", ", engine.phases())));
        return 1;
    }

    /**
     * setPhase returning false is reported as an unknown phase, and the command returns 0 so the
     * dispatcher counts it as a failure.
     */
    private static int executePhaseSet(CommandContext<CommandSourceStack> ctx) {
        GameplayEngine engine = GameplayEngine.get(ctx.getSource().m_81377_());
        String name = StringArgumentType.getString(ctx, "name");
        if (!engine.setPhase(name, commandContext(ctx.getSource()))) {
            say(ctx.getSource(), Component.m_237113_("[Entity Director] Unknown phase: " + name).m_130940_(ChatFormatting.RED));
            return 0;
        }
        say(ctx.getSource(), Component.m_237113_("[Entity Director] Active phase set to " + name).m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * The phase is read again after clearPhase, so the message shows whatever phase the engine
     * holds after the reset, or "(none)" when it is blank.
     */
    private static int executePhaseClear(CommandContext<CommandSourceStack> ctx) {
        GameplayEngine engine = GameplayEngine.get(ctx.getSource().m_81377_());
        engine.clearPhase(commandContext(ctx.getSource()));
        say(ctx.getSource(), Component.m_237113_("[Entity Director] Active phase reset to " + (engine.activePhase().isBlank() ? "(none)" : engine.activePhase())).m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Prints the number of areas and their names joined with commas; with no areas the list part
     * is empty.
     */
    private static int executeAreaList(CommandContext<CommandSourceStack> ctx) {
        Collection<AreaDefinition> areas = GameplayEngine.get(ctx.getSource().m_81377_()).areaDefinitions();
        say(ctx.getSource(), Component.m_237113_("[Entity Director] Areas (" + areas.size() + "): " + String.join(", ", areas.stream().map(area -> area.name).toList())));
        return 1;
    }

    /**
     * The name is checked against the saved config snapshot, not the engine, and the match ignores
     * case, so "Spawn" blocks creating "spawn".
     */
    private static int executeAreaCreate(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        GameplayConfig.Snapshot snapshot = GameplayConfig.get();
        if (snapshot.areas().areas.stream().anyMatch(area -> area.name.equalsIgnoreCase(name))) {
            say(ctx.getSource(), Component.m_237113_("[Entity Director] Area already exists: " + name).m_130940_(ChatFormatting.RED));
            return 0;
        }
        // The new area covers one block: min and max are both the source block on each axis. For
        // example, a source at 10, 64, -5 gives min = max = (10, 64, -5).
        BlockPos p = BlockPos.m_274446_(ctx.getSource().m_81371_());
        AreaDefinition area = new AreaDefinition();
        area.name = name;
        // The dimension is stored as the level's key id in text form.
        area.dimension = ctx.getSource().m_81372_().m_46472_().m_135782_().toString();
        area.minX = area.maxX = p.m_123341_();
        area.minY = area.maxY = p.m_123342_();
        area.minZ = area.maxZ = p.m_123343_();
        // The snapshot's own list is changed directly and then written out; nothing is saved if
        // the name already exists.
        snapshot.areas().areas.add(area);
        GameplayConfig.saveCurrent();
        say(ctx.getSource(), Component.m_237113_("[Entity Director] Created one-block area " + name + " at " + p.m_123344_() + ". Expand it in the Area Manager.").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    private static int executeAreaDelete(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        GameplayConfig.Snapshot snapshot = GameplayConfig.get();
        // removeIf deletes every area whose name matches without regard to case, so more than one
        // area can go at once. The config is saved only when at least one area was removed.
        boolean removed = snapshot.areas().areas.removeIf(area -> area.name.equalsIgnoreCase(name));
        if (!removed) {
            say(ctx.getSource(), Component.m_237113_("[Entity Director] Unknown area: " + name).m_130940_(ChatFormatting.RED));
            return 0;
        }
        GameplayConfig.saveCurrent();
        say(ctx.getSource(), Component.m_237113_("[Entity Director] Deleted area " + name).m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Offers the names currently in the engine's variable map.
     */
    private static CompletableFuture<Suggestions> suggestVariables(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.m_82970_(GameplayEngine.get(ctx.getSource().m_81377_()).variables().keySet(), builder);
    }

    private static int executeVariableList(CommandContext<CommandSourceStack> ctx) {
        Map<String, GameplayState.Value> variables = GameplayEngine.get(ctx.getSource().m_81377_()).variables();
        say(ctx.getSource(), Component.m_237113_("[Entity Director] Variables (" + variables.size() + ")"));
        // Prints one line per variable with its value and its type name in lower case.
        variables.forEach((name, value) -> say(ctx.getSource(), Component.m_237113_("  " + name + " = " + value.value + " (" + value.type.name().toLowerCase(Locale.ROOT) + ")")));
        return 1;
    }

    private static int executeVariableSet(CommandContext<CommandSourceStack> ctx) {
        GameplayEngine engine = GameplayEngine.get(ctx.getSource().m_81377_());
        String name = StringArgumentType.getString(ctx, "name");
        String value = StringArgumentType.getString(ctx, "value");
        // The raw text is passed with the SET operation, and the engine decides whether it is
        // valid. A false result covers both a bad value and an unknown name, so the error message
        // names both cases.
        boolean ok = engine.modifyVariable(name, ActionSpec.VariableOperation.SET, value, commandContext(ctx.getSource()));
        // On success the value is read back from the engine after the change, so the message shows
        // what the engine stores rather than the typed text.
        say(ctx.getSource(), Component.m_237113_(ok ? "[Entity Director] " + name + " = " + engine.variable(name).value : "[Entity Director] Invalid value or unknown variable: " + name)
                .m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
        return ok ? 1 : 0;
    }

    private static int executeVariableReset(CommandContext<CommandSourceStack> ctx) {
        GameplayEngine engine = GameplayEngine.get(ctx.getSource().m_81377_());
        String name = StringArgumentType.getString(ctx, "name");
        // A false result from resetVariable is reported as an unknown variable and makes the
        // command return 0.
        boolean ok = engine.resetVariable(name, commandContext(ctx.getSource()));
        say(ctx.getSource(), Component.m_237113_(ok ? "[Entity Director] Reset " + name : "[Entity Director] Unknown variable: " + name)
                .m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
        return ok ? 1 : 0;
    }
    /**
     * Counts mobs in the 5x5 block of chunks centred on the source's chunk and prints one row of
     * cells per message.
     */
    private static int executeDensity(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        BlockPos playerPos = BlockPos.m_274446_(source.m_81371_());
        // Shifting right by 4 gives the chunk coordinate and rounds toward negative infinity: x =
        // 33 gives chunk 2, and x = -1 gives chunk -1.
        int playerCx = playerPos.m_123341_() >> 4;
        int playerCz = playerPos.m_123343_() >> 4;
        int r = 2; // 5x5 grid (radius 2)

        say(source, Component.m_237113_("§6=== Entity Director Chunk Density (5x5) ==="));
        say(source, Component.m_237113_("§7(North: ▲ | Center [ * ] = Current Chunk)§r"));

        int totalMobs = 0;
        // Starting at -1 makes the first chunk scanned the peak even when it holds zero mobs. The
        // strict comparison below keeps the first chunk in scan order on a tie.
        int maxMobs = -1;
        int peakCx = playerCx;
        int peakCz = playerCz;
        int centerChunkMobs = 0;

        // Rows run from dz = -2 to 2, so the northern row prints first, and each row runs west to
        // east.
        for (int dz = -r; dz <= r; dz++) {
            StringBuilder row = new StringBuilder(" ");
            for (int dx = -r; dx <= r; dx++) {
                int cx = playerCx + dx;
                int cz = playerCz + dz;
                // Shifting left by 4 gives the chunk's lowest block coordinate: chunk 2 starts at
                // block 32, and the box spans to 48 and over the level's full height.
                int bx = cx << 4;
                int bz = cz << 4;

                AABB box = new AABB(bx, level.m_141937_(), bz, bx + 16, level.m_151558_(), bz + 16);
                // Count mobs in this chunk (Mob.class covers both hostile and passive mobs); a mob
                // whose box reaches into a neighbouring chunk counts only in the chunk of its position.
                List<Mob> mobsInChunk = level.m_45976_(Mob.class, box);
                // For example, a mob standing at x = 31.9 counts in chunk 1 even if its box
                // reaches past block 32.
                int count = (int) mobsInChunk.stream().filter(m -> m.m_20183_().m_123341_() >> 4 == cx
                        && m.m_20183_().m_123343_() >> 4 == cz).count();

                totalMobs += count;
                boolean isPlayerChunk = (dx == 0 && dz == 0);
                if (isPlayerChunk) {
                    centerChunkMobs = count;
                }

                if (count > maxMobs) {
                    maxMobs = count;
                    peakCx = cx;
                    peakCz = cz;
                }

                // 20 or more mobs are shown in red, 10 to 19 in yellow and fewer in green. %2d
                // pads to two places, so a count of 100 or more makes that cell wider.
                String color = count >= 20 ? "§c" : count >= 10 ? "§e" : "§a";
                String cell = String.format("%2d", count);
                // The player's chunk gets aqua brackets and an asterisk so it stands out in the
                // row.
                if (isPlayerChunk) {
                    row.append("§b[").append(color).append(cell).append("§b*]§r ");
                } else {
                    row.append("[").append(color).append(cell).append("§r] ");
                }
            }
            say(source, Component.m_237113_(row.toString()));
        }

        say(source, Component.m_237113_(String.format(
                "§7Total: §f%d mobs §7| Here: §b%d §7| Peak: §c%d mobs §7at Chunk [%d, %d]",
                totalMobs, centerChunkMobs, maxMobs, peakCx, peakCz)));

        return 1;
    }

    /**
     * Only a player entity can use this; console and non-player sources get an error and 0.
     */
    private static int executeDenyTarget(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            say(source, Component.m_237113_("§c[Entity Director] This command must be executed by a player."));
            return 0;
        }

        // The ray runs from the eye 32 blocks along the look vector.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f);
        Vec3 reach = eye.m_82549_(look.m_82490_(32.0));

        // Only entities near the path of the ray are tested: the player's box is stretched 32
        // blocks along the look vector and then grown by 2.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(32.0)).m_82400_(2.0);
        Entity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        // Only living mobs are tested. Each box is grown by 0.3 so a near miss still hits, and the
        // hit point closest to the eye wins. Squared distances are compared, which gives the same
        // order as real distances.
        for (Entity e : player.m_9236_().m_6249_(player, searchBox, ent -> ent instanceof Mob && ent.m_6084_())) {
            AABB bb = e.m_20191_().m_82400_(0.3);
            Optional<Vec3> hit = bb.m_82371_(eye, reach);
            if (hit.isPresent()) {
                double dist = eye.m_82557_(hit.get());
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = e;
                }
            }
        }

        // nearest can only hold a Mob, so this check is the same as checking for non-null.
        if (nearest instanceof Mob mob) {
            ResourceLocation rl = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            // An entity type with no registry id becomes an empty string and is refused before any
            // rule is made.
            String mobId = rl == null ? "" : rl.toString();
            if (mobId.isEmpty()) {
                say(source, Component.m_237113_("§c[Entity Director] Target entity has unknown ID."));
                return 0;
            }

            // Builds an enabled DENY rule at priority 100 for the whole mob id, with a fresh id
            // and a note naming the player who made it.
            SpawnRule rule = new SpawnRule();
            rule.id = RuleBase.newId();
            rule.mobId = mobId;
            rule.action = SpawnRule.Action.DENY;
            rule.priority = 100;
            rule.enabled = true;
            rule.note = "Denied via /ed deny-target by " + player.m_36316_().getName();

            // Builds a new list, puts the rule first and passes the whole list to setRules,
            // instead of editing the list returned by getRules.
            List<SpawnRule> rules = new ArrayList<>(SpawnConfig.getRules());
            rules.add(0, rule); // Insert at the top of the list
            SpawnConfig.setRules(rules);

            say(source, Component.m_237113_("§a[Entity Director] Blocked §e" + mobId + "§a from spawning! (Created rule #" + rule.id + ", Priority 100)"));
            return 1;
        } else {
            say(source, Component.m_237113_("§c[Entity Director] No mob found in crosshair within 32 blocks. Look directly at a mob to deny it."));
            return 0;
        }
    }

    /**
     * Runs the spawn evaluator as a NATURAL spawn of the given mob at the source block. The
     * structure and biome are read only to show them.
     */
    private static int executeTest(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        String mobId = ResourceLocationArgument.m_107011_(ctx, "mob").toString();

        SpawnEvaluator.EvaluationResult res = SpawnEvaluator.evaluate(level, mobId, pos, MobSpawnType.NATURAL);
        String structureId = StructureDetector.getStructureAt(level, pos);
        // A biome with no registry key is shown as "unknown".
        String biomeId = level.m_204166_(pos).m_203543_().map(key -> key.m_135782_().toString()).orElse("unknown");

        say(source, Component.m_237110_("command.encounterdirector.test.header", new Object[]{mobId}).m_130940_(ChatFormatting.GOLD));
        say(source, Component.m_237110_("command.encounterdirector.test.pos", new Object[]{pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), level.m_46472_().m_135782_().toString()}));
        say(source, Component.m_237110_("command.encounterdirector.test.biome", new Object[]{biomeId}));
        // An empty structure id is shown as the translated "none" text.
        say(source, Component.m_237110_("command.encounterdirector.test.structure", new Object[]{structureId.isEmpty() ? Component.m_237115_("command.encounterdirector.test.none") : Component.m_237113_(structureId)}));

        // A null deciding rule means no rule matched, and the spawn is reported as allowed by
        // default.
        SpawnRule r = res.decidingRule();
        if (r != null) {
            // A RATE rule shows its rate after the action name, for example "RATE 25%"; other
            // actions show only their name.
            String action = r.action.name() + (r.action == SpawnRule.Action.RATE ? " " + r.rate + "%" : "");
            say(source, Component.m_237110_("command.encounterdirector.test.rule", new Object[]{r.id, r.priority, action}));
            if (r.note != null && !r.note.isBlank()) {
                say(source, Component.m_237110_("command.encounterdirector.test.note", new Object[]{r.note}).m_130940_(ChatFormatting.GRAY));
            }
            // Red or green depends only on whether the evaluation cancelled the spawn, not on the
            // rule's action.
            say(source, res.cancelled()
                    ? Component.m_237115_("command.encounterdirector.test.cancelled").m_130940_(ChatFormatting.RED)
                    : Component.m_237115_("command.encounterdirector.test.allowed").m_130940_(ChatFormatting.GREEN));
        } else {
            say(source, Component.m_237115_("command.encounterdirector.test.norule").m_130940_(ChatFormatting.GRAY));
            say(source, Component.m_237115_("command.encounterdirector.test.allowed_default").m_130940_(ChatFormatting.GREEN));
        }
        return 1;
    }

    /**
     * Sends feedback to the source only, with the flag false; the reload confirmation is the only
     * message that passes true.
     */
    private static void say(CommandSourceStack source, Component message) {
        source.m_288197_(() -> message, false);
    }
}
