package net.quameno.encounter.client.gui;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;

public final class RuleSummary {
    private RuleSummary() {
    }

    private static final String K = "gui.encounterdirector.summary.";

    /** Plain-language meaning of a rule, built from its own fields. */
    public static Component of(SpawnRule r) {
        // The head pairs what the rule does to a mob with the mob's ID;
        // the verb varies by action.
        String mob = blank(r.mobId) ? Component.m_237115_(K + "any_mob").getString()
                : r.mobId.trim();
        // A null action is summarised as DENY so the switch always has a case to take.
        Component head = switch (r.action == null ? SpawnRule.Action.DENY : r.action) {
            case DENY -> Component.m_237110_(K + "denies", mob);
            case ALLOW -> Component.m_237110_(K + "allows", mob);
            case RATE -> Component.m_237110_(K + "rates", r.rate, mob);
            case DESPAWN -> Component.m_237110_(K + "despawns", mob);
            case KEEP -> Component.m_237110_(K + "keeps", mob);
        };
        // Conditions are joined in a fixed order, so two rules with the same fields always read
        // the same.
        StringBuilder where = new StringBuilder();
        add(where, r.spawnType);
        add(where, r.dimension);
        add(where, r.biome);
        add(where, r.structure);
        add(where, r.setpiece);
        if (r.minY != null || r.maxY != null)
            add(where, "Y " + (r.minY == null ? "~" : r.minY) + ".." + (r.maxY == null ? "~" : r.maxY));
        add(where, r.difficulty);
        add(where, r.time);
        add(where, r.weather);
        if (!blank(r.seeSky))
            add(where, "sky " + r.seeSky.trim());
        if (r.minLight != null || r.maxLight != null)
            add(where, "light " + (r.minLight == null ? "~" : r.minLight) + ".." + (r.maxLight == null ? "~" : r.maxLight));
        // A cap of zero or less is left out of the summary, as if no cap were set.
        if (r.maxCount != null && r.maxCount > 0)
            add(where, Component.m_237110_(K + "cap", r.maxCount,
                    blank(r.countScope) ? "radius " + r.countRadius : r.countScope.trim()).getString());
        // With no conditions at all, the head is wrapped as applying everywhere.
        return where.isEmpty() ? Component.m_237110_(K + "everywhere", head)
                : Component.m_237110_(K + "narrowed", head, where.toString());
    }

    /** A caution to flag to the user, or null when the rule reads fine. */
    public static Component warning(SpawnRule r) {
        if (!r.enabled)
            return Component.m_237115_(K + "warn.disabled");
        // Any action that does not decide spawning returns from here, so the RATE and "all" checks
        // below only see deciding actions or a null one.
        if (r.action != null && !r.action.decidesSpawning()) {
            // A spawn type only matters to actions that decide spawning.
            if (r.spawnType != null && !r.spawnType.isBlank())
                return Component.m_237115_(K + "warn.despawn_type");
            return null;
        }
        if (r.action == SpawnRule.Action.RATE) {
            // A rate of 100 or more, and one of 0 or less, each get their own warning.
            if (r.rate >= 100)
                return Component.m_237115_(K + "warn.rate_100");
            if (r.rate <= 0)
                return Component.m_237115_(K + "warn.rate_0");
        }
        if (!r.enabled)
            return Component.m_237115_(K + "warn.disabled");
        // maxCount only has to be non-null to count as a condition here, even though the summary
        // ignores a cap of zero.
        boolean noConditions = blank(r.spawnType) && blank(r.dimension) && blank(r.biome)
                && blank(r.structure) && blank(r.setpiece) && r.minY == null && r.maxY == null
                && blank(r.difficulty) && blank(r.time) && blank(r.weather) && blank(r.seeSky)
                && r.minLight == null && r.maxLight == null && r.maxCount == null;
        // A blank mob with no conditions matches every spawn, so a DENY or ALLOW like this acts on
        // the whole world.
        if (blank(r.mobId) && noConditions && r.action == SpawnRule.Action.DENY)
            return Component.m_237115_(K + "warn.denies_all");
        if (r.action == SpawnRule.Action.ALLOW && noConditions && blank(r.mobId))
            return Component.m_237115_(K + "warn.allows_all");
        return null;
    }

