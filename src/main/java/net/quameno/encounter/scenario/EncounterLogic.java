/*
 * Holds server-free encounter rules: validating a Pack, flattening weighted spawn entries through
 * named groups, picking an affordable entry, scaling by players and difficulty, placing formation
 * slots and deciding phase completion. validate reuses expand on every group and every phase, so
 * the same flattening both checks references and builds the Choice lists that choose draws from.
 * Every check goes through require, so a violation surfaces as an IllegalArgumentException whose
 * message names the offending field or limit.
 */
package net.quameno.encounter.scenario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleSupplier;

import net.quameno.encounter.gameplay.ActionSpec;

public final class EncounterLogic {
    private EncounterLogic() {}

    /**
     * Pairs an entry with its effective weight, which is the product of its own weight and the
     * weights of every group reference on the path to it.
     */
    public record Choice(EncounterDefinition.Entry entry, double weight) {}

    public static List<Choice> expand(List<EncounterDefinition.Entry> entries,
                                      Map<String, List<EncounterDefinition.Entry>> groups) {
        ArrayList<Choice> result = new ArrayList<>();
        // Starts at depth 0 with weight 1 and no open groups; the result is copied into an
        // immutable list.
        expand(entries, groups, new HashSet<>(), 1D, result, 0);
        return List.copyOf(result);
    }

    private static void expand(List<EncounterDefinition.Entry> entries,
                               Map<String, List<EncounterDefinition.Entry>> groups,
                               Set<String> stack, double weight, List<Choice> out, int depth) {
        require(depth <= 8, "Group nesting exceeds 8");
        require(entries != null && !entries.isEmpty() && entries.size() <= 64,
                "Entries: expected 1..64");
        for (EncounterDefinition.Entry e : entries) {
            require(e != null && e.mob != null && e.elite != null, "Null spawn entry");
            range(e.weight, 1, 1000, "weight");
            range(e.cost, 1, 10_000, "cost");
            // Weights multiply down the path: @undead with weight 3 over a group of zombie weight
            // 2 and skeleton weight 1 yields choices zombie 6 and skeleton 3.
            if (e.mob.startsWith("@")) {
                String name = e.mob.substring(1);
                // stack holds only the groups on the current path. A group reached twice through
                // different siblings is allowed, but a group that reaches itself fails.
                require(stack.add(name), "Cyclic group: " + name);
                require(groups.containsKey(name), "Unknown group: " + name);
                expand(groups.get(name), groups, stack, weight * e.weight, out, depth + 1);
                // Popping after the recursion is what lets sibling entries reuse the same group.
                stack.remove(name);
            } else {
                id(e.mob);
                elite(e.elite);
                // The size is checked before adding, so the whole expansion holds at most 256
                // choices.
                require(out.size() < 256, "Expanded entries exceed 256");
                out.add(new Choice(e, weight * e.weight));
            }
        }
    }

    /**
     * Makes a weighted random pick among choices whose cost fits remaining, with random expected
     * in [0,1), and returns null when nothing is affordable. Example: A cost 1 weight 6, B cost 2
     * weight 3 and C cost 5 weight 1, with remaining 3, give a total of 9. A random value of 0.7
     * makes pick 6.3; A leaves 0.3 and B drops it to -2.7, so B is chosen.
     */
    public static Choice choose(List<Choice> choices, int remaining, DoubleSupplier random) {
        double total = 0D;
        for (Choice c : choices) if (c.entry.cost <= remaining) total += c.weight;
        if (total == 0D) return null;
        double pick = random.getAsDouble() * total;
        Choice last = null;
        for (Choice c : choices) {
            if (c.entry.cost > remaining) continue;
            last = c;
            pick -= c.weight;
            if (pick < 0D) return c;
        }
        // Reached only when rounding keeps pick from going negative; it falls back to the last
        // affordable choice.
        return last;
    }

