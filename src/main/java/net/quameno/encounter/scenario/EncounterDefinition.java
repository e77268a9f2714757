/*
 * Mutable data model for encounter configuration whose defaults form a ready-to-edit entry: one
 * disabled encounter with a single phase spending a budget of 10 on zombies in a ring. A Pack
 * bundles named spawn groups with encounters. These classes hold no checks apart from
 * Zone.contains; EncounterLogic.validate enforces all ranges and cross-references.
 */
package net.quameno.encounter.scenario;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quameno.encounter.gameplay.ActionSpec;

public final class EncounterDefinition {
    public enum Formation { RING, ARC, LINE, GRID }
    public enum Objective { ALL_DEAD, SURVIVE_TIME, KILL_COUNT }
    public enum Squad { NONE, ASSIST, PATROL }

    public static final class Pack {
        /**
         * validate accepts only version 1.
         */
        public int version = 1;
        public Map<String, List<Entry>> groups = new LinkedHashMap<>();
        public List<EncounterDefinition> encounters = new ArrayList<>();
    }

    public String id = "new_encounter";
    public boolean enabled = false;
    public String dimension = "minecraft:overworld";
    public Zone zone = new Zone();
    /**
     * When true, validate requires playerRadius to reach from the zone's center to its horizontal
     * corners.
     */
    public boolean enterTrigger = false;
    public int cooldownTicks = 1200;
    public int timeoutTicks = 24_000;
    public int maxAlive = 64;
    public double playerRadius = 48D;
    /**
     * Read by EncounterLogic.scale: 1, plus extraPlayerScaling for each player beyond the first,
     * plus difficultyScaling for each difficulty step above 1, capped at maxScaling.
     */
    public double extraPlayerScaling = 0.5D;
    public double difficultyScaling = 0D;
    public double maxScaling = 3D;
    public List<Phase> phases = new ArrayList<>(List.of(new Phase()));
    public Actions onStart = new Actions();
    public Actions onComplete = new Actions();
    public Actions onAbort = new Actions();
    public QuestLink ftbQuests = new QuestLink();

    public static final class QuestLink {
        public enum StartOrigin { ZONE_CENTER, PLAYER_POSITION }
        public enum CreditPolicy { PRESENT, PARTICIPATED_ONLINE }
        public enum CompletionMode { CUSTOM_TASK, COMPLETE_QUEST }
        public boolean enabled = false;
        public String startQuestId = "";
        public boolean startRequiresZone = true;
        public boolean startRepeatable = false;
        public StartOrigin startOrigin = StartOrigin.ZONE_CENTER;
        public String requiredQuestId = "";
        public boolean gateZoneTrigger = true;
        public boolean gateQuestTrigger = true;
        public boolean gateManualStart = false;
        public boolean gateAutomationStart = false;
        public String completionTaskId = "";
        public String completionQuestId = "";
        /**
         * Chooses which id validate checks as the completion target: completionTaskId for
         * CUSTOM_TASK and completionQuestId otherwise.
         */
        public CompletionMode completionMode = CompletionMode.CUSTOM_TASK;
        public int progressPerWin = 1;
        public CreditPolicy credit = CreditPolicy.PRESENT;
    }

    public static final class Zone {
        /**
         * Bounds are inclusive. validate requires each max to be at least its min and limits width
         * and depth to 256 blocks.
         */
        public double minX = -8, minY = 60, minZ = -8, maxX = 8, maxY = 90, maxZ = 8;
        public boolean contains(double x, double y, double z) {
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }
    }

    public static final class Phase {
        public String id = "wave_1";
        public int budget = 10;
        public int maxSpawns = 32;
        public int warmupTicks = 40;
        public int durationTicks = 600;
        public Objective objective = Objective.ALL_DEAD;
        /**
         * Used only by the KILL_COUNT objective, where validate also ties it to budget and
         * maxSpawns.
         */
        public int killCount = 5;
        public boolean playerKillsOnly = true;
        public Formation formation = Formation.RING;
        public double radius = 12;
        public double spacing = 3;
        public double angleDegrees = 0;
        public boolean surface = true;
        public boolean obeyMobSpawnRules = false;
        public Squad squad = Squad.NONE;
        public List<Point> patrol = new ArrayList<>();
        public List<Entry> entries = new ArrayList<>(List.of(new Entry()));
        public Actions onComplete = new Actions();
        /**
         * Must be empty, $end, or the id of a phase listed later in the same encounter.
         */
        public String next = "";
    }

    public static final class Point { public double x, y, z; }

    public static final class Entry {
        /**
         * Either a resource id, or @ followed by a group name. For a group reference, the weight
         * multiplies into the group's entries, while its cost and elite are not carried into the
         * expanded choices.
         */
        public String mob = "minecraft:zombie";
        public int cost = 1;
        public int weight = 1;
        public Elite elite = new Elite();
    }

    public static final class Elite {
        public String name = "";
        public boolean bossBar = false;
        /**
         * Validated to 0.1..100 for health and damage, and 0.1..4 for speed.
         */
        public double health = 1;
        public double damage = 1;
        public double speed = 1;
        public List<Effect> effects = new ArrayList<>();
        public String tag = "";
    }

    public static final class Effect { public String id = "minecraft:speed"; public int amplifier = 0, ticks = 1200; }
    public static final class Actions {
        public String message = "";
        public int experience = 0;
        public List<Reward> rewards = new ArrayList<>();
        /**
         * Empty means no function; any other value must be a resource id.
         */
        public String function = "";
        public List<ActionSpec> gameplayActions = new ArrayList<>();
    }
    public static final class Reward { public String item = "minecraft:emerald"; public int count = 1; }
}
