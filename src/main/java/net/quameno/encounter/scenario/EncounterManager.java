/*
 * Runs timed, multi-phase mob encounters on a Forge server and keeps them alive across restarts in
 * a SavedData Store. Each server gets one manager, created on the server thread by get. At the end
 * of each server tick the manager applies the mob deaths queued by the death handler, then
 * advances every run in rotating order under shared per-tick budgets for spawn attempts and path
 * requests. Runs start through start, through zone entry polled in triggers, or through
 * questCompleted. The join, leave and death handlers keep the owners, loaded and bars maps in step
 * with live entities, and the ticking flag stops listeners fired during a tick from calling start
 * or stop.
 */
package net.quameno.encounter.scenario;

import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quameno.encounter.gameplay.ActionSpec;
import net.quameno.encounter.gameplay.GameplayEngine;
import net.quameno.encounter.gameplay.RuleContext;
import net.quameno.encounter.gameplay.TriggerType;
import net.quameno.encounter.scenario.net.EncounterNetwork;

public final class EncounterManager {
    /**
     * Caps how many runs may be active at once in start, and how many saved rows Store.load reads.
     */
    public static final int MAX_RUNS = 16;
    /**
     * Caps the number of mob UUIDs tracked across all runs. It is checked in start, before each
     * spawn, and against the summed alive sets of restored runs.
     */
    public static final int MAX_TRACKED = 1024;
    /**
     * Spawn attempts shared by all runs in one tick; triggers also uses it as the number of
     * players it polls per call.
     */
    public static final int ATTEMPTS_PER_TICK = 8;
    /**
     * Path requests shared by all squad reconciles in one tick; it is also the step by which a
     * run's squadCursor advances.
     */
    public static final int PATHS_PER_TICK = 4;
    /**
     * Stored in each spawned mob's persistent data so that the started and join handlers can match
     * the mob to its run after a reload.
     */
    private static final String RUN_TAG = "entitydirector_run";
    /**
     * Holds the phase index the mob was spawned in; a mob whose phase no longer matches its run is
     * discarded when it is found or rejoins.
     */
    private static final String PHASE_TAG = "entitydirector_phase";
    /**
     * Boolean flag written by applyElite; reconcile shows a boss bar only for mobs where it is
     * true.
     */
    private static final String BOSS_TAG = "entitydirector_boss";
    /**
     * Identity-keyed, so each server object gets its own manager; stopped removes the entry so a
     * later server starts fresh.
     */
    private static final Map<MinecraftServer, EncounterManager> INSTANCES = new IdentityHashMap<>();

    private final MinecraftServer server;
    public final EncounterCatalog catalog = new EncounterCatalog();
    private final Store store;
    /**
     * Mob UUID to owning run. It is rebuilt from every restored run's alive set in the constructor
     * and is what the death and leave handlers consult.
     */
    private final Map<UUID, Run> owners = new HashMap<>();
    /**
     * Mobs currently present in a level, refreshed by join and reconcile and pruned by leave;
     * clearMobs discards only the mobs it finds here.
     */
    private final Map<UUID, Mob> loaded = new HashMap<>();
    /**
     * One boss bar per boss mob UUID; removeBar both drops the entry and clears the bar.
     */
    private final Map<UUID, ServerBossEvent> bars = new HashMap<>();
    /**
     * Zone ids each player stood in at their last poll, so a zone starts an encounter only on
     * entry and not on every poll.
     */
    private final Map<UUID, Set<String>> inside = new HashMap<>();
    /**
     * Deaths queued by the death handler and applied at the start of the next tick; keyed by mob
     * UUID, so a repeated event for one mob overwrites the earlier one.
     */
    private final Map<UUID, Death> deaths = new HashMap<>();
    /**
     * Abort reasons recorded by the leave handler, keyed by run id and consumed as the first step
     * of advance.
     */
    private final Map<UUID, String> failures = new HashMap<>();
    /**
     * roundRobin rotates which run goes first, playerCursor rotates which players triggers polls,
     * attempts and paths are this tick's remaining budgets, and zoneRevision is the last catalog
     * revision seen.
     */
    private int roundRobin, playerCursor, attempts, paths, zoneRevision;
    /**
     * ticks counts manager ticks and drives every periodic check; lastNanos and maxNanos hold tick
     * timing that status reports.
     */
    private long ticks, lastNanos, maxNanos;
    /**
     * True while run processing or lifecycle events are under way; start and stop refuse to run
     * while it is set.
     */
    private boolean ticking;
    /**
     * Message of a rejected catalog load, shown by status; it stays empty when the load succeeded.
     */
    public String loadError = "";

    /**
     * One active encounter, saved as a JSON row by Store; the transient fields are rebuilt by
     * compile after a restore.
     */
    public static final class Run {
        /**
         * A fresh random id per run; Store.load rejects any row whose id is missing.
         */
        public UUID id = UUID.randomUUID();
        /**
         * Private copy of the definition plus the catalog's groups, taken at start so that later
         * catalog reloads do not change a run in progress.
         */
        public EncounterDefinition.Pack snapshot;
        /**
         * The origin is x, y and z; phase is an index into the definition's phases; remaining is
         * the spawn budget left; failedAttempts counts rejections since the last successful spawn;
         * totalTicks is the age measured against timeoutTicks.
         */
        public int x, y, z, phase, phaseTicks, totalTicks, spawned, remaining, failedAttempts, kills, squadCursor;
        /**
         * Multiplier from EncounterLogic.scale that is applied to budgets, spawn caps and elite
         * health; a saved value must lie in 1 to 8.
         */
        public double scaling;
        public boolean spawningDone;
        /**
         * Players near the origin when the run started, at most 64, in the order they were found.
         */
        public Set<UUID> participants = new LinkedHashSet<>();
        /**
         * UUIDs of mobs this run spawned that have not yet been counted dead or cleared, whether
         * or not their chunk is loaded.
         */
        public Set<UUID> alive = new LinkedHashSet<>();
        transient List<EncounterLogic.Choice> choices;
        /**
         * Lowest entry cost among choices, or 1 when there are none, so the division in spawn
         * never uses zero.
         */
        transient int cheapest;
        /**
         * Tick count from which the next reconcile is allowed; it is zero after a restore, so a
         * restored run reconciles on its first advance.
         */
        transient long nextReconcile;