    /**
     * Example: 3 players at difficulty 2, with extraPlayerScaling 0.5 and difficultyScaling 0.25,
     * give 1 + 1.0 + 0.25 = 2.25 before the maxScaling cap. One or zero players, and difficulty 0
     * or 1, add nothing.
     */
    public static double scale(EncounterDefinition d, int players, int difficulty) {
        return Math.min(d.maxScaling, 1D + Math.max(0, players - 1) * d.extraPlayerScaling
                + Math.max(0, difficulty - 1) * d.difficultyScaling);
    }

    public record Offset(double x, double z) {}

    /**
     * Builds the offset in the phase's local frame, with forward along +z at distance radius, then
     * rotates it by angleDegrees. jitter is added equally to both rotated axes.
     */
    public static Offset offset(EncounterDefinition.Phase p, int slot, int count, double jitter) {
        double x, z;
        switch (p.formation) {
            // The line is centered across x: 5 slots at spacing 3 give x values of -6, -3, 0, 3
            // and 6.
            case LINE -> { x = (slot - (count - 1) / 2D) * p.spacing; z = p.radius; }
            case GRID -> {
                // For 5 slots, side is 3, so slot 4 falls in column 1, row 1, at x 0 and z radius
                // + spacing. Each further row sits one spacing farther along z.
                int side = (int) Math.ceil(Math.sqrt(count));
                x = (slot % side - (side - 1) / 2D) * p.spacing;
                z = p.radius + slot / side * p.spacing;
            }
            case ARC -> {
                // The half circle runs from -90 to +90 degrees: slot 0 sits at x -radius, z 0, and
                // the last slot at x +radius. A single slot is placed straight ahead.
                double a = count <= 1 ? 0D : -Math.PI / 2D + Math.PI * slot / (count - 1);
                x = Math.sin(a) * p.radius; z = Math.cos(a) * p.radius;
            }
            default -> {
                // Slots are spread evenly over the full circle, starting straight ahead; max(1,
                // count) keeps the division defined when count is 0.
                double a = Math.PI * 2D * slot / Math.max(1, count);
                x = Math.sin(a) * p.radius; z = Math.cos(a) * p.radius;
            }
        }
        double a = Math.toRadians(p.angleDegrees);
        // Standard 2D rotation of (x, z) by angleDegrees.
        return new Offset(x * Math.cos(a) - z * Math.sin(a) + jitter,
                x * Math.sin(a) + z * Math.cos(a) + jitter);
    }

    public static boolean completed(EncounterDefinition.Phase p, boolean spawningDone, int spawned,
                                    int alive, int kills, int ticks) {
        // Returns false until something has spawned, so ALL_DEAD cannot pass on zero alive before
        // the first spawn.
        if (spawned == 0) return false;
        return switch (p.objective) {
            case ALL_DEAD -> spawningDone && alive == 0;
            // Only elapsed ticks decide; surviving mobs do not matter.
            case SURVIVE_TIME -> ticks >= p.durationTicks;
            case KILL_COUNT -> kills >= p.killCount;
        };
    }

