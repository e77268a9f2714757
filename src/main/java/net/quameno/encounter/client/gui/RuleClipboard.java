package net.quameno.encounter.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.RuleBase;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;

/** Import/export of rules as JSON on the system clipboard. */
public final class RuleClipboard {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private RuleClipboard() {}

    /** Serialize a rule to pretty JSON and copy it. */
    public static void copy(Object rule) {
        if (rule == null) return;
        try {
            String json = GSON.toJson(rule);
            // Writes the JSON to the system clipboard through the game's keyboard handler.
            Minecraft.m_91087_().f_91068_.m_90911_(json);
            notifyUser("gui.encounterdirector.clipboard.copied");
        } catch (Exception e) {
            notifyUser("gui.encounterdirector.clipboard.error");
        }
    }

    /** Raw clipboard text, or "" if it can't be read. */
    public static String read() {
        try {
            // Clipboard read failures give "" so callers only need to handle blank text.
            return Minecraft.m_91087_().f_91068_.m_90876_();
        } catch (Exception e) {
            return "";
        }
    }

    /** Parse a SpawnRule from JSON, or null if it isn't one. The parsed rule
     *  gets a fresh id. */
    public static SpawnRule parseSpawnRule(String json) {
        if (json == null || json.isBlank()) return null;
        try {
            SpawnRule r = GSON.fromJson(json, SpawnRule.class);
            // A rule without an action is rejected, which screens out JSON of other shapes that
            // Gson would still parse.
            if (r == null || r.action == null || !hasKeys(json, "action")) return null;
            // The id is replaced so a pasted rule never shares an id with the rule it was copied
            // from.
            r.id = RuleBase.newId();
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    /** Parse a SpawnerRule from JSON, or null if it isn't one. The parsed
     *  rule gets a fresh id and basic sanity check. */
    public static SpawnerRule parseSpawnerRule(String json) {
        if (json == null || json.isBlank()) return null;
        try {
            SpawnerRule r = GSON.fromJson(json, SpawnerRule.class);
            // The negated comparisons also reject NaN, so chancePerCheck must lie in (0, 1] and
            // intervalSeconds must be positive. Only spawner rules have intervalSeconds, so it is the
            // one key required; the chance may come under its old name perSecond.
            if (r == null || r.mobId == null || r.intervalSeconds <= 0 || !(r.chancePerCheck > 0.0F)
                    || !(r.chancePerCheck <= 1.0F) || !hasKeys(json, "intervalSeconds"))
                return null;
            r.id = RuleBase.newId();
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    /** Parse a LootRule from JSON, or null if it isn't one. */
    public static LootRule parseLootRule(String json) {
        if (json == null || json.isBlank()) return null;
        try {
            LootRule r = GSON.fromJson(json, LootRule.class);
            // Both action and drops are required.
            if (r == null || r.action == null || r.drops == null || !hasKeys(json, "action", "drops")) return null;
            r.id = RuleBase.newId();
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gson builds rules through their constructors, so a field missing from the JSON keeps its
     * initial value (a DENY action, a blank mob id, a 1 s interval) instead of null; required fields are looked
     * up in the JSON itself.
     */
    private static boolean hasKeys(String json, String... keys) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        for (String key : keys) if (!o.has(key)) return false;
        return true;
    }

    /** Full export: all rules in one JSON blob. */
    public static class FullExport {
        public List<SpawnRule> spawnRules;
        public List<SpawnerRule> spawnerRules;
        public List<LootRule> lootRules;

        public FullExport() {}

        public FullExport(List<SpawnRule> spawnRules,
                         List<SpawnerRule> spawnerRules,
                         List<LootRule> lootRules) {
            this.spawnRules = spawnRules;
            this.spawnerRules = spawnerRules;
            this.lootRules = lootRules;
        }
    }

    /** Export ALL rules (spawn+spawner+loot) from the session to clipboard. */
    public static void exportAll(RuleSession session) {
        if (session == null) return;
        try {
            // The session lists are serialized directly, not copied.
            FullExport export = new FullExport(
                session.rules,
                session.spawners,
                session.loot
            );
            String json = GSON.toJson(export);
            Minecraft.m_91087_().f_91068_.m_90911_(json);
            notifyUser("gui.encounterdirector.clipboard.exported_all");
        } catch (Exception e) {
            notifyUser("gui.encounterdirector.clipboard.error");
        }
    }

    /** Import ALL rules from clipboard JSON and add to the session. Returns true if successful. */
    public static boolean importAll(RuleSession session) {
        if (session == null) return false;
        String text = read();
        if (text == null || text.isBlank()) {
            notifyUser("gui.encounterdirector.clipboard.error");
            return false;
        }
        try {
            FullExport imported = GSON.fromJson(text, FullExport.class);
            // JSON without any of the three lists is treated as not an export, so a single pasted
            // rule does not count.
            if (imported == null
                    || imported.spawnRules == null && imported.spawnerRules == null && imported.lootRules == null) {
                notifyUser("gui.encounterdirector.clipboard.error");
                return false;
            }
            int added = 0;
            if (imported.spawnRules != null) {
                for (SpawnRule r : imported.spawnRules) {
                    // Bulk import checks less than the single pastes: the required keys are not
                    // looked up in the JSON.
                    if (r != null && r.action != null) {
                        // Each imported rule gets a fresh id so repeated imports add new rules
                        // rather than clashing with existing ones.
                        r.id = RuleBase.newId();
                        session.rules.add(r);
                        added++;
                    }
                }
            }
            if (imported.spawnerRules != null) {
                for (SpawnerRule r : imported.spawnerRules) {
                    // The same interval and chance checks as parseSpawnerRule.
                    if (r != null && r.mobId != null && r.intervalSeconds > 0 && r.chancePerCheck > 0.0F && r.chancePerCheck <= 1.0F) {
                        r.id = RuleBase.newId();
                        session.spawners.add(r);
                        added++;
                    }
                }
            }
            if (imported.lootRules != null) {
                for (LootRule r : imported.lootRules) {
                    if (r != null && r.action != null) {
                        r.id = RuleBase.newId();
                        session.loot.add(r);
                        added++;
                    }
                }
            }
            // Imported rules are appended to the existing lists; nothing is replaced or
            // deduplicated. Zero valid rules counts as failure.
            if (added > 0) {
                session.markDirty();
                notifyUser("gui.encounterdirector.clipboard.imported_all");
                return true;
            }
        } catch (Exception e) {
            // Not a FullExport or invalid JSON
        }
        // Reached on parse failure, on an exception, or when no rule was added.
        notifyUser("gui.encounterdirector.clipboard.error");
        return false;
    }

    /** Brief status line via the action bar. */
    public static void notifyUser(String translationKey) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player (e.g. not in a world) the notice is silently dropped; true sends it to
        // the action bar instead of chat.
        if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237115_(translationKey), true);
    }
}
