package net.quameno.encounter.config;

import com.google.gson.annotations.SerializedName;

/** A spawner rule: a mob id rolled on a fixed interval in one dimension, with
 *  the bounds that decide how and where each group is placed. */
public final class SpawnerRule extends RuleBase {
    public static final String DEFAULT_DIMENSION = "minecraft:overworld";

    /** Seconds between checks of this rule. */
    public int intervalSeconds = 1;
    /** Chance per check that a group is placed, in (0,1]. The old key
     *  "perSecond" is still read. */
    @SerializedName(value = "chancePerCheck", alternate = {"perSecond"})
    public float chancePerCheck = 1f;
    /** Candidate samples per group placement. */
    public int attempts = 20;
    public int groupMin = 1;
    public int groupMax = 1;
    /** Spawn distance bounds. */
    public int minDistance = 24;
    public int maxDistance = 120;
    /** Cap on nearby mobs for this rule; null disables it, zero or negative
     *  values are impossible. */
    public Integer maxNearby = null;
    /** Placement checks for candidate positions. */
    public boolean validSpawn = true;
    public boolean onGround = true;

    public SpawnerRule() {}

    /** Defaults for a newly authored rule; a null or blank dimension falls back
     *  to the overworld. */
    public static SpawnerRule forNewRule(String dimension) {
        SpawnerRule rule = new SpawnerRule();
        // Only this factory falls back to the overworld; the two-argument constructor stores a
        // null or blank dimension as given, which impossibleReason then rejects.
        rule.dimension = dimension == null || dimension.isBlank()
                ? DEFAULT_DIMENSION
                : dimension;
        rule.intervalSeconds = 20;
        rule.chancePerCheck = 0.2f;
        rule.maxNearby = 6;
        rule.attempts = 10;
        return rule;
    }

    public SpawnerRule(String mobId, String dimension) {
        this.mobId = mobId;
        this.dimension = dimension;
    }

    /** True when elapsed seconds land on this rule's interval, offset by the id
     *  hash so a file's rules don't all check in lockstep. */
    public boolean isCheckDue(long elapsedSeconds) {
        // A negative id hash is fine because floorMod keeps the result in 0..interval-1; with
        // interval 20 and hash -3, elapsed 23 is due. A non-positive interval is never due rather
        // than dividing by zero.
        return intervalSeconds > 0 && Math.floorMod(elapsedSeconds + (id == null ? 0L : id.hashCode()),
                intervalSeconds) == 0L;
    }

    /** True when one uniform roll sample admits this rule's group placement. */
    public boolean acceptsRoll(float sample) {
        // Strictly less, so a chance of 1 admits every sample in [0,1) and a chance near 0 almost
        // none.
        return sample < chancePerCheck;
    }

    /** chancePerCheck as a percent, rounded to three decimals; whole values
     *  print without a fraction. */
    public String chancePercentText() {
        // Scales by 100000 so three decimals survive rounding, e.g. 0.12345 becomes 12345 then
        // 12.345; 0.2 prints as 20.
        float percent = Math.round(chancePerCheck * 100000f) / 1000f;
        return percent == (int) percent
                ? Integer.toString((int) percent)
                : Float.toString(percent);
    }

    public SpawnerRule copy() {
        SpawnerRule c = new SpawnerRule();
        copyBaseTo(c);
        c.intervalSeconds = intervalSeconds;
        c.chancePerCheck = chancePerCheck;
        c.attempts = attempts;
        c.groupMin = groupMin;
        c.groupMax = groupMax;
        c.minDistance = minDistance;
        c.maxDistance = maxDistance;
        c.maxNearby = maxNearby;
        c.validSpawn = validSpawn;
        c.onGround = onGround;
        return c;
    }

    public void copyFrom(SpawnerRule o) {
        // Copies the source first so copying from this object itself reads a consistent snapshot.
        SpawnerRule c = o.copy();
        c.copyBaseTo(this);
        intervalSeconds = c.intervalSeconds;
        chancePerCheck = c.chancePerCheck;
        attempts = c.attempts;
        groupMin = c.groupMin;
        groupMax = c.groupMax;
        minDistance = c.minDistance;
        maxDistance = c.maxDistance;
        maxNearby = c.maxNearby;
        validSpawn = c.validSpawn;
        onGround = c.onGround;
    }

    /** Copy with a fresh identity. */
    public SpawnerRule duplicate() {
        SpawnerRule c = copy();
        c.id = newId();
        return c;
    }

    /** Non-null reason when the rule can never place a group, otherwise the
     *  base rule's own check. */
    public String impossibleReason() {
        if (mobId == null || mobId.isBlank()) return "no mob id";
        if (dimension == null || dimension.isBlank()) return "no dimension";
        // 86400 is one day in seconds.
        if (intervalSeconds <= 0 || intervalSeconds > 86400) return "roll interval must be 1..86400 seconds";
        if (!Float.isFinite(chancePerCheck) || chancePerCheck <= 0f || chancePerCheck > 1f) {
            return "roll chance must be greater than 0% and at most 100%";
        }
        if (attempts <= 0) return "attempts is " + attempts;
        // Order matters: a reversed range is reported before a non-positive groupMax, so groupMin
        // 3 with groupMax 0 names the reversed range.
        if (groupMax < groupMin) return "groupMax " + groupMax + " below groupMin " + groupMin;
        if (groupMax <= 0) return "groupMax is " + groupMax;
        if (maxDistance < minDistance) return "maxDistance " + maxDistance + " below minDistance " + minDistance;
        if (maxNearby != null && maxNearby <= 0) return "maxNearby is " + maxNearby;
        return baseImpossibleReason();
    }
}
