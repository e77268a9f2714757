/*
 * Calls the editor checks directly on rule objects, changing one field between assertions so each
 * call shows which check now fails first. The ConditionRows instance is built once and then reads
 * the rule's fields as they stand at each validate call. The spawner and loot checks return a
 * readable reason, or null when the rule can work.
 */
package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;
import org.junit.jupiter.api.Test;

/** The checks an editor's Apply runs before it changes the rule: the condition rows, then the rule itself. */
class EditorValidationTest {
    @Test
    void conditionRowsReportTheFirstBadRangeAndLetOpenBoundsPass() {
        SpawnRule rule = new SpawnRule("minecraft:zombie", SpawnRule.Action.DENY);
        ConditionRows rows = new ConditionRows(rule, null, null);
        rule.minY = 80;
        rule.maxLight = 2;
        // Only minY is set for height and only maxLight for light, so each range has one open side
        // and validate returns null.
        assertNull(rows.validate(), "one bound of a range is never an error");

        // From here three ranges are broken at once: Y (80 over 10), light (9 over 2) and a cap of
        // 0.
        rule.maxY = 10;
        rule.minLight = 9;
        rule.maxCount = 0;
        // With all three broken, the Y error is reported, so Y is checked before light and light
        // before the cap.
        assertEquals("gui.encounterdirector.edit.error.y", rows.validate());
        // maxY now equals minY (80 to 80), and the next result is the light error, so equal bounds
        // pass.
        rule.maxY = 80;
        assertEquals("gui.encounterdirector.edit.error.light", rows.validate());
        // minLight 2 now equals maxLight 2, which passes the same way and leaves only the cap of 0
        // failing.
        rule.minLight = 2;
        assertEquals("gui.encounterdirector.edit.error.cap", rows.validate());
        // A cap of 1 is accepted where 0 was refused.
        rule.maxCount = 1;
        assertNull(rows.validate());
    }

    @Test
    void spawnerAndLootRulesNameWhatKeepsThemFromWorking() {
        // The blank id " " counts as no mob id.
        SpawnerRule spawner = SpawnerRule.forNewRule(" ");
        assertEquals("no mob id", spawner.impossibleReason());
        spawner.mobId = "minecraft:husk";
        assertNull(spawner.impossibleReason(), "a new rule falls back to the overworld");
        // A chance of 0 is refused; the message gives the allowed range as greater than 0% and at
        // most 100%.
        spawner.chancePerCheck = 0f;
        assertEquals("roll chance must be greater than 0% and at most 100%", spawner.impossibleReason());
        spawner.chancePerCheck = 0.5f;
        spawner.groupMin = 3;
        spawner.groupMax = 0;
        assertEquals("groupMax 0 below groupMin 3", spawner.impossibleReason());

        // A new LootRule reports the ADD action with no drops.
        LootRule loot = new LootRule();
        assertEquals("action ADD needs at least one item", loot.impossibleReason());
        loot.action = LootRule.Action.CLEAR;
        assertNull(loot.impossibleReason(), "clearing needs no item");
        loot.action = LootRule.Action.ADD;
        LootRule.Drop drop = new LootRule.Drop();
        drop.item = "minecraft:bone";
        drop.min = 2;
        drop.max = 1;
        loot.drops.add(drop);
        // The reason names the item and gives max before min, here 1 and 2.
        assertEquals("item minecraft:bone: max 1 is below min 2", loot.impossibleReason());
    }
}
