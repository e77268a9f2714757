/*
 * Collects every translation key the mod's sources use and checks each against the English
 * language file. Sources are read with comments stripped, and string constants that end in a dot
 * are rewritten into full literals. Each remaining literal is then taken either as a whole key or
 * as a dotted prefix, which is expanded with suffixes gathered from other source files or from
 * enum constants. Calls to the three translation methods matched by CALL also have their argument
 * count compared with the %s count of their text. The code map must be filled before source, find
 * or firstArgs read from it. All problems are gathered and asserted together, so one run lists
 * every one.
 */
package net.quameno.encounter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.quameno.encounter.client.gui.MobBrowserScreen;
import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every translation key the mod's code uses must have a text in en_us.json, with one %s per
 * argument passed. Keys come from the sources: literal keys,
 * constant prefixes joined with literals (K + "denies"), and the concatenated families below,
 * whose suffixes are read from the code that builds them or from the enums themselves.
 */
class LangKeysTest {
    /**
     * Root of the scan; keys of the code map are paths relative to it.
     */
    private static final Path SRC = Path.of("src/main/java/net/quameno/encounter");
    private static final Path LANG = Path.of("src/main/resources/assets/encounterdirector/lang/en_us.json");
    private static final String G = "gui.encounterdirector.";
    /**
     * Group 1 is the body of a double-quoted literal with its escapes kept as written; a newline
     * ends the match, so a literal never spans lines.
     */
    private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\\\n]|\\\\.)*)\"");
    /**
     * Matches whole keys under the gui, command or key namespaces plus the key-category name; the
     * tail may end in a dot, which is how prefixes are told apart from full keys below.
     */
    private static final Pattern MOD_KEY = Pattern.compile(
            "(?:gui|command|key)\\.encounterdirector\\.[a-z0-9_.]*|key\\.categories\\.encounterdirector");
    /**
     * The match ends at the opening parenthesis, so call.end() - 1 is the index args() needs.
     */
    private static final Pattern CALL = Pattern.compile("\\b(m_237115_|m_237110_|m_118938_)\\s*\\(");

    /**
     * TreeMap keeps files in path order, so problems come out sorted by file.
     */
    private final Map<String, String> code = new TreeMap<>();   // path -> source without comments
    private final Set<String> required = new TreeSet<>();
    private final List<String> problems = new ArrayList<>();

    @Test
    void everyUsedKeyHasText() throws IOException, ClassNotFoundException {
        try (Stream<Path> files = Files.walk(SRC)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".java")).toList())
                code.put(SRC.relativize(p).toString().replace('\\', '/'), Files.readString(p, StandardCharsets.UTF_8)
                        .replaceAll("(?s)(\"(?:[^\"\\\\\\n]|\\\\.)*\"|'(?:[^'\\\\\\n]|\\\\.)*')|//[^\\n]*|/\\*.*?\\*/", "$1 "));
        }
        // Values are later read with getAsString, so each key checked for arguments must map to a
        // plain string.
        JsonObject json = JsonParser.parseString(Files.readString(LANG, StandardCharsets.UTF_8)).getAsJsonObject();

        // Families built as "prefix." + something: prefix -> where the suffixes come from.
        Map<String, Set<String>> families = new HashMap<>();
        // Labels of the spawn-rule editor come from row(...) calls in two files, with picker(...)
        // labels added below.
        Set<String> editRows = union(firstArgs("ConditionRows.java", "row"), firstArgs("SpawnRuleEditScreen.java", "row"));
        families.put(G + "edit.label.", union(editRows, firstArgs("ConditionRows.java", "picker")));
        families.put(G + "spawner.label.", firstArgs("SpawnerRuleEditScreen.java", "row"));
        families.put(G + "loot.label.", firstArgs("LootRuleEditScreen.java", "row"));
        families.put(G + "section.", union(firstArgs("SpawnRuleEditScreen.java", "section"),
                firstArgs("SpawnerRuleEditScreen.java", "section"), firstArgs("LootRuleEditScreen.java", "section")));
        // The literals inside the Sidebar's keys array initializer are the nav suffixes.
        families.put(G + "nav.", literals(find("Sidebar.java", "String\\[\\]\\s+keys\\s*=\\s*\\{([^}]*)\\}")));
        families.put(G + "probe.", firstArgs("RuleProbe.java", "new\\s+Line"));
        // Each [^)]* stops at the first ')', so these List.of initializers must not contain nested
        // parentheses.
        Set<String> choices = literals(find("Conditions.java", "DIFFICULTIES\\s*=\\s*List\\.of\\(([^)]*)\\)")
                + find("Conditions.java", "TIMES\\s*=\\s*List\\.of\\(([^)]*)\\)")
                + find("Conditions.java", "WEATHERS\\s*=\\s*List\\.of\\(([^)]*)\\)")
                + find("Conditions.java", "SKY\\s*=\\s*List\\.of\\(([^)]*)\\)")
                + find("DensityCap.java", "SCOPES\\s*=\\s*List\\.of\\(([^)]*)\\)"));
        choices.remove("");   // the empty value is labelled by the literal keys choice.any / choice.radius
        families.put(G + "edit.choice.", choices);
        // Enum families use each constant's name in lower case, e.g. a constant FOO_BAR gives the
        // suffix foo_bar.
        families.put(G + "browser.group.", names(MobBrowserScreen.Grouping.values()));
        families.put(G + "browser.filter.", names(MobBrowserScreen.RuleFilter.values()));
        families.put(G + "edit.action.", names(SpawnRule.Action.values()));
        families.put(G + "loot.action.", names(LootRule.Action.values()));
        // The nested enum is loaded by its binary name ($ marks the inner class); if the class is
        // missing, Class.forName throws and the test fails.
        families.put(G + "encounters.quest.", names((Enum<?>[]) Class.forName(
                "net.quameno.encounter.scenario.client.EncounterEditor$Slot").getEnumConstants()));

        for (Map.Entry<String, String> file : code.entrySet()) {
            String src = file.getValue();
            // String K = "prefix."; then K + "suffix" and K + (a ? "x" : "y") are written out as literals.
            Matcher c = Pattern.compile("String\\s+(\\w+)\\s*=\\s*\"([^\"]+\\.)\"\\s*;").matcher(src);
            Map<String, String> constants = new HashMap<>();
            while (c.find()) if (MOD_KEY.matcher(c.group(2)).matches()) constants.put(c.group(1), c.group(2));
            for (Map.Entry<String, String> k : constants.entrySet()) {
                // The declaration is removed so its dotted literal is not later taken as a family
                // prefix and reported as unknown.
                src = Pattern.compile("String\\s+" + k.getKey() + "\\s*=\\s*\"[^\"]*\"\\s*;").matcher(src).replaceAll("");
                // Replacing K + " with "prefix. merges the two, e.g. K + "denies" becomes one
                // literal "<value of K>denies".
                src = Pattern.compile("\\b" + k.getKey() + "\\s*\\+\\s*\"").matcher(src)
                        .replaceAll(Matcher.quoteReplacement("\"" + k.getValue()));
                // Inside a parenthesised expression without nested parentheses, each literal gets
                // the prefix, so K + (a ? "x" : "y") becomes (a ? "<K>x" : "<K>y").
                src = Pattern.compile("\\b" + k.getKey() + "\\s*\\+\\s*\\(([^()]*)\\)").matcher(src).replaceAll(m ->
                        Matcher.quoteReplacement("(" + LITERAL.matcher(m.group(1)).replaceAll(
                                l -> Matcher.quoteReplacement("\"" + k.getValue() + l.group(1) + "\"")) + ")"));
                // Any K + left after both rewrites joins a non-literal whose value this scan
                // cannot know.
                if (Pattern.compile("\\b" + k.getKey() + "\\s*\\+").matcher(src).find())
                    problems.add(file.getKey() + ": " + k.getKey() + " + <something other than a literal>");
            }
            Matcher lit = LITERAL.matcher(src);
            while (lit.find()) {
                String s = lit.group(1);
                // Strings that are not mod keys are skipped, as are prefixes ending in .desc.
                if (!MOD_KEY.matcher(s).matches() || s.endsWith(".desc.")) continue;   // help texts guarded by I18n.m_118936_
                // A key without a trailing dot is complete; a dotted one is a prefix that must be
                // registered in families with at least one suffix.
                if (!s.endsWith(".")) required.add(s);
                else if (!families.containsKey(s)) problems.add(file.getKey() + ": unknown key family \"" + s + "\" + ...");
                else if (families.get(s).isEmpty()) problems.add(file.getKey() + ": found no suffixes for " + s);
                else for (String suffix : families.get(s)) required.add(s + suffix);
            }
            // Literal keys passed to the translation calls, and their argument counts.
            Matcher call = CALL.matcher(src);
            while (call.find()) {
                // Splits the call's arguments from its opening parenthesis.
                List<String> args = args(src, call.end() - 1);
                if (args.isEmpty()) continue;
                // A key built with + was already expanded by the literal scan above, so only its
                // count check is skipped; otherwise every literal in the argument (both branches
                // of a ternary, say) is a key.
                Set<String> keys = args.get(0).contains("+") ? Set.of() : literals(args.get(0));
                required.addAll(keys);
                // The first argument is the key; the rest fill the placeholders.
                int n = args.size() - 1;
                // A single new Object[] { ... } argument counts as its elements, split from the
                // '{'.
                if (n == 1 && args.get(1).matches("(?s)new\\s+Object\\s*\\[\\s*]\\s*\\{.*}"))
                    n = args(args.get(1), args.get(1).indexOf('{')).size();
                // Keys absent from the file are reported once, after the loop, not here.
                for (String key : keys)
                    if (json.has(key) && placeholders(json.get(key).getAsString()) != n)
                        problems.add(file.getKey() + ": " + key + " gets " + n + " argument(s) but its text has "
                                + placeholders(json.get(key).getAsString()) + " %s");
            }
        }
        for (String key : required) if (!json.has(key)) problems.add("no text for " + key);
        // Guards against the patterns silently matching almost nothing, which would otherwise
        // leave problems empty and the test passing.
        assertTrue(required.size() > 100, "key scan found too few keys: " + required.size());
        assertTrue(problems.isEmpty(), String.join("\n", problems));
    }

    /** Literals in the first argument of each call of [name] (a regex) in [file]. */
    private Set<String> firstArgs(String file, String name) {
        Set<String> out = new TreeSet<>();
        // name is a regex, so callers can pass patterns such as new\s+Line.
        Matcher m = Pattern.compile("\\b" + name + "\\s*\\(").matcher(source(file));
        while (m.find()) out.addAll(literals(args(source(file), m.end() - 1).stream().findFirst().orElse("")));
        return out;
    }

    /** The top-level pieces between the bracket at [open] and its partner, split at commas. */
    private static List<String> args(String s, int open) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = open + 1;
        for (int i = open; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"' || ch == '\'') {
                while (s.charAt(++i) != ch) if (s.charAt(i) == '\\') i++;
            } else if (ch == '(' || ch == '{' || ch == '[') depth++;
            else if (ch == ')' || ch == '}' || ch == ']') {
                // The bracket that brings depth back to 0 closes the one at open and ends the
                // scan.
                if (--depth == 0) { out.add(s.substring(start, i).trim()); break; }
            } else if (ch == ',' && depth == 1) { out.add(s.substring(start, i).trim()); start = i + 1; }
        }
        // An empty pair "()" yields one empty piece, cleared so a call without arguments gives an
        // empty list.
        if (out.size() == 1 && out.get(0).isEmpty()) out.clear();
        return out;
    }

    /** The one source file with this name. */
    private String source(String name) {
        // The leading "/" makes the match whole-name, so "Rows.java" does not match
        // "ConditionRows.java"; exactly one hit is required.
        List<String> hits = code.keySet().stream().filter(k -> ("/" + k).endsWith("/" + name)).toList();
        assertEquals(1, hits.size(), "sources named " + name + ": " + hits);
        return code.get(hits.get(0));
    }

    /**
     * Returns group 1 of the first match, failing the test when there is none.
     */
    private String find(String file, String regex) {
        Matcher m = Pattern.compile(regex).matcher(source(file));
        assertTrue(m.find(), file + " has no " + regex);
        // The trailing comma keeps groups separated when several results are concatenated, as for
        // the choice lists.
        return m.group(1) + ",";
    }

    /**
     * Returns the distinct bodies of all double-quoted literals in s.
     */
    private static Set<String> literals(String s) {
        Set<String> out = new TreeSet<>();
        Matcher m = LITERAL.matcher(s);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    /**
     * Counts %s and positional %N$s after dropping escaped %%, e.g. "%s of %2$s (100%%)" gives 2.
     */
    private static int placeholders(String text) {
        Matcher m = Pattern.compile("%(?:\\d+\\$)?s").matcher(text.replace("%%", ""));
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    private static Set<String> names(Enum<?>[] values) {
        Set<String> out = new TreeSet<>();
        // Locale.ROOT keeps lower-casing the same whatever the default locale.
        for (Enum<?> v : values) out.add(v.name().toLowerCase(Locale.ROOT));
        return out;
    }

    @SafeVarargs
    private static Set<String> union(Set<String>... sets) {
        Set<String> out = new TreeSet<>();
        for (Set<String> s : sets) out.addAll(s);
        return out;
    }
}