        EncounterDefinition definition() {
            // The snapshot always holds exactly one encounter; Store.load requires this.
            return snapshot.encounters.get(0);
        }

        EncounterDefinition.Phase wave() {
            return definition().phases.get(phase);
        }

        BlockPos origin() {
            return new BlockPos(x, y, z);
        }
    }

    /**
     * A queued death: the mob itself and whether its killer was a participant player.
     */
    private record Death(Mob mob, boolean credited) {
    }

    /**
     * Persisted run state, together with per-definition cooldowns and the ledger of
     * quest-triggered starts.
     */
    public static final class Store extends SavedData {
        /**
         * Insertion-ordered, so that tick rotation and status follow start order.
         */
        final Map<UUID, Run> runs = new LinkedHashMap<>();
        /**
         * Encounter id to the game time at which it may start again; the map holds at most 128
         * entries on load and is pruned in finish and triggers.
         */
        final Map<String, Long> cooldowns = new HashMap<>();
        /**
         * Keys of the form team:encounter:QUESTID for non-repeatable quest starts, so each team
         * starts each such encounter once.
         */
        final Set<String> questStarts = new HashSet<>();

        static Store load(CompoundTag tag) {
            Store result = new Store();
            ListTag rows = tag.m_128437_("runs", 8);
            // Rows beyond MAX_RUNS are ignored, and each row is validated on its own so that one
            // corrupt row only drops that run.
            for (int i = 0; i < Math.min(rows.size(), MAX_RUNS); i++) {
                try {
                    Run r = EncounterCatalog.JSON.fromJson(rows.m_128778_(i), Run.class);
                    EncounterLogic.validate(r.snapshot);
                    EncounterLogic.require(r.snapshot.encounters.size() == 1 && r.id != null && r.alive != null && r.participants != null, "Invalid saved run");
                    EncounterLogic.range(r.phase, 0, r.definition().phases.size() - 1, "saved phase");
                    EncounterLogic.range(r.alive.size(), 0, 256, "saved entities");
                    EncounterLogic.range(r.participants.size(), 0, 64, "saved participants");
                    // Running total: if three accepted runs hold 256 alive each (768), a fourth
                    // with 256 reaches exactly 1024 and is kept, but any further run with live
                    // mobs is rejected.
                    EncounterLogic.require(result.runs.values().stream().mapToInt(run -> run.alive.size()).sum()
                            + r.alive.size() <= MAX_TRACKED, "Saved global entity limit exceeded");
                    EncounterLogic.range(r.scaling, 1, 8, "saved scaling");
                    EncounterLogic.range(r.phaseTicks, 0, 720_000, "saved phase ticks");
                    EncounterLogic.range(r.totalTicks, 0, 720_000, "saved total ticks");
                    EncounterLogic.range(r.remaining, 0, 80_000, "saved budget");
                    result.runs.put(r.id, r);
                } catch (RuntimeException e) {
                    LogUtils.getLogger().error("Rejected corrupt encounter runtime {}", i, e);
                }
            }
            CompoundTag cooldownTag = tag.m_128469_("cooldowns");
            for (String key : cooldownTag.m_128431_())
                if (result.cooldowns.size() < 128) result.cooldowns.put(key, cooldownTag.m_128454_(key));
            ListTag started = tag.m_128437_("quest_starts", 8);
            // Only the first 4096 ledger entries are read, matching the cap that questCompleted
            // enforces.
            for (int i = 0; i < Math.min(started.size(), 4096); i++) result.questStarts.add(started.m_128778_(i));
            return result;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag rows = new ListTag();
            for (Run r : runs.values()) rows.add(StringTag.m_129297_(EncounterCatalog.JSON.toJson(r)));
            tag.m_128365_("runs", rows);
            CompoundTag cooldownTag = new CompoundTag();
            cooldowns.forEach(cooldownTag::m_128356_);
            tag.m_128365_("cooldowns", cooldownTag);
            ListTag started = new ListTag();
            questStarts.forEach(key -> started.add(StringTag.m_129297_(key)));
            tag.m_128365_("quest_starts", started);
            return tag;
        }
    }

    /**
     * Loads or creates the Store, then the catalog. A catalog failure only sets loadError, because
     * restored runs carry their own snapshots. Each restored run is then checked against the
     * current registries and recompiled, and its mobs are put back into owners. A run that fails
     * the check is dropped, and its still-tagged mobs are later discarded by the started or join
     * handlers because their run id no longer resolves.
     */
    private EncounterManager(MinecraftServer server) {
        this.server = server;
        this.store = server.m_129783_().m_8895_()
                .m_164861_(Store::load, Store::new, "entitydirector_encounters");
        try {
            catalog.load(server);
        } catch (Exception e) {
            loadError = e.getMessage();
            LogUtils.getLogger().error("Encounter catalog rejected; existing file retained", e);
        }
        for (Iterator<Run> iterator = store.runs.values().iterator(); iterator.hasNext(); ) {
            Run r = iterator.next();
            try {
                EncounterCatalog.validateRegistry(r.snapshot, server);
                compile(r);
                for (UUID id : r.alive) owners.put(id, r);
            } catch (IllegalArgumentException e) {
                iterator.remove();
                store.m_77762_();
                LogUtils.getLogger().error("Stopped restored encounter {} because its registry entries changed: {}",
                        r.definition().id, e.getMessage());
            }
        }
    }