    /**
     * Checks the pack in order: header limits, each group on its own, then each encounter's quest
     * link, zone, timings, scaling, actions and phases. The first violation throws.
     */
    public static void validate(EncounterDefinition.Pack pack) {
        require(pack != null && pack.version == 1, "Unsupported encounter pack version");
        require(pack.groups != null && pack.groups.size() <= 64, "Maximum 64 groups");
        require(pack.encounters != null && pack.encounters.size() <= 128,
                "Maximum 128 encounters");
        for (Map.Entry<String, List<EncounterDefinition.Entry>> g : pack.groups.entrySet()) {
            name(g.getKey());
            // Each group is expanded even if unused, so a group with a bad entry or a cycle fails
            // the whole pack.
            expand(g.getValue(), pack.groups);
        }
        Set<String> ids = new HashSet<>();
        for (EncounterDefinition d : pack.encounters) {
            require(d != null, "Null encounter");
            name(d.id);
            id(d.dimension);
            require(d.ftbQuests != null, "Missing FTB Quests link");
            EncounterDefinition.QuestLink link = d.ftbQuests;
            require(link.startOrigin != null && link.credit != null && link.completionMode != null,
                    "Unknown FTB Quests link option");
            questId(link.startQuestId);
            questId(link.requiredQuestId);
            if (link.completionMode == EncounterDefinition.QuestLink.CompletionMode.CUSTOM_TASK) {
                questId(link.completionTaskId);
            } else {
                questId(link.completionQuestId);
            }
            // An enabled link needs at least one of: a start quest, a required quest, or the
            // completion id that completionMode selects.
            require(!link.enabled || !link.startQuestId.isEmpty() || !link.requiredQuestId.isEmpty()
                            || !(link.completionMode
                            == EncounterDefinition.QuestLink.CompletionMode.CUSTOM_TASK
                            ? link.completionTaskId : link.completionQuestId).isEmpty(),
                    "Enabled FTB Quests link has no quest or task ID: " + d.id);
            range(link.progressPerWin, 1, 64, "FTB task progress per win");
            require(ids.add(d.id), "Duplicate encounter: " + d.id);
            require(d.zone != null, d.id + ": missing zone");
            EncounterDefinition.Zone z = d.zone;
            range(z.minX, -29_999_000D, 29_999_000D, "zone x");
            // Max must lie between min and min + 256, which limits each horizontal span to 256
            // blocks.
            range(z.maxX, z.minX, z.minX + 256D, "zone width");
            range(z.minZ, -29_999_000D, 29_999_000D, "zone z");
            range(z.maxZ, z.minZ, z.minZ + 256D, "zone depth");
            range(z.minY, -2048, 2048, "zone y");
            range(z.maxY, z.minY, 2048, "zone height");
            range(d.cooldownTicks, 20, 720_000, "cooldown");
            range(d.timeoutTicks, 100, 720_000, "timeout");
            range(d.maxAlive, 1, 256, "max_alive");
            range(d.playerRadius, 1D, 128D, "player_radius");
            if (d.enterTrigger) {
                // The distance from the zone's center to a horizontal corner must fit. For
                // example, a 16 by 16 zone needs playerRadius of at least hypot(8, 8), about
                // 11.31.
                require(Math.hypot((z.maxX - z.minX) / 2D, (z.maxZ - z.minZ) / 2D) <= d.playerRadius,
                        "player_radius must cover the trigger zone horizontally");
            }
            range(d.extraPlayerScaling, 0D, 4D, "extra_player_scaling");
            range(d.difficultyScaling, 0D, 4D, "difficulty_scaling");
            range(d.maxScaling, 1D, 8D, "max_scaling");
            actions(d.onStart); actions(d.onComplete); actions(d.onAbort);

            require(d.phases != null && !d.phases.isEmpty() && d.phases.size() <= 32,
                    "Phases: expected 1..32");
            Set<String> phases = new HashSet<>();
            for (EncounterDefinition.Phase p : d.phases) {
                require(p != null, "Null phase");
                name(p.id);
                require(phases.add(p.id), "Duplicate phase: " + p.id);
                range(p.budget, 1, 10_000, "budget");
                range(p.maxSpawns, 1, 256, "max_spawns");
                range(p.warmupTicks, 0, 12_000, "warmup_ticks");
                range(p.durationTicks, 1, 720_000, "duration_ticks");
                range(p.killCount, 1, 256, "kill_count");
                range(p.radius, 1D, 64D, "radius");
                range(p.spacing, 1D, 8D, "spacing");
                range(p.angleDegrees, -360D, 360D, "angle_degrees");
                require(p.objective != null && p.formation != null && p.squad != null && p.next != null,
                        "Unknown phase enum / next");
                require(p.patrol != null && p.patrol.size() <= 32,
                        "Maximum 32 patrol points");
                for (EncounterDefinition.Point point : p.patrol) {
                    require(point != null, "Null patrol point");
                    range(point.x, -128D, 128D, "patrol x");
                    range(point.y, -128D, 128D, "patrol y");
                    range(point.z, -128D, 128D, "patrol z");
                }
                List<Choice> choices = expand(p.entries, pack.groups);
                // orElseThrow cannot fire here, because expand either throws or yields at least
                // one choice.
                int min = choices.stream().mapToInt(c -> c.entry.cost).min().orElseThrow();
                require(min <= p.budget, "Phase cannot afford any entry: " + p.id);
                if (p.objective == EncounterDefinition.Objective.KILL_COUNT) {
                    int max = choices.stream().mapToInt(c -> c.entry.cost).max().orElseThrow();
                    // Integer division counts how many spawns the budget buys if every pick is the
                    // most expensive. Budget 10 with a maximum cost of 3 buys 3 spawns, so a
                    // kill_count of 5 fails.
                    require(p.maxSpawns >= p.killCount && p.budget / max >= p.killCount,
                            "Budget/max_spawns cannot guarantee kill_count for all weighted choices: " + p.id);
                }
                actions(p.onComplete);
            }
            // Runs after every phase has passed its checks, so next is known to be non-null here.
            for (int i = 0; i < d.phases.size(); i++) {
                String next = d.phases.get(i).next;
                if (next.isEmpty() || next.equals("$end")) continue;
                boolean found = false;
                // Only phases after i are searched, so next links move forward and phases cannot
                // form a loop.
                for (int j = i + 1; j < d.phases.size(); j++) found |= d.phases.get(j).id.equals(next);
                require(found, "Phase next must reference a later phase: " + next);
            }
        }
    }

