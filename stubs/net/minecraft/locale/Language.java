// Stand-in for Minecraft's Language: the English texts of every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Language {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> table;

    private Language() {
    }

    /** True if some lang file has the key. */
    public static boolean has(String key) {
        return key != null && table().containsKey(key);
    }

    /** The text for the key, or null if no lang file has it. */
    private static String get(String key) {
        return key == null ? null : table().get(key);
    }

    /** The key's text with its %s / %1$s / %d slots filled; a missing key gives the key itself. */
    public static String format(String key, Object... args) {
        String pattern = get(key);
        return pattern == null ? key : fill(pattern, args);
    }

    /** Fills %s, %n$s, %d and %% in the pattern; an argument that is missing leaves its slot as written. */
    private static String fill(String pattern, Object... args) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            // Any letter after % takes an argument here, so %d fills like %s, whereas Minecraft's
            // translatable text accepts only %s and treats other letters as a format error.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (args != null && index >= 0 && index < args.length) {
                Object a = args[index];
                out.append(a instanceof net.minecraft.network.chat.Component c ? c.getString() : String.valueOf(a));
            } else {
                out.append(m.group());
            }
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    private static synchronized Map<String, String> table() {
        if (table == null) {
            Map<String, String> t = new HashMap<>();
            try {
                ClassLoader cl = Language.class.getClassLoader();
                Enumeration<URL> roots = cl.getResources("assets");
                while (roots.hasMoreElements()) scan(roots.nextElement(), t);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the lang files", e);
            }
            table = t;
        }
        return table;
    }

    private static void scan(URL assets, Map<String, String> t) throws IOException {
        // Only directory roots are read: an assets folder inside a jar is skipped here, while
        // Minecraft also loads lang files packed in jars.
        if ("file".equals(assets.getProtocol())) {
            Path dir;
            try {
                dir = Paths.get(assets.toURI());
            } catch (URISyntaxException e) {
                return;
            }
            try (Stream<Path> files = Files.list(dir)) {
                for (Path ns : (Iterable<Path>) files::iterator) {
                    Path f = ns.resolve("lang").resolve("en_us.json");
                    if (Files.isRegularFile(f)) {
                        try (InputStream in = Files.newInputStream(f)) {
                            load(in, t);
                        }
                    }
                }
            }
        }
    }

    private static void load(InputStream in, Map<String, String> t) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) t.put(e.getKey(), e.getValue().getAsString());
        }
    }
}
