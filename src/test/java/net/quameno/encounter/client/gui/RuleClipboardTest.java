/*
 * Checks RuleClipboard's three parsers on one JSON sample of each rule kind. Each parser accepts
 * its own kind and gives it a new id. It returns null for the other kinds, for values outside
 * their ranges, for unknown action names and for text that is not one JSON object. Several
 * refusals are made by changing one value in a sample with String.replace.
 */
package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;
import org.junit.jupiter.api.Test;

/** Reading one pasted rule: its own kind with a fresh id, and nothing else. */
class RuleClipboardTest {
    /**
     * A spawn rule: an action and a rate, with no interval or chance.
     */
    private static final String SPAWN = "{\"id\":\"a1\",\"mobId\":\"minecraft:zombie\",\"action\":\"RATE\",\"rate\":40}";
    /**
     * A spawner rule: dimension, interval and chance, with no action.
     */
    private static final String SPAWNER = "{\"id\":\"b1\",\"mobId\":\"minecraft:husk\",\"dimension\":\"minecraft:overworld\","
            + "\"intervalSeconds\":30,\"chancePerCheck\":0.5}";
    /**
     * A loot rule with REMOVE and a single drop of one beef.
     */
    private static final String LOOT = "{\"id\":\"c1\",\"mobId\":\"minecraft:cow\",\"action\":\"REMOVE\","
            + "\"drops\":[{\"item\":\"minecraft:beef\",\"min\":1,\"max\":1}]}";

    @Test
    void eachKindReadsItsOwnJsonWithAFreshId() {
        SpawnRule spawn = RuleClipboard.parseSpawnRule(SPAWN);
        assertEquals(SpawnRule.Action.RATE, spawn.action);
        assertEquals(40, spawn.rate);
        // The pasted id a1 is not kept.
        assertNotEquals("a1", spawn.id);

        SpawnerRule spawner = RuleClipboard.parseSpawnerRule(SPAWNER);
        assertEquals(30, spawner.intervalSeconds);
        assertNotEquals("b1", spawner.id);
        // With the key perSecond in place of chancePerCheck, the value 0.5 still ends up in
        // chancePerCheck.
        assertEquals(0.5F, RuleClipboard.parseSpawnerRule(SPAWNER.replace("chancePerCheck", "perSecond")).chancePerCheck);

        LootRule loot = RuleClipboard.parseLootRule(LOOT);
        assertEquals("minecraft:beef", loot.drops.get(0).item);
        assertNotEquals("c1", loot.id);
    }

    @Test
    void anotherKindsRuleOrOtherTextIsRefused() {
        // A spawn rule is not a spawner: without these checks it would spawn zombies every second.
        assertNull(RuleClipboard.parseSpawnerRule(SPAWN));
        assertNull(RuleClipboard.parseSpawnRule(SPAWNER));
        assertNull(RuleClipboard.parseSpawnRule(LOOT));
        assertNull(RuleClipboard.parseLootRule(SPAWN));
        assertNull(RuleClipboard.parseLootRule(SPAWNER));
        // An ADD loot rule with no drops is refused, like the "needs at least one item" case in
        // EditorValidationTest.
        assertNull(RuleClipboard.parseLootRule("{\"mobId\":\"minecraft:cow\",\"action\":\"ADD\"}"));

        // A chance of 1.5 lies above the allowed 100%; the next line's 0 lies at the excluded
        // lower end.
        assertNull(RuleClipboard.parseSpawnerRule(SPAWNER.replace("0.5", "1.5")));
        assertNull(RuleClipboard.parseSpawnerRule(SPAWNER.replace("0.5", "0")));
        // "30" appears only as the interval, so this sets intervalSeconds to 0.
        assertNull(RuleClipboard.parseSpawnerRule(SPAWNER.replace("30", "0")));
        // An unknown action name gives null instead of an exception.
        assertNull(RuleClipboard.parseSpawnRule(SPAWN.replace("RATE", "EXPLODE")));
        assertNull(RuleClipboard.parseSpawnRule("not json {"));
        // Valid JSON that is an array and not an object is refused.
        assertNull(RuleClipboard.parseSpawnRule("[1, 2]"));
        // Blank text is refused like malformed text.
        assertNull(RuleClipboard.parseSpawnRule("  "));
    }
}