    private static void elite(EncounterDefinition.Elite e) {
        require(e.name != null && e.name.length() <= 128 && e.tag != null && e.tag.length() <= 64,
                "Elite name/tag too long");
        range(e.health, 0.1D, 100D, "elite health");
        range(e.damage, 0.1D, 100D, "elite damage");
        range(e.speed, 0.1D, 4D, "elite speed");
        require(e.effects != null && e.effects.size() <= 8, "Maximum 8 effects");
        for (EncounterDefinition.Effect effect : e.effects) {
            require(effect != null, "Null effect");
            id(effect.id);
            range(effect.amplifier, 0, 9, "amplifier");
            range(effect.ticks, 1, 720_000, "effect ticks");
        }
    }

    private static void actions(EncounterDefinition.Actions a) {
        require(a != null && a.message != null && a.message.length() <= 512
                && a.function != null, "Invalid actions");
        // function is optional; only a non-empty value is checked as a resource id.
        if (!a.function.isEmpty()) id(a.function);
        range(a.experience, 0, 10_000, "experience");
        require(a.rewards != null && a.rewards.size() <= 16, "Maximum 16 rewards");
        for (EncounterDefinition.Reward r : a.rewards) {
            require(r != null, "Null reward");
            id(r.item);
            range(r.count, 1, 64, "reward count");
        }
        require(a.gameplayActions != null && a.gameplayActions.size() <= 32,
                "Maximum 32 gameplay actions");
        for (ActionSpec action : a.gameplayActions) {
            // Only the presence of type, target and operation is checked here.
            require(action != null && action.type != null && action.target != null
                    && action.operation != null, "Invalid gameplay action");
        }
    }

    public static void require(boolean ok, String message) {
        if (!ok) throw new IllegalArgumentException(message);
    }

    public static void range(double n, double lo, double hi, String label) {
        // Integer arguments widen to double, so messages show decimals, such as weight: expected
        // 1.0..1000.0. NaN and infinities fail the isFinite check.
        require(Double.isFinite(n) && n >= lo && n <= hi, label + ": expected " + lo + ".." + hi);
    }

    public static void name(String s) {
        // Allows lowercase letters, digits and the characters _ . / -, from 1 to 64 characters.
        require(s != null && s.matches("[a-z0-9_./-]{1,64}"), "Invalid name: " + s);
    }

    public static void id(String s) {
        // Requires namespace:path with lowercase characters; the colon is mandatory and the total
        // length is at most 192.
        require(s != null && s.length() <= 192 && s.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"),
                "Invalid resource id: " + s);
    }

    private static void questId(String id) {
        // Empty means unset; otherwise the id must be 1 to 16 hex digits, in either letter case.
        require(id != null && (id.isEmpty() || id.matches("(?i)[0-9a-f]{1,16}")),
                "FTB quest/task ID must be hexadecimal");
    }
}
