package net.quameno.encounter.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnSettings;
import net.quameno.encounter.spatial.BiomeMatcher;
import net.quameno.encounter.spatial.SetpieceDetector;
import net.quameno.encounter.spatial.StructureDetector;

/**
 * Reads a rule and a position and returns plain-data lines — each {@link Line}
 * carries what the rule wants, what this position has, and whether it passes.
 * No chat access lives here, so callers only render.
 *
 * <p>The conditions are deliberately not folded into one verdict bool: knowing
 * only "no match" is useless for authoring, so each line describes its own gate.
 */
public final class RuleProbe {

    private RuleProbe() {
    }

    /** One probed condition. */
    public record Line(String key, String wanted, String actual, boolean pass) {
    }

    /**
     * Returns one line per condition in a fixed order: enabled, mob, spawn, dimension, difficulty,
     * time, weather, y, sky, light, biome, structure, setpiece, maxcount. A null rule, level or
     * pos gives an empty list rather than an exception.
     */
    public static List<Line> probe(SpawnRule rule, ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        List<Line> out = new ArrayList<>(12);
        if (rule == null || level == null || pos == null) {
            return out;
        }

        // A disabled rule never applies; show that first.
        out.add(new Line("enabled", "", rule.enabled ? "on" : "off", rule.enabled));

        // --- mob -------------------------------------------------------------
        String mob = nz(rule.mobId).trim();
        boolean mobOk;
        String mobActual;
        // An empty id or "*" matches every mob, and "namespace:*" matches any mob of that
        // namespace without a registry lookup; only an exact id is checked for existence.
        if (mob.isEmpty() || mob.equals("*")) {
            mobOk = true;
            mobActual = "any";
        } else if (mob.endsWith(":*")) {
            mobOk = true;
            mobActual = "any from " + mob.substring(0, mob.length() - 2);
        } else {
            mobOk = exists(mob);
            mobActual = mobOk ? mob : "no such mob";
        }
        out.add(new Line("mob", mob.isEmpty() ? "" : mob, mobActual, mobOk));

        // --- spawn-type ------------------------------------------------------
        String wantType = nz(rule.spawnType).trim();
        boolean typeOk;
        String typeWanted;
        // An unset spawn type falls back to the global default set of spawn types, so a blank
        // field is not the same as "ALL".
        if (wantType.isEmpty()) {
            typeOk = SpawnSettings.appliesByDefault(spawnType);
            typeWanted = "default";
        } else if (wantType.equalsIgnoreCase("ALL") || wantType.equals("*")) {
            typeOk = true;
            typeWanted = "all";
        } else {
            // A null spawn type can never match a named type; it only passes through the default
            // or the "ALL" and "*" branches.
            typeOk = spawnType != null && wantType.equalsIgnoreCase(spawnType.name());
            typeWanted = wantType;
        }
        out.add(new Line("spawn", typeWanted, spawnType == null ? "?" : spawnType.name(), typeOk));

        // --- dimension -------------------------------------------------------
        ResourceLocation dim = level.m_46472_().m_135782_();
        // The dimension may be written in full or as its path alone, so "the_nether" and
        // "minecraft:the_nether" both match the nether.
        String wantDim = nz(rule.dimension).trim();
        out.add(new Line("dimension", wantDim.isEmpty() ? "" : wantDim, dim.toString(),
                wantDim.isEmpty() || wantDim.equals(dim.toString()) || wantDim.equals(dim.m_135815_())));

        // --- world conditions ------------------------------------------------
        out.add(new Line("difficulty", axis(rule.difficulty), level.m_46791_().m_19036_(),
                Conditions.difficultyMatches(level, rule.difficulty)));
        out.add(new Line("time", axis(rule.time), level.m_46461_() ? "day" : "night",
                Conditions.timeMatches(level, rule.time)));
        out.add(new Line("weather", axis(rule.weather),
                level.m_46470_() ? "thunder" : (level.m_46758_(pos) ? "rain" : "clear"),
                Conditions.weatherMatches(level, pos, rule.weather)));

        // --- position conditions ---------------------------------------------
        int y = pos.m_123342_();
        // Both bounds are inclusive and either may be left open; with minY 10 and maxY 20, y 10
        // and y 20 pass while y 21 fails.
        boolean yOk = (rule.minY == null || y >= rule.minY) && (rule.maxY == null || y <= rule.maxY);
        out.add(new Line("y", rule.minY == null && rule.maxY == null ? ""
                : (rule.minY == null ? "~" : String.valueOf(rule.minY)) + ".."
                  + (rule.maxY == null ? "~" : String.valueOf(rule.maxY)),
                String.valueOf(y), yOk));

        out.add(new Line("sky", axis(rule.seeSky), level.m_45527_(pos) ? "yes" : "no",
                Conditions.skyMatches(level, pos, rule.seeSky)));

        // Shown as "min..max", with "~" standing for an open end, for example "~..7" when only
        // maxLight is 7.
        out.add(new Line("light", rule.minLight == null && rule.maxLight == null ? ""
                : (rule.minLight == null ? "~" : String.valueOf(rule.minLight)) + ".."
                  + (rule.maxLight == null ? "~" : String.valueOf(rule.maxLight)),
                String.valueOf(Conditions.lightAt(level, pos)),
                Conditions.lightMatches(level, pos, rule.minLight, rule.maxLight)));

        String wantBiome = nz(rule.biome).trim();
        String hereBiomeName = BiomeMatcher.nameAt(level, pos);
        out.add(new Line("biome", wantBiome.isEmpty() ? "" : wantBiome, hereBiomeName.isEmpty() ? "?" : hereBiomeName,
                BiomeMatcher.matches(level, pos, wantBiome)));

        String wantStruct = nz(rule.structure).trim();
        String hereStruct = StructureDetector.getStructureAt(level, pos);
        // An empty structure field passes here before the detector is asked, so it never depends
        // on how the detector treats an empty name.
        out.add(new Line("structure", wantStruct.isEmpty() ? "" : wantStruct, hereStruct.isEmpty() ? "none" : hereStruct,
                wantStruct.isEmpty() || StructureDetector.matchesStructure(level, pos, wantStruct)));

        String wantPiece = nz(rule.setpiece).trim();
        String herePiece = SetpieceDetector.idAt(level, pos);
        out.add(new Line("setpiece", wantPiece.isEmpty() ? "" : wantPiece, herePiece.isEmpty() ? "none" : herePiece,
                SetpieceDetector.matches(level, pos, wantPiece)));

        // --- density cap -----------------------------------------------------
        // No cap passes; an unknown mob fails; otherwise the line passes once
        // the count reaches the cap.
        if (rule.maxCount == null || rule.maxCount <= 0) {
            // Zero or a negative cap counts as no cap at all.
            out.add(new Line("maxcount", "", "no cap", true));
        } else {
            String scope = DensityCap.effectiveScope(level, pos, rule.countScope, rule.countRadius);
            // Wildcard mob ids fail to resolve to one type, so a cap on a wildcard rule reports
            // "no such mob" and fails.
            EntityType<?> type = typeOf(nz(rule.mobId).trim());
            if (type == null) {
                out.add(new Line("maxcount", rule.maxCount + " (" + scope + ")", "no such mob", false));
            } else {
                // The cap is passed to the count, which may stop counting once it reaches it; for
                // that reason a hit is shown as "n+" rather than as an exact total.
                int n = DensityCap.count(level, type, pos, rule.maxCount, rule.countScope, rule.countRadius);
                boolean hit = n >= rule.maxCount;
                out.add(new Line("maxcount", rule.maxCount + " (" + scope + ")", hit ? n + "+" : String.valueOf(n), hit));
            }
        }

        return out;
    }

