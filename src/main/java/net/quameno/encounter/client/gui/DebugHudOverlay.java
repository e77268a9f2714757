/*
 * Draws a small text panel in the top-left corner while enabled. It shows the player's dimension,
 * biome, biome tags, position and mob counts, the structure and piece at that spot, and the target
 * entity. For a targeted mob it also shows the spawn rule that would decide a natural spawn there.
 * The text is rebuilt at most once per sample interval and kept in static fields; frames in
 * between redraw the cached lines. Structure, piece and rule details need a ServerLevel from
 * mc.m_91092_(), so they are left out when none is available.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quameno.encounter.client.ChunkDensityTracker;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.engine.SpawnEvaluator;
import net.quameno.encounter.spatial.SetpieceDetector;
import net.quameno.encounter.spatial.StructureDetector;

public final class DebugHudOverlay {
    /**
     * While false, render returns at once and draws nothing.
     */
    public static boolean enabled = false;

    /**
     * 250,000,000 nanoseconds is a quarter of a second, so the text is rebuilt at most four times
     * per second.
     */
    private static final long SAMPLE_INTERVAL_NANOS = 250_000_000L;

    /**
     * The time after which the next render rebuilds the lines.
     */
    private static long nextSampleNanos;

    /**
     * Starts empty, so the first enabled render always builds the lines, however nanoTime compares
     * with the zero deadline.
     */
    private static List<String> cachedLines = List.of();

    private DebugHudOverlay() {}

    public static void render(GuiGraphics g) {
        if (!enabled) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a player and a level.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91066_.f_92062_) return;
        Font font = mc.f_91062_;

        long now = System.nanoTime();
        List<String> lines = cachedLines;
        // Rebuild the text only once per sample interval; otherwise reuse the cached lines.
        if (lines.isEmpty() || now >= nextSampleNanos) {
            BlockPos pos = mc.f_91074_.m_20183_();
            String dim = mc.f_91073_.m_46472_().m_135782_().toString();
            Holder<Biome> biomeHolder = mc.f_91073_.m_204166_(pos);
            String biome = biomeHolder.m_203543_().map(k -> k.m_135782_().toString()).orElse("unknown");
            // At most three biome tags are shown, each prefixed with "#".
            List<String> bTags = biomeHolder.m_203616_()
                    .map(k -> "#" + k.f_203868_().toString())
                    .limit(3)
                    .toList();

            String struct = "";
            String structTags = "";
            String setpiece = "";
            ServerLevel serverLevel = null;

            if (mc.m_91092_() != null) {
                // The server's level for the player's dimension, so the detectors and the spawn
                // evaluator read server-side data.
                serverLevel = mc.m_91092_().m_129880_(mc.f_91074_.m_9236_().m_46472_());
                if (serverLevel != null) {
                    struct = StructureDetector.getStructureAt(serverLevel, pos);
                    setpiece = SetpieceDetector.idAt(serverLevel, pos);
                    // Any failure while reading structure tags only leaves structTags empty;
                    // struct and setpiece are already filled in.
                    try {
                        StructureStart start = StructureDetector.firstAt(serverLevel, pos);
                        if (start != null && start.m_73603_()) {
                            Holder<Structure> structHolder = serverLevel.m_9598_()
                                    .m_175515_(Registries.f_256944_)
                                    .m_263177_(start.m_226861_());
                            // At most two structure tags are shown, joined with commas.
                            List<String> sTags = structHolder.m_203616_()
                                    .map(k -> "#" + k.f_203868_().toString())
                                    .limit(2)
                                    .toList();
                            if (!sTags.isEmpty()) {
                                structTags = String.join(", ", sTags);
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }

            Entity target = null;
            // An entity under the crosshair comes first; otherwise mc.f_91076_ is used when it is
            // set.
            if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.ENTITY
                    && mc.f_91077_ instanceof EntityHitResult ehr) {
                target = ehr.m_82443_();
            } else if (mc.f_91076_ != null) {
                target = mc.f_91076_;
            }

            List<String> sampled = new ArrayList<>();
            sampled.add("[Entity Director Debug HUD]");
            sampled.add("Dim: " + dim);
            sampled.add("Biome: " + biome);
            if (!bTags.isEmpty()) {
                sampled.add("  Tags: " + String.join(", ", bTags));
            }
            sampled.add("Pos: " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());

            int chunkMobs = ChunkDensityTracker.getPlayerChunkMobCount(mc);
            int total3x3 = ChunkDensityTracker.get3x3MobCount(mc);
            sampled.add("Chunk Mobs: " + chunkMobs + " | 3x3 Chunks: " + total3x3);
            if (ChunkDensityTracker.heatmapEnabled) {
                sampled.add("Heatmap: ACTIVE (flame alerts on >= 20 mobs)");
            }

            if (!struct.isEmpty()) {
                sampled.add("Structure: " + struct);
                if (!structTags.isEmpty()) {
                    sampled.add("  Tags: " + structTags);
                }
            }
            if (!setpiece.isEmpty()) {
                sampled.add("Piece: " + setpiece);
            }

            if (target instanceof Mob mob) {
                String mobId = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).toString();
                sampled.add("Target: " + mobId);

                int radius = 32;
                // The box is the player's block grown by 32 on every side, so it spans 65 blocks
                // on each axis and counts entities of the target's type around the player.
                AABB box = new AABB(pos).m_82400_(radius);
                int nearby = mc.f_91073_.m_142425_(mob.m_6095_(), box, e -> true).size();
                sampled.add("Nearby (r" + radius + "): " + nearby);

                if (serverLevel != null) {
                    // The mob is evaluated as a NATURAL spawn at its own current coordinates. The
                    // line shows the deciding rule, or the default when no rule decides.
                    SpawnEvaluator.EvaluationResult res = SpawnEvaluator.evaluate(
                            mob, serverLevel, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                            MobSpawnType.NATURAL);
                    SpawnRule rule = res.decidingRule();
                    if (rule != null) {
                        sampled.add("Rule: #" + rule.id + " (" + rule.action + ", prio " + rule.priority + ")");
                        sampled.add("Result: " + (res.cancelled() ? "BLOCKED" : "ALLOWED"));
                    } else {
                        sampled.add("Rule: (none - default ALLOW)");
                    }
                }
            } else if (target != null) {
                sampled.add("Target: " + String.valueOf(BuiltInRegistries.f_256780_.m_7981_(target.m_6095_())));
            } else {
                sampled.add("Target: (aim at a mob)");
            }

            // The finished lines are stored as an immutable list, and the deadline moves a quarter
            // second ahead.
            lines = List.copyOf(sampled);
            cachedLines = lines;
            nextSampleNanos = now + SAMPLE_INTERVAL_NANOS;
        }

        int maxW = 0;
        for (String s : lines)
            maxW = Math.max(maxW, font.m_92895_(s));
        // The panel fits the widest line plus 14 pixels of padding, and 10 pixels per line plus 8:
        // eight lines make it 88 pixels tall.
        int w = maxW + 14;
        int h = lines.size() * 10 + 8;
        int x = 8;
        int y = 8;

        Style.panel(g, x, y, w, h);
        int ty = y + 5;
        for (int i = 0; i < lines.size(); i++) {
            // The header line uses the accent colour and the rest use the plain text colour.
            int col = (i == 0) ? Style.ACCENT : Style.TEXT;
            g.m_280056_(font, lines.get(i), x + 6, ty, col, false);
            ty += 10;
        }
    }
}