    public static EncounterManager get(MinecraftServer server) {
        // The check's message shows that calls from any other thread are refused; computeIfAbsent
        // builds the manager on first use, and the tick handler does nothing for a server until
        // this has happened.
        if (!server.m_18695_()) throw new IllegalStateException("Encounter API must run on server thread");
        return INSTANCES.computeIfAbsent(server, EncounterManager::new);
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent e) {
        EncounterManager m = get(e.getServer());
        for (ServerLevel level : e.getServer().m_129785_()) {
            ArrayList<Mob> stale = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof Mob mob && mob.getPersistentData().m_128403_(RUN_TAG)) {
                    Run r = m.store.runs.get(mob.getPersistentData().m_128342_(RUN_TAG));
                    if (r != null && r.phase == mob.getPersistentData().m_128451_(PHASE_TAG)
                            && r.alive.contains(mob.m_20148_()) && m.level(r) == level)
                        m.loaded.put(mob.m_20148_(), mob);
                    else stale.add(mob);
                }
            }
            stale.forEach(EncounterManager::discardOwned);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Clears each boss bar and removes the manager so that no state outlives the server.
        EncounterManager m = INSTANCES.remove(e.getServer());
        if (m != null) m.bars.values().forEach(ServerBossEvent::m_7706_);
        EncounterNetwork.clear();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Runs once per server tick, at the END phase only.
        if (e.phase != TickEvent.Phase.END) return;
        EncounterManager manager = INSTANCES.get(e.getServer());
        if (manager != null) manager.tick();
    }

    public Collection<Run> runs() {
        // The view is read-only, but the Run objects inside it are the live, mutable ones.
        return Collections.unmodifiableCollection(store.runs.values());
    }

    private ServerLevel level(Run r) {
        // Returns null when the definition's dimension is not loaded; advance aborts the run in
        // that case.
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(r.definition().dimension)));
    }

    /**
     * Compares squared distance from the block centre of the origin with the squared playerRadius,
     * so no square root is needed; a radius of 16 admits squared distances up to 256.
     */
    private static boolean playerIn(ServerPlayer p, ServerLevel level, Run r) {
        return p != null && p.m_284548_() == level && p.m_6084_() && !p.m_5833_()
                && p.m_20275_(r.x + .5, r.y, r.z + .5)
                <= r.definition().playerRadius * r.definition().playerRadius;
    }

    private List<ServerPlayer> present(Run r) {
        // Keeps participant order and skips anyone who is offline, in another level, out of range
        // or failing the state checks.
        ArrayList<ServerPlayer> result = new ArrayList<>();
        ServerLevel level = level(r);
        for (UUID id : r.participants) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (playerIn(p, level, r)) result.add(p);
        }
        return result;
    }

    private boolean hasParticipant(Run r, ServerLevel level) {
        for (UUID id : r.participants)
            if (playerIn(server.m_6846_().m_11259_(id), level, r)) return true;
        return false;
    }

    /**
     * Rebuilds the transient spawn table for the current wave; it must be called after every phase
     * change and after every restore.
     */
    private static void compile(Run r) {
        r.choices = EncounterLogic.expand(r.wave().entries, r.snapshot.groups);
        r.cheapest = r.choices.stream().mapToInt(c -> c.entry().cost).min().orElse(1);
    }

    public UUID start(String id, ServerLevel level, BlockPos origin) {
        // Passes no actor, so a manual start skips the quest gate even when gateManualStart is
        // set.
        return start(id, level, origin, StartSource.MANUAL, null);
    }

    public enum StartSource {MANUAL, ZONE, QUEST, AUTOMATION}

    public UUID start(String id, ServerLevel level, BlockPos origin, StartSource source, ServerPlayer actor) {
        // Each check throws before any state changes; nothing is stored until every check,
        // including the participant check, has passed.
        EncounterLogic.require(!ticking, "Schedule encounter start on the next server task from lifecycle listeners");
        EncounterDefinition d = catalog.get(id);
        EncounterLogic.require(d != null && d.enabled, "Unknown or disabled encounter: " + id);
        EncounterLogic.require(d.dimension.equals(level.m_46472_().m_135782_().toString()),
                "Encounter belongs to " + d.dimension);
        EncounterDefinition.QuestLink link = d.ftbQuests;
        // The required quest is checked only for the source whose gate flag is set, and a manual
        // start is gated only when an actor is given.
        if (link.enabled && !link.requiredQuestId.isEmpty() && (
                (source == StartSource.ZONE && link.gateZoneTrigger)
                        || (source == StartSource.QUEST && link.gateQuestTrigger)
                        || (source == StartSource.MANUAL && link.gateManualStart && actor != null)
                        || (source == StartSource.AUTOMATION && link.gateAutomationStart)))
            EncounterLogic.require(QuestBridge.completed(actor, link.requiredQuestId),
                    "Required FTB quest not completed: " + link.requiredQuestId);
        EncounterLogic.require(store.runs.size() < MAX_RUNS && owners.size() < MAX_TRACKED, "Global encounter limit reached");
        // Only one run per definition id may be active at a time.
        EncounterLogic.require(store.runs.values().stream().noneMatch(r -> r.definition().id.equals(id)), "Encounter already active");
        EncounterLogic.require(store.cooldowns.getOrDefault(id, 0L) <= server.m_129783_().m_46467_(), "Encounter is on cooldown");
        // Shifting by 4 turns block coordinates into chunk coordinates for the loaded-chunk check.
        EncounterLogic.require(level.m_7232_(origin.m_123341_() >> 4, origin.m_123343_() >> 4), "Origin chunk is not loaded");
        EncounterLogic.require(!level.m_151570_(origin) && level.m_6857_().m_61937_(origin), "Origin outside world bounds");
        Run r = new Run();
        EncounterDefinition.Pack snapshot = new EncounterDefinition.Pack();
        snapshot.groups = catalog.pack().groups;
        snapshot.encounters = List.of(d);
        // The JSON round trip makes a deep copy, so later edits to the catalog's objects cannot
        // reach this run.
        r.snapshot = EncounterCatalog.JSON.fromJson(EncounterCatalog.JSON.toJson(snapshot), EncounterDefinition.Pack.class);
        r.x = origin.m_123341_();
        r.y = origin.m_123342_();
        r.z = origin.m_123343_();
        // Participants are fixed here: players in this level within the radius, taking the first
        // 64 found.
        for (ServerPlayer p : level.m_6907_())
            if (playerIn(p, level, r) && r.participants.size() < 64) r.participants.add(p.m_20148_());
        EncounterLogic.require(!r.participants.isEmpty(), "No eligible players near encounter origin");
        // Scaling depends on the participant count and the level's difficulty id.
        r.scaling = EncounterLogic.scale(d, r.participants.size(), level.m_46791_().m_19028_());
        store.runs.put(r.id, r);
        prepare(r);
        store.m_77762_();
        // ticking is raised while lifecycle events and actions run, so listeners that call start
        // or stop are refused, and its earlier value is restored afterwards.
        boolean wasTicking = ticking;
        ticking = true;
        try {
            // Events fire in this order: STARTED, then the onStart actions, then PHASE_STARTED for
            // the first phase.
            emit(r, EncounterLifecycleEvent.Kind.STARTED, "");
            actions(r, d.onStart);
            emit(r, EncounterLifecycleEvent.Kind.PHASE_STARTED, "");
        } finally {
            ticking = wasTicking;
        }
        return r.id;
    }

    /**
     * For each enabled definition whose start quest matches questId, this tries the team members
     * in order and stops after the first successful start. A member is skipped when dead or in the
     * wrong state, in another dimension, or outside the zone when startRequiresZone is set. A
     * failed start is logged and the next member is tried. A non-repeatable start goes into the
     * ledger only after it has succeeded.
     */
    public void questCompleted(String questId, UUID teamId, List<ServerPlayer> members) {
        for (EncounterDefinition d : catalog.all()) {
            EncounterDefinition.QuestLink link = d.ftbQuests;
            // Compared as numbers, so "A1" names the quest whose code is 00000000000000A1.
            if (!d.enabled || !link.enabled || link.startQuestId.isEmpty()
                    || Long.parseUnsignedLong(questId, 16) != Long.parseUnsignedLong(link.startQuestId, 16)) continue;
            String key = teamId + ":" + d.id + ":" + questId.toUpperCase(Locale.ROOT);
            if (!link.startRepeatable && store.questStarts.contains(key)) continue;
            // When the ledger is full the start is refused, because a non-repeatable start that
            // cannot be recorded could happen again.
            if (!link.startRepeatable && store.questStarts.size() >= 4096) {
                LogUtils.getLogger().error("FTB quest start ledger is full; encounter {} will not start untracked", d.id);
                continue;
            }
            for (ServerPlayer player : members) {
                if (!player.m_6084_() || player.m_5833_()) continue;
                if (!d.dimension.equals(player.m_284548_().m_46472_().m_135782_().toString())) continue;
                if (link.startRequiresZone && !d.zone.contains(player.m_20185_(), player.m_20186_(), player.m_20189_()))
                    continue;
                // The origin is the player's position or the zone's centre; for instance, with
                // minX 0 and maxX 10 the centre x is 5.0.
                BlockPos origin = link.startOrigin == EncounterDefinition.QuestLink.StartOrigin.PLAYER_POSITION
                        ? player.m_20183_()
                        : BlockPos.m_274561_((d.zone.minX + d.zone.maxX) / 2.0,
                        (d.zone.minY + d.zone.maxY) / 2.0, (d.zone.minZ + d.zone.maxZ) / 2.0);
                try {
                    start(d.id, player.m_284548_(), origin, StartSource.QUEST, player);
                    if (!link.startRepeatable) {
                        store.questStarts.add(key);
                        store.m_77762_();
                    }
                    break;
                } catch (IllegalArgumentException error) {
                    LogUtils.getLogger().warn("Quest {} could not start encounter {}: {}", questId, d.id, error.getMessage());
                }
            }
        }
    }

    private void prepare(Run r) {
        // Per-phase counters are reset, so kill objectives count only kills made in the current
        // phase.
        r.phaseTicks = 0;
        r.spawned = 0;
        r.kills = 0;
        r.failedAttempts = 0;
        r.spawningDone = false;
        r.squadCursor = 0;
        // The budget is floor(budget × scaling), capped at 80000; a budget of 100 with scaling 1.5
        // gives 150.
        r.remaining = Math.min(80_000, (int) Math.floor(r.wave().budget * r.scaling));
        compile(r);
    }

    public int stop(String id) {
        EncounterLogic.require(!ticking, "Schedule encounter stop on the next server task from lifecycle listeners");
        // Matches "all", a definition id or a run UUID string; the matches are collected first
        // because finish removes runs from store.runs.
        List<Run> selected = store.runs.values().stream()
                .filter(r -> id.equals("all") || r.definition().id.equals(id) || r.id.toString().equals(id))
                .toList();
        ticking = true;
        try {
            for (Run r : selected) finish(r, false, "stopped");
        } finally {
            ticking = false;
        }
        // Returns how many runs were stopped, which is zero when nothing matched.
        return selected.size();
    }

    private void tick() {
        ticks++;
        // With no runs and no zones there is nothing to poll, so the tick ends before any budget
        // or timing work.
        if (store.runs.isEmpty() && !catalog.hasZones()) return;
        attempts = ATTEMPTS_PER_TICK;
        paths = PATHS_PER_TICK;
        long start = System.nanoTime();
        // A changed catalog clears the zone memory, so every player's current zones count as newly
        // entered at the next poll.
        if (zoneRevision != catalog.revision()) {
            inside.clear();
            zoneRevision = catalog.revision();
        }
        // Zones are polled every 10 ticks, and this still happens when no run is active.
        if (ticks % 10 == 0 && catalog.hasZones()) triggers();
        if (store.runs.isEmpty()) {
            lastNanos = System.nanoTime() - start;
            maxNanos = Math.max(maxNanos, lastNanos);
            return;
        }
        ticking = true;
        try {
            // Deaths are applied here rather than in the event handler; an entry is skipped when
            // no run owns the mob or the mob is alive again.
            for (Death death : deaths.values()) {
                Mob mob = death.mob;
                Run r = owners.get(mob.m_20148_());
                if (r == null || mob.m_6084_()) continue;
                r.alive.remove(mob.m_20148_());
                owners.remove(mob.m_20148_());
                loaded.remove(mob.m_20148_());
                removeBar(mob.m_20148_());
                // Uses the wave current at tick time: with playerKillsOnly set, only deaths caused
                // by a participant player are counted.
                if (!r.wave().playerKillsOnly || death.credited) r.kills++;
                store.m_77762_();
            }
            deaths.clear();
            // Iterates over a copy so that finish can remove runs. The start index rotates: with
            // three runs and roundRobin 1 the order is 1, 2, 0, so each run in turn gets first use
            // of the shared spawn budget.
            ArrayList<Run> active = new ArrayList<>(store.runs.values());
            int n = active.size();
            for (int i = 0; i < n; i++) {
                Run r = active.get((i + roundRobin) % n);
                // Skips runs that ended earlier in this same loop.
                if (!store.runs.containsKey(r.id)) continue;
                try {
                    advance(r);
                } catch (RuntimeException e) {
                    LogUtils.getLogger().error("Encounter {} failed", r.definition().id, e);
                    finish(r, false, "runtime error: " + e.getClass().getSimpleName());
                }
            }
            roundRobin = n == 0 ? 0 : (roundRobin + 1) % n;
            store.m_77762_();
        } finally {
            ticking = false;
        }
        lastNanos = System.nanoTime() - start;
        maxNanos = Math.max(maxNanos, lastNanos);
    }

    private void advance(Run r) {
        // The order matters: a pending abort, then the timeout, then the level, then reconcile,
        // then the pause checks. totalTicks rises before the pause check, so a run keeps moving
        // toward timeout even when paused.
        String failure = failures.remove(r.id);
        if (failure != null) {
            finish(r, false, failure);
            return;
        }
        if (++r.totalTicks >= r.definition().timeoutTicks) {
            finish(r, false, "timeout");
            return;
        }
        ServerLevel level = level(r);
        if (level == null) {
            finish(r, false, "dimension unavailable");
            return;
        }
        // Reconciles at most once every 20 ticks; a squad wave also waits until this tick's path
        // budget is not used up.
        if (ticks >= r.nextReconcile && (r.wave().squad == EncounterDefinition.Squad.NONE || paths > 0)) {
            r.nextReconcile = ticks + 20;
            reconcile(r, level, present(r));
        }
        // With no participant in range or the origin chunk unloaded, the phase clock stops.
        if (!hasParticipant(r, level) || !level.m_7232_(r.x >> 4, r.z >> 4)) return;
        EncounterDefinition.Phase p = r.wave();
        // With warmupTicks 100, ticks 1 to 100 return here, and tick 101 is the first active tick,
        // with an elapsed time of 1.
        if (++r.phaseTicks <= p.warmupTicks) return;
        // Completion is checked both before and after spawning, so a phase can end on the same
        // tick as its last spawn.
        if (EncounterLogic.completed(p, r.spawningDone, r.spawned, r.alive.size(), r.kills, r.phaseTicks - p.warmupTicks)) {
            completePhase(r);
            return;
        }
        if (!r.spawningDone && attempts > 0 && owners.size() < MAX_TRACKED && r.alive.size() < r.definition().maxAlive)
            spawn(r, level);
        // 200 rejections in a row, with no success between them, abort the run.
        if (r.failedAttempts >= 200) {
            finish(r, false, "200 rejected spawn positions/policy checks");
            return;
        }
        // Example: killCount 20, 12 kills and 5 mobs alive give 17, which is below 20, so once
        // spawning is done the objective can no longer be met.
        if (p.objective == EncounterDefinition.Objective.KILL_COUNT
                && r.spawningDone && r.kills + r.alive.size() < p.killCount) {
            finish(r, false, "kill objective no longer reachable");
            return;
        }
        if (EncounterLogic.completed(p, r.spawningDone, r.spawned, r.alive.size(), r.kills,
                r.phaseTicks - p.warmupTicks)) completePhase(r);
    }

    private void completePhase(Run r) {
        // Leftover mobs are cleared before the completion event and actions fire.
        EncounterDefinition.Phase p = r.wave();
        clearMobs(r);
        emit(r, EncounterLifecycleEvent.Kind.PHASE_COMPLETED, "");
        actions(r, p.onComplete);
        int next = r.phase + 1;
        // The next phase is the following index by default; "$end" finishes the run; a named next
        // phase is searched only from the following index onward, so with phases a, b, c, a next
        // of "a" on b is not found and leads to c.
        if (p.next.equals("$end")) next = r.definition().phases.size();
        else if (!p.next.isEmpty()) for (int j = next; j < r.definition().phases.size(); j++)
            if (r.definition().phases.get(j).id.equals(p.next)) {
                next = j;
                break;
            }
        // Moving past the last phase counts as success.
        if (next >= r.definition().phases.size()) finish(r, true, "objectives complete");
        else {
            r.phase = next;
            prepare(r);
            emit(r, EncounterLifecycleEvent.Kind.PHASE_STARTED, "");
        }
    }

    /**
     * Makes one placement attempt per call. The attempt budget and the rejection counter are
     * charged before placement, so every early return counts as a rejection until a mob is
     * actually added.
     */
    private void spawn(Run r, ServerLevel level) {
        EncounterDefinition.Phase phase = r.wave();
        // The cap is floor(maxSpawns × scaling), at most 256; spawning is declared done once the
        // cap is reached or no entry fits the remaining budget.
        int cap = Math.min(256, (int) Math.floor(phase.maxSpawns * r.scaling));
        EncounterLogic.Choice choice = EncounterLogic.choose(r.choices, r.remaining, level.f_46441_::m_188500_);
        if (r.spawned >= cap || choice == null) {
            r.spawningDone = true;
            return;
        }
        attempts--;
        r.failedAttempts++;
        EncounterDefinition.Entry entry = choice.entry();
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(entry.mob));
        // The group size passed to offset is floor(budget × scaling ÷ cheapest), clamped to the
        // range 1 to cap: budget 100, scaling 1.5 and cheapest 10 give 15.
        int count = Math.min(cap, Math.max(1, (int) Math.floor(phase.budget * r.scaling / r.cheapest)));
        // The first attempt after a success uses the exact formation offset; retries add up to ±3
        // blocks of random jitter on each axis.
        double jitter = r.failedAttempts == 1 ? 0 : (level.f_46441_.m_188500_() - .5) * 6.0;
        EncounterLogic.Offset offset = EncounterLogic.offset(phase, r.spawned, count, jitter);
        int x = (int) Math.floor(r.x + .5 + offset.x());
        int z = (int) Math.floor(r.z + .5 + offset.z());
        // The target chunk and its eight neighbours must be loaded.
        if (!loadedHalo(level, x, z)) return;
        // Surface phases use the heightmap at the column; other phases use the origin's y.
        int y = phase.surface ? level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) : r.y;
        BlockPos pos = new BlockPos(x, y, z);
        if (level.m_151570_(pos) || !level.m_6857_().m_61937_(pos)) return;
        if (!SpawnPlacements.m_21752_(type).canSpawnAt(level, pos, type)) return;
        if (phase.obeyMobSpawnRules && !SpawnPlacements.m_217074_(type, level, MobSpawnType.NATURAL, pos, level.f_46441_))
            return;
        Entity entity = type.m_20615_(level);
        if (!(entity instanceof Mob mob)) {
            if (entity != null) entity.m_146870_();
            return;
        }
        // The mob is placed at the block centre with a random yaw.
        mob.m_7678_(x + .5, y, z + .5, level.f_46441_.m_188501_() * 360, 0);
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        if (mob.isSpawnCancelled() || mob.m_213877_() || !level.m_45786_(mob) || !mob.m_6914_(level)) {
            mob.m_146870_();
            return;
        }
        mob.m_21530_();
        // Tags are written, and alive and owners updated, before the mob is added, so that the
        // join handler fired by the add finds the mob already owned.
        mob.getPersistentData().m_128362_(RUN_TAG, r.id);
        mob.getPersistentData().m_128405_(PHASE_TAG, r.phase);
        applyElite(mob, entry.elite, r.scaling);
        r.alive.add(mob.m_20148_());
        owners.put(mob.m_20148_(), r);
        // If the add fails or the level holds another entity under this UUID, every tracking step
        // is undone and the mob is discarded.
        if (!level.m_8860_(mob) || mob.m_213877_() || level.m_8791_(mob.m_20148_()) != mob) {
            r.alive.remove(mob.m_20148_());
            owners.remove(mob.m_20148_());
            loaded.remove(mob.m_20148_());
            discardOwned(mob);
            return;
        }
        loaded.put(mob.m_20148_(), mob);
        // Budget is charged only for a mob that was actually added.
        r.remaining -= entry.cost;
        r.spawned++;
        r.failedAttempts = 0;
        // Probes with a fixed random value of 0.0 to find out whether any entry is still
        // affordable.
        if (r.spawned >= cap || EncounterLogic.choose(r.choices, r.remaining, () -> 0.0) == null) r.spawningDone = true;
    }

    /**
     * True only when the chunk holding x, z and all eight chunks around it are loaded.
     */
    private static boolean loadedHalo(ServerLevel level, int x, int z) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (!level.m_7232_((x >> 4) + dx, (z >> 4) + dz)) return false;
        return true;
    }

    private static void applyElite(Mob mob, EncounterDefinition.Elite elite, double scaling) {
        // Only health is multiplied by the run's scaling; damage and speed use the elite values as
        // given.
        multiplier(mob, Attributes.f_22276_, elite.health * scaling, "health");
        multiplier(mob, Attributes.f_22281_, elite.damage, "damage");
        multiplier(mob, Attributes.f_22279_, elite.speed, "speed");
        // Health is set to the new maximum so the mob starts at full health.
        mob.m_21153_(mob.m_21233_());
        if (!elite.name.isEmpty()) {
            mob.m_6593_(Component.m_237113_(elite.name));
            mob.m_20340_(true);
        }
        if (!elite.tag.isEmpty()) mob.m_20049_(elite.tag);
        mob.getPersistentData().m_128379_(BOSS_TAG, elite.bossBar);
        for (EncounterDefinition.Effect e : elite.effects) {
            // Effect ids missing from the registry are skipped.
            BuiltInRegistries.f_256974_.m_6612_(new ResourceLocation(e.id))
                    .ifPresent(effect -> mob.m_7292_(new MobEffectInstance(effect, e.ticks, e.amplifier)));
        }
    }

    private static void multiplier(Mob mob, Attribute attr, double scale, String name) {
        AttributeInstance instance = mob.m_21051_(attr);
        if (instance == null || scale == 1) return;
        // The modifier UUID is derived from the attribute label, so removing it before adding
        // means repeated calls replace the modifier instead of stacking it.
        UUID id = UUID.nameUUIDFromBytes(("encounterdirector:elite_" + name).getBytes(StandardCharsets.UTF_8));
        instance.m_22120_(id);
        // MULTIPLY_TOTAL with scale − 1: a scale of 2.0 adds 1.0 and so doubles the value; a scale
        // of exactly 1 adds no modifier.
        instance.m_22125_(new AttributeModifier(id, "entitydirector.elite_" + name,
                scale - 1, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Entities that cannot be found stay in alive, since they may be in unloaded chunks, but they
     * lose their loaded entry and boss bar. The leader is the first living member. Boss bars show
     * the health fraction, clamped to 0..1, and their viewers are synced to the present players.
     */
    private void reconcile(Run r, ServerLevel level, List<ServerPlayer> players) {
        Mob leader = null;
        ArrayList<Mob> members = new ArrayList<>();
        for (UUID id : r.alive) {
            Entity entity = level.m_8791_(id);
            if (!(entity instanceof Mob mob) || mob.m_213877_()) {
                loaded.remove(id);
                removeBar(id);
                continue;
            }
            loaded.put(id, mob);
            members.add(mob);
            if (leader == null && mob.m_6084_()) leader = mob;
            if (mob.getPersistentData().m_128471_(BOSS_TAG)) {
                ServerBossEvent bar = bars.computeIfAbsent(id, unused -> new ServerBossEvent(mob.m_5446_(),
                        BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS));
                bar.m_142711_(Math.max(0, Math.min(1, mob.m_21223_() / mob.m_21233_())));
                for (ServerPlayer old : new ArrayList<>(bar.m_8324_())) if (!players.contains(old)) bar.m_6539_(old);
                for (ServerPlayer p : players) bar.m_6543_(p);
            }
        }
        if (leader == null || players.isEmpty() || r.wave().squad == EncounterDefinition.Squad.NONE) return;
        // The squad's shared target is the leader's live target, or else the first live target
        // held by any member.
        LivingEntity target = leader.m_5448_();
        if (target == null || !target.m_6084_())
            for (Mob m : members)
                if (m.m_5448_() != null && m.m_5448_().m_6084_()) {
                    target = m.m_5448_();
                    break;
                }
        // Starts at squadCursor and stops when the path budget runs out; handing a target to a
        // member costs no path budget.
        for (int i = 0; i < members.size() && paths > 0; i++) {
            Mob m = members.get((i + r.squadCursor) % members.size());
            if (!m.m_6084_() || m.m_21525_() || m.m_5448_() != null) continue;
            // A member gets the shared target only when the m_6779_ check passes and it is within
            // 32 blocks (1024 squared).
            if (target != null && m.m_6779_(target) && m.m_20280_(target) <= 1024) {
                m.m_6710_(target);
                continue;
            }
            // New paths are issued only to members whose current navigation has finished.
            if (!m.m_21573_().m_26571_()) continue;
            Vec3 destination = leader.m_20182_();
            if (r.wave().squad == EncounterDefinition.Squad.PATROL && !r.wave().patrol.isEmpty()) {
                // Patrol points change every 100 phase ticks; with 3 points, phase tick 250
                // selects index 2.
                EncounterDefinition.Point point = r.wave().patrol.get((r.phaseTicks / 100) % r.wave().patrol.size());
                destination = new Vec3(r.x + point.x, r.y + point.y, r.z + point.z);
            } else if (m != leader && m.m_20280_(leader) >= 36) {
                // Too far from the leader: path back towards it.
            } else continue;
            // Destinations more than 32 blocks away, or in chunks without a loaded halo, are
            // skipped without spending budget.
            if (destination.m_82557_(m.m_20182_()) > 1024 || !loadedHalo(level,
                    (int) destination.f_82479_, (int) destination.f_82481_)) continue;
            paths--;
            m.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1);
        }
        // Advancing by PATHS_PER_TICK means the next reconcile starts with different members.
        r.squadCursor = members.isEmpty() ? 0
                : (r.squadCursor + PATHS_PER_TICK) % members.size();
    }

    private void clearMobs(Run r) {
        // Queued deaths are dropped too, so a cleared mob is never counted as a kill; unloaded
        // mobs are not in loaded, and their UUIDs leave alive, so join discards them later.
        for (UUID id : r.alive) {
            owners.remove(id);
            deaths.remove(id);
            Mob mob = loaded.remove(id);
            removeBar(id);
            if (mob != null && !mob.m_213877_()) discardOwned(mob);
        }
        r.alive.clear();
    }

    private static void discardOwned(Mob mob) {
        mob.m_20153_();
        mob.m_8127_();
        mob.m_146870_();
    }

    /**
     * Clears the bar after removing it, so the bar is not left on players' screens.
     */
    private void removeBar(UUID id) {
        ServerBossEvent bar = bars.remove(id);
        if (bar != null) bar.m_7706_();
    }

    private void finish(Run r, boolean success, String reason) {
        // The removal check makes finish take effect only once per run.
        if (store.runs.remove(r.id) == null) return;
        failures.remove(r.id);
        clearMobs(r);
        // Pruning at the cap removes only cooldowns for definitions the catalog no longer has, so
        // the map can stay at or above 128.
        if (store.cooldowns.size() >= 128)
            store.cooldowns.entrySet().removeIf(e -> catalog.get(e.getKey()) == null);
        // The cooldown ends cooldownTicks after the current game time, whether the run succeeded
        // or not.
        store.cooldowns.put(r.definition().id, server.m_129783_().m_46467_() + r.definition().cooldownTicks);
        store.m_77762_();
        emit(r, success ? EncounterLifecycleEvent.Kind.COMPLETED : EncounterLifecycleEvent.Kind.ABORTED, reason);
        if (success && r.definition().ftbQuests.enabled) {
            // The PRESENT policy credits only players currently in range; any other policy credits
            // every participant who is still online.
            List<ServerPlayer> credited = r.definition().ftbQuests.credit == EncounterDefinition.QuestLink.CreditPolicy.PRESENT
                    ? present(r)
                    : r.participants.stream().map(id -> server.m_6846_().m_11259_(id)).filter(Objects::nonNull).toList();
            QuestBridge.encounterCompleted(r.id, r.definition().ftbQuests, credited);
        }
        // Actions run after the mobs are cleared and the events are posted, and they reach only
        // participants who are still present.
        actions(r, success ? r.definition().onComplete : r.definition().onAbort);
        LogUtils.getLogger().info("Encounter {} {}: {}", r.definition().id, success ? "completed" : "aborted", reason);
    }

    private void emit(Run r, EncounterLifecycleEvent.Kind kind, String reason) {
        // Listener exceptions are logged rather than passed on, so one faulty listener cannot stop
        // a phase change or a finish.
        try {
            MinecraftForge.EVENT_BUS.post(new EncounterLifecycleEvent(kind, r.id, r.definition().id,
                    r.wave().id, reason, level(r), r.origin()));
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Encounter lifecycle listener failed", e);
        }
    }

    private void actions(Run r, EncounterDefinition.Actions a) {
        List<ServerPlayer> participants = present(r);
        for (ServerPlayer p : participants) {
            if (!a.message.isEmpty()) p.m_213846_(Component.m_237113_(a.message));
            if (a.experience > 0) p.m_6756_(a.experience);
            for (EncounterDefinition.Reward reward : a.rewards) {
                ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(reward.item)), reward.count);
                // A reward that does not fit in the inventory is dropped at the player instead.
                if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
            }
        }
        if (!a.function.isEmpty() && level(r) != null) {
            CommandSourceStack source = server.m_129893_().m_81327_(level(r))
                    .m_81348_(Vec3.m_82512_(r.origin())).m_81325_(2).m_81324_();
            // The function is queued as a TickTask for a later tick instead of running inside run
            // processing; its source is set at the centre of the origin block in the run's level.
            server.m_6937_(new TickTask(server.m_129921_() + 1, () ->
                    server.m_129892_().m_230957_(source, "function " + a.function)));
        }
        ServerLevel actionLevel = level(r);
        if (actionLevel != null && a.gameplayActions != null && !a.gameplayActions.isEmpty()) {
            // The first present player stands in as the rule context's player and entity; with no
            // one present the context has neither.
            ServerPlayer representative = participants.isEmpty() ? null : participants.get(0);
            RuleContext.Builder contextBuilder = RuleContext.builder(TriggerType.ENCOUNTER_EVENT, actionLevel,
                            r.origin())
                    .change(r.definition().id, "action", r.wave().id);
            if (representative != null) contextBuilder.player(representative).entity(representative);
            RuleContext context = contextBuilder.build();
            GameplayEngine gameplay = GameplayEngine.get(server);
            for (ActionSpec action : a.gameplayActions) {
                // Each gameplay action's failure is logged separately, so the remaining actions
                // still run.
                try {
                    action.execute(context, gameplay);
                } catch (RuntimeException exception) {
                    LogUtils.getLogger().error("Encounter gameplay action failed for {}", r.definition().id, exception);
                }
            }
        }
    }

    private void triggers() {
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        // With nobody online the zone memory is emptied, so everyone counts as newly entering on
        // their next poll.
        if (players.isEmpty()) {
            inside.clear();
            return;
        }
        // Every 200 ticks the poll drops memory for offline players and removes expired cooldowns.
        if (ticks % 200 == 0) {
            inside.keySet().removeIf(id -> server.m_6846_().m_11259_(id) == null);
            store.cooldowns.entrySet().removeIf(e -> e.getValue() <= server.m_129783_().m_46467_());
        }
        // Polls at most 8 players per call, continuing from playerCursor: with 20 players, one
        // call covers 0 to 7, the next 8 to 15, the next 16 to 19 and then 0 to 3.
        for (int i = 0; i < Math.min(EncounterManager.ATTEMPTS_PER_TICK, players.size()); i++) {
            ServerPlayer p = players.get(playerCursor++ % players.size());
            // Dead or excluded players lose their zone memory.
            if (!p.m_6084_() || p.m_5833_()) {
                inside.remove(p.m_20148_());
                continue;
            }
            Set<String> now = new HashSet<>();
            Set<String> old = inside.getOrDefault(p.m_20148_(), Set.of());
            for (EncounterDefinition d : catalog.at(p.m_9236_().m_46472_().m_135782_().toString(),
                    p.m_20183_().m_123341_() >> 4, p.m_20183_().m_123343_() >> 4)) {
                if (!d.zone.contains(p.m_20185_(), p.m_20186_(), p.m_20189_())) continue;
                now.add(d.id);
                if (old.contains(d.id)) continue;
                // Starts at the zone's centre in x and z and at the player's y. A refused start is
                // ignored, but the zone is still recorded as entered, so it does not retry until
                // the player leaves and comes back.
                try {
                    start(d.id, p.m_284548_(), BlockPos.m_274561_((d.zone.minX + d.zone.maxX) / 2.0,
                            p.m_20186_(), (d.zone.minZ + d.zone.maxZ) / 2.0), StartSource.ZONE, p);
                } catch (IllegalArgumentException ignored) {
                }
            }
            inside.put(p.m_20148_(), now);
        }
        playerCursor %= players.size();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent e) {
        if (!e.isCanceled() && e.getEntity() instanceof Mob mob
                && mob.m_9236_() instanceof ServerLevel level) {
            EncounterManager m = INSTANCES.get(level.m_7654_());
            if (m == null) return;
            Run r = m.owners.get(mob.m_20148_());
            if (r == null) return;
            // Credit goes only when m_7639_ of the damage source is a player in this run's
            // participants.
            boolean credited = e.getSource().m_7639_() instanceof ServerPlayer p
                    && r.participants.contains(p.m_20148_());
            m.deaths.put(mob.m_20148_(), new Death(mob, credited));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent e) {
        if (!(e.getEntity() instanceof Mob mob) || !(e.getLevel() instanceof ServerLevel level)
                || !mob.getPersistentData().m_128403_(RUN_TAG)) return;
        EncounterManager m = INSTANCES.get(level.m_7654_());
        if (m == null) return;
        Run r = m.store.runs.get(mob.getPersistentData().m_128342_(RUN_TAG));
        if (r == null || r.phase != mob.getPersistentData().m_128451_(PHASE_TAG)
                || !r.alive.contains(mob.m_20148_()) || m.level(r) != level) {
            e.setCanceled(true);
            discardOwned(mob);
            return;
        }
        m.loaded.put(mob.m_20148_(), mob);
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent e) {
        if (!(e.getEntity() instanceof Mob mob) || !(e.getLevel() instanceof ServerLevel level)) return;
        EncounterManager m = INSTANCES.get(level.m_7654_());
        if (m == null) return;
        Run r = m.owners.get(mob.m_20148_());
        m.loaded.remove(mob.m_20148_());
        m.removeBar(mob.m_20148_());
        if (r != null && mob.m_6084_() && mob.m_146911_() != Entity.RemovalReason.UNLOADED_TO_CHUNK)
            m.failures.put(r.id, "encounter mob removed without death");
    }

    public String status() {
        // Shows the run and tracking counts against their caps and the last and peak tick times in
        // milliseconds; each run is listed as WARMUP while phaseTicks is within warmup, then
        // SPAWNING or ACTIVE.
        StringBuilder builder = new StringBuilder("Encounters: " + store.runs.size() + "/" + MAX_RUNS
                + " | tracked " + owners.size() + "/" + MAX_TRACKED
                + " | scheduler " + String.format(Locale.ROOT, "%.3f ms (peak %.3f ms)", lastNanos / 1_000_000.0, maxNanos / 1_000_000.0));
        if (!loadError.isEmpty()) builder.append("\nConfig error: ").append(loadError);
        for (Run r : store.runs.values())
            builder.append("\n").append(r.definition().id).append(" / ").append(r.wave().id)
                    .append(r.phaseTicks <= r.wave().warmupTicks ? " WARMUP" : (r.spawningDone ? " ACTIVE" : " SPAWNING"))
                    .append(" alive=").append(r.alive.size()).append(" kills=").append(r.kills)
                    .append(" budget=").append(r.remaining).append(" scale=").append(r.scaling)
                    .append(" age=").append(r.totalTicks).append(" rejected=").append(r.failedAttempts);
        return builder.toString();
    }
}
