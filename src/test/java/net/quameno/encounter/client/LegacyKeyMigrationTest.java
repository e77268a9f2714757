package net.quameno.encounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/**
 * The move of the rule-screen key from its old code 39 to K. It runs once a session (a JVM here), so this class
 * holds the only game that starts in its JVM.
 */
class LegacyKeyMigrationTest {
    @Test
    void bindingOnCode39MovesToKAndIsSaved(@TempDir Path run) throws Exception {
        // The binding starts on the old code, as an earlier save would have it.
        GameRun.file(run, "options.txt", "key_key.encounterdirector.open_gui:39\n");

        // Code 39 is pressed after the first tick, so the move has already run.
        String out = GameRun.play(run, String.join("\n", "tick", "key 39", "tick", "key escape", "key k", "tick"));

        // Code 39 opens nothing any more (else the Escape would close a screen), K opens the rule screen.
        assertEquals(List.of("[screen] MobBrowserScreen"),
                Arrays.stream(out.split("\n")).filter(l -> l.startsWith("[screen]")).toList(), out);
        String options = GameRun.read(run, "options.txt");
        // 75 is GLFW's code for K, so the move is written back to options.txt.
        assertTrue(options.contains("key_key.encounterdirector.open_gui:75"), options);
    }
}