    private static EntityType<?> typeOf(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return (rl != null && BuiltInRegistries.f_256780_.m_7804_(rl)) ? BuiltInRegistries.f_256780_.m_7745_(rl) : null;
    }

    // --- per-rule verdict ----------------------------------------------------

    /**
     * Runs the full {@link SpawnEvaluator} for the rule's mob at this position.
     * {@code key} = "verdict", {@code wanted} = the deciding action in lower case,
     * {@code actual} = the deciding rule's id ("none" when no rule decides,
     * "wildcard" for empty or wildcard mob ids), {@code pass} = the spawn is not
     * cancelled.
     */
    public static Line verdict(SpawnRule rule, ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        // A null rule is read as an empty mob id and gets the wildcard verdict.
        String mob = nz(rule == null ? "" : rule.mobId).trim();
        // Only exact ids can be evaluated as a single mob; wildcard rules get
        // no real verdict.
        if (mob.isEmpty() || mob.endsWith("*")) {
            return new Line("verdict", "", "wildcard", true);
        }
        // This runs every candidate rule for the mob, so the deciding rule may be a different rule
        // from the one being probed.
        SpawnEvaluator.EvaluationResult r = SpawnEvaluator.evaluate(level, mob, pos, spawnType);
        if (r.decidingRule() == null) {
            return new Line("verdict", "", "none", true);
        }
        return new Line("verdict", r.effectiveAction().name().toLowerCase(Locale.ROOT),
                r.decidingRule().id, !r.cancelled());
    }

    // Unknown or unparsable ids report false instead of throwing.
    private static boolean exists(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl != null && BuiltInRegistries.f_256780_.m_7804_(rl);
    }

    // Trimmed condition text, blank when unset.
    private static String axis(String s) {
        return s == null ? "" : s.trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