    /** A caution using the whole set: a higher-priority rule that shadows the
     *  one being read. */
    public static Component warning(SpawnRule r,
            List<SpawnRule> context) {
        // Warnings about the rule itself come before any shadowing check against the rest of the
        // set.
        Component normal = warning(r);
        if (normal != null)
            return normal;
        if (context == null || !r.enabled)
            return null;
        for (SpawnRule higher : context) {
            // Only enabled rules with strictly higher priority are checked; equal priority never
            // shadows.
            if (higher == r || !higher.enabled || higher.priority <= r.priority)
                continue;
            boolean higherAllMobs = blank(higher.mobId);
            // A blank mob on the higher rule covers every mob; otherwise the IDs must match
            // ignoring case.
            boolean sameMob = higherAllMobs || (r.mobId != null && r.mobId.equalsIgnoreCase(higher.mobId));
            boolean higherNoConds = blank(higher.spawnType) && blank(higher.dimension) && blank(higher.biome)
                    && blank(higher.structure) && blank(higher.setpiece) && higher.minY == null && higher.maxY == null
                    && blank(higher.difficulty) && blank(higher.time) && blank(higher.weather) && blank(higher.seeSky)
                    && higher.minLight == null && higher.maxLight == null && higher.maxCount == null;
            // Only an unconditioned DENY or ALLOW on the same mob counts as shadowing.
            if (sameMob && higherNoConds
                    && (higher.action == SpawnRule.Action.DENY
                    || higher.action == SpawnRule.Action.ALLOW))
                return Component.m_237110_(K + "warn.shadowed", higher.id);
        }
        return null;
    }

    /** Plain-language meaning of a spawner rule, read from its fields. */
    public static Component of(SpawnerRule r) {
        String mob = blank(r.mobId) ? Component.m_237115_(K + "any_mob").getString()
                : r.mobId.trim();
        // A fixed group size shows as one number, e.g. 3; a range shows as "2-4".
        String group = r.groupMin == r.groupMax ? String.valueOf(r.groupMax)
                : r.groupMin + "-" + r.groupMax;
        Component head = Component.m_237110_(K + "spawns", group, mob, r.chancePercentText(), r.intervalSeconds);
        StringBuilder where = new StringBuilder();
        add(where, r.dimension);
        add(where, r.biome);
        add(where, r.structure);
        add(where, r.setpiece);
        // The distance band is always listed, so a spawner summary is never the "everywhere" form.
        add(where, r.minDistance + ".." + r.maxDistance + " blocks");
        if (r.minY != null || r.maxY != null)
            add(where, "Y " + (r.minY == null ? "~" : r.minY) + ".." + (r.maxY == null ? "~" : r.maxY));
        return where.isEmpty() ? Component.m_237110_(K + "everywhere", head)
                : Component.m_237110_(K + "narrowed", head, where.toString());
    }

    /** A caution to flag to the user, or null when the spawner reads fine. */
    public static Component warning(SpawnerRule r) {
        // Only the first matching caution is returned, in this order.
        if (!r.enabled)
            return Component.m_237115_(K + "warn.disabled");
        // Neither a valid-spawn check nor a ground check is done.
        if (!r.validSpawn && !r.onGround)
            return Component.m_237115_(K + "warn.no_checks");
        if (r.maxNearby == null)
            return Component.m_237115_(K + "warn.no_cap");
        // A minimum distance below 16 blocks is flagged, and the value is shown in the warning.
        if (r.minDistance < 16)
            return Component.m_237110_(K + "warn.too_close", r.minDistance);
        return null;
    }

    private static void add(StringBuilder sb, String value) {
        if (blank(value))
            return;
        // The separator goes only between entries, never before the first one.
        if (!sb.isEmpty())
            sb.append("  ·  ");
        sb.append(value.trim());
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}
