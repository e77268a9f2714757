package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the stand-in game in the test process, as the launcher does, and returns what the player saw. */
public final class GameRun {
    private GameRun() {
    }

    /** Writes a file under the run folder (for example "config/encounterdirector/rules.json"). */
    public static void file(Path runDir, String relative, String text) throws Exception {
        Path p = runDir.resolve(relative);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text, StandardCharsets.UTF_8);
    }

    /**
     * Reads a file under the run folder as UTF-8, such as one the game wrote.
     */
    public static String read(Path runDir, String relative) throws Exception {
        return Files.readString(runDir.resolve(relative), StandardCharsets.UTF_8);
    }

    /** Runs the actions, one a line, in a game whose run folder is runDir; extra mod ids may follow. */
    public static String play(Path runDir, String actions, String... mods) throws Exception {
        return play(runDir, new BufferedReader(new StringReader(actions)), mods);
    }

    /** A change made outside the game while it runs, such as a user saving a config file. */
    public interface Edit {
        void run() throws Exception;
    }

    /** Plays the actions before, makes the edit (as a user saving a file while the game runs), then the rest. */
    public static String playEditing(Path runDir, String before, Edit edit, String after) throws Exception {
        // The edit runs when the game reads the marker line, between the before and after actions;
        // the marker itself is still handed to the game.
        BufferedReader actions = new BufferedReader(new StringReader(before + "\n#edit\n" + after)) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if ("#edit".equals(line)) {
                    try {
                        edit.run();
                    } catch (Exception e) {
                        // readLine may only throw IOException, so a failing edit is wrapped in
                        // one.
                        throw new IOException(e);
                    }
                }
                return line;
            }
        };
        // Runs with no extra mods.
        return play(runDir, actions);
    }

    /** The same, reading the actions from a reader (which may, say, change a file between two lines). */
    public static String play(Path runDir, BufferedReader actions, String... mods) throws Exception {
        // Layout: main class, the mods, then --run and the folder, so three slots plus one per
        // mod.
        String[] args = new String[3 + mods.length];
        args[0] = "net.quameno.encounter.EncounterDirectorMod";
        System.arraycopy(mods, 0, args, 1, mods.length);
        args[mods.length + 1] = "--run";
        args[mods.length + 2] = runDir.toString();
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Captures everything the game prints; the old stream is restored in finally even if the
        // run throws.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            StandInGame.run(args, actions);
        } finally {
            System.setOut(old);
        }
        String out = bytes.toString(StandardCharsets.UTF_8);
        // Echoed to the real output so the test log still shows the run.
        old.print(out);
        return out;
    }
}
