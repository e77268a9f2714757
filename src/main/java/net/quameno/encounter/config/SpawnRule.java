package net.quameno.encounter.config;

public final class SpawnRule extends RuleBase {

    public enum Action {
        DENY,
        ALLOW,
        RATE,
        DESPAWN,
        KEEP;

        /** True for actions that decide whether a spawn happens. */
        public boolean decidesSpawning() {
            // DESPAWN and KEEP return false; they act on mobs that already exist.
            return this == DENY || this == ALLOW || this == RATE;
        }
    }

    /** MobSpawnType name ("NATURAL"); blank = fall back to the default-spawn-types setting. */
    public String spawnType = "";

    /** Resolution action (see Action). */
    public Action action = Action.DENY;

    /** Weight used by the RATE action, in percent. */
    public int rate = 100;

    public SpawnRule() {}

    public SpawnRule(String mobId, Action action) {
        this.mobId = mobId;
        this.action = action;
    }

    public SpawnRule copy() {
        SpawnRule c = new SpawnRule();
        // The base fields are copied by RuleBase, so the fields added here must be listed too.
        copyBaseTo(c);
        c.spawnType = spawnType;
        c.action = action;
        c.rate = rate;
        return c;
    }

    public SpawnRule duplicate() {
        SpawnRule c = copy();
        // The copy gets a fresh id so the duplicate doesn't clash with the source rule.
        c.id = newId();
        return c;
    }

    /** Overwrite every field, including the id, with a copy of o's. */
    public void assignFrom(SpawnRule o) {
        // Copying o first means this rule shares no mutable state with o, and it also works when o
        // is this.
        SpawnRule c = o.copy();
        this.id = c.id;
        this.priority = c.priority;
        this.note = c.note;
        this.enabled = c.enabled;
        this.mobId = c.mobId;
        this.dimension = c.dimension;
        this.biome = c.biome;
        this.structure = c.structure;
        this.setpiece = c.setpiece;
        this.minY = c.minY;
        this.maxY = c.maxY;
        this.difficulty = c.difficulty;
        this.time = c.time;
        this.weather = c.weather;
        this.seeSky = c.seeSky;
        this.minLight = c.minLight;
        this.maxLight = c.maxLight;
        this.maxCount = c.maxCount;
        this.countScope = c.countScope;
        this.countRadius = c.countRadius;
        this.spawnType = c.spawnType;
        this.action = c.action;
        this.rate = c.rate;
    }
}
