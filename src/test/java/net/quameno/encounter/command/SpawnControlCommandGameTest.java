/*
 * Seeds the rule files, runs /ed commands in GameRun scripts and compares the chat lines they
 * print. The chat helper anchors on the first output line equal to a given header and keeps only
 * chat lines from there on. Tests can therefore take subList ranges counted from that header.
 */
package net.quameno.encounter.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameRun;

/** The /ed rule commands in the stand-in game. */
class SpawnControlCommandGameTest {
    private static final String DIR = "config/encounterdirector/";

    private static List<String> chat(String out, String from) {
        List<String> lines = out.lines().toList();
        // The header must equal a whole output line. If it is missing, the assertion fails with
        // the full output as its message.
        int i = lines.indexOf(from);
        assertTrue(i >= 0, out);
        return lines.subList(i, lines.size()).stream().filter(l -> l.startsWith("[chat] ")).toList();
    }

    @Test
    void statusGivesEveryLineWithItsFigures(@TempDir Path run) throws Exception {
        // Four spawn rules: a zombie rule with a biome, a skeleton KEEP, a disabled creeper, and a
        // minecraft:* wildcard whose minY 50 lies above its maxY 10.
        GameRun.file(run, DIR + "rules.json", "[{\"mobId\":\"minecraft:zombie\",\"action\":\"ALLOW\",\"biome\":\"minecraft:desert\"},"
                + "{\"mobId\":\"minecraft:skeleton\",\"action\":\"KEEP\"},"
                + "{\"mobId\":\"minecraft:creeper\",\"action\":\"DENY\",\"enabled\":false},"
                + "{\"mobId\":\"minecraft:*\",\"action\":\"DENY\",\"minY\":50,\"maxY\":10}]");
        GameRun.file(run, DIR + "spawners.json", "[{\"mobId\":\"minecraft:zombie\",\"dimension\":\"minecraft:overworld\"},"
                + "{\"mobId\":\"minecraft:zombie\",\"dimension\":\"minecraft:the_nether\",\"groupMin\":3,\"groupMax\":1}]");
        GameRun.file(run, DIR + "loot.json", "[{\"mobId\":\"minecraft:pig\",\"action\":\"CLEAR\"}]");
        // One natural zombie: the position check evaluates, the finalize hook reuses that result.
        String out = GameRun.play(run, "set time midnight\nspawn minecraft:zombie 5 64 5\n/ed status");
        // Traced from the seeds: 4 loaded, 3 enabled with the creeper off. The index counts 3
        // exact ids, the disabled creeper included, and 1 wildcard namespace. The one rule that
        // can never match has the inverted Y range, and the one despawn rule is the skeleton's
        // KEEP. Of the 2 spawners, the nether entry has groupMin 3 above groupMax 1, leaving 1
        // active. The single natural zombie gives 1 reused check out of 2.
        assertEquals(List.of("[chat] Entity Director status",
                "[chat] Spawn rules: 4 loaded, 3 enabled",
                "[chat] Rule index: 3 exact mob ids, 1 wildcard namespaces, 0 any-mob rules, 1 mobs cached",
                "[chat] The spawn rules file matches the loaded rules (4).",
                "[chat] 1 spawn rules can never match.",
                "[chat] 1 enabled rules act on despawning (DESPAWN or KEEP).",
                "[chat] Rules without a spawn type apply to: NATURAL + CHUNK_GENERATION",
                "[chat] Spawner rules: 2 loaded, 1 active, in 1 dimensions",
                "[chat] 1 spawner rules can never spawn anything.",
                "[chat] Evaluation memo: 1 of 2 checks reused a result (50%)",
                "[chat] Loot rules: 1 loaded, 1 enabled, for 1 mob ids or namespaces",
                "[chat] Spawn rules act through the mob spawn events; despawn rules when a mob may despawn."),
                chat(out, "[chat] Entity Director status").subList(0, 12));
        // The gameplay line comes later and its figures vary, so only its prefix is checked.
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[chat] Gameplay: phase=")), out);
    }

    @Test
    void reloadLoadsTheFileStatusSaidDiffered(@TempDir Path run) throws Exception {
        // The user saves rules.json in an editor while the game runs.
        String out = GameRun.playEditing(run, "/ed test minecraft:zombie",
                () -> GameRun.file(run, DIR + "rules.json", "[{\"id\":\"late\",\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\"}]"),
                "/ed status\n/ed reload\n/ed test minecraft:zombie\n/ed status");
        assertTrue(out.contains("[chat] The spawn rules file has 1 rules, but 0 are loaded. Use /ed reload to load the file."), out);
        assertTrue(out.contains("[chat] Reloaded 1 spawn rules."), out);
        // In order: the test before the reload finds no rule, and the one after finds "late".
        assertEquals(List.of("[chat] No rule decides this spawn.", "[chat] Deciding rule: late (priority 0): DENY"),
                out.lines().filter(l -> l.startsWith("[chat] No rule") || l.startsWith("[chat] Deciding")).toList());
        assertTrue(out.contains("[chat] The spawn rules file matches the loaded rules (1)."), out);
    }

    @Test
    void testNamesTheDecidingRuleHereAndNoneElsewhere(@TempDir Path run) throws Exception {
        GameRun.file(run, DIR + "rules.json", "[{\"id\":\"thin\",\"mobId\":\"minecraft:zombie\",\"action\":\"RATE\",\"rate\":25,"
                + "\"priority\":3,\"biome\":\"#minecraft:is_badlands\",\"note\":\"fewer in the mesa\"}]");
        // The badlands area spans -10 to 10 in x and z. It covers the start at 0, 64, 0 but not
        // 40, 64, 40, which is plains.
        String out = GameRun.play(run, "biome minecraft:badlands -10 -10 10 10\n/ed test minecraft:zombie\n"
                + "tp 40 64 40\n/ed test minecraft:zombie");
        assertEquals(List.of("[chat] Spawn test for minecraft:zombie (natural spawn here)",
                "[chat] Position: 0, 64, 0 in minecraft:overworld",
                "[chat] Biome: minecraft:badlands",
                "[chat] Structure: none",
                "[chat] Deciding rule: thin (priority 3): RATE 25%",
                "[chat] Note: fewer in the mesa"), chat(out, "[chat] Spawn test for minecraft:zombie (natural spawn here)").subList(0, 6));
        // Outside the biome tag the rule does not apply, and the test ends with the allow result.
        assertTrue(out.contains("[chat] Biome: minecraft:plains\n[chat] Structure: none\n[chat] No rule decides this spawn.\n"
                + "[chat] Result: the spawn would be allowed (no rule applies)."), out);
    }

    @Test
    void densityCountsMobsPerChunkAroundThePlayer(@TempDir Path run) throws Exception {
        // The zombie at 3,3, the pig at 5,5 and the cow at 6,6 share chunk 0,0, since x and z lie
        // between 0 and 15. The zombie at x 20 is in the next chunk along x.
        String out = GameRun.play(run, "spawn minecraft:zombie 3 64 3 spawn_egg\nspawn minecraft:pig 5 64 5 spawn_egg\n"
                + "spawn minecraft:cow 6 64 6 spawn_egg\nspawn minecraft:zombie 20 64 3 spawn_egg\n/ed density");
        List<String> grid = chat(out, "[chat] §6=== Entity Director Chunk Density (5x5) ===");
        // This line holds the player's chunk as the starred 3 and, beside it, the 1 from the chunk
        // at x 20.
        assertEquals("[chat]  [§a 0§r] [§a 0§r] §b[§a 3§b*]§r [§a 1§r] [§a 0§r] ", grid.get(4), out);
        // Total 4 is the sum of both chunks, and the peak is the player's chunk 0, 0 with 3.
        assertEquals("[chat] §7Total: §f4 mobs §7| Here: §b3 §7| Peak: §c3 mobs §7at Chunk [0, 0]", grid.get(7), out);
    }

    @Test
    void denyTargetWritesAPriority100DenyForTheMobInSight(@TempDir Path run) throws Exception {
        // The first deny-target looks at nothing and must fail. The second looks at the witch and
        // writes a rule, after which a witch spawned at midnight is refused by the position check.
        String out = GameRun.play(run, "spawn minecraft:witch 6 64 6 spawn_egg\nlook none\n/ed deny-target\nlook minecraft:witch\n"
                + "/ed deny-target\nset time midnight\nspawn minecraft:witch 9 64 9");
        assertTrue(out.contains("[chat] §c[Entity Director] No mob found in crosshair within 32 blocks. Look directly at a mob to deny it."), out);
        // The created rule id appears as eight word characters; the pattern accepts any such id.
        assertTrue(out.lines().anyMatch(l -> l.matches("\\[chat\\] §a\\[Entity Director\\] Blocked §eminecraft:witch§a from spawning! "
                + "\\(Created rule #\\w{8}, Priority 100\\)")), out);
        assertTrue(out.lines().anyMatch(l -> l.matches("\\[spawn\\] minecraft:witch #\\d+ at 9.50 64 9.50: refused \\(position check\\)")), out);
        String rules = GameRun.read(run, DIR + "rules.json");
        // The note records the command and the name of the player who ran it.
        assertTrue(rules.contains("\"action\": \"DENY\"") && rules.contains("\"priority\": 100")
                && rules.contains("\"mobId\": \"minecraft:witch\"") && rules.contains("\"note\": \"Denied via /ed deny-target by Dev\""), rules);
    }
}
