/*
 * Plays scripted sessions with GameRun.play and checks the output lines for which screens open
 * from the open key, F8, the client commands and the mod list's config button, both in a world and
 * at the title menu. screens() reduces the output to the ordered names of opened screens, where
 * none marks a screen closing.
 */
package net.quameno.encounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** SpawnControlClient's keys, client commands and mod-list config screen, in the stand-in game. */
class SpawnControlClientTest {
    /** The screens opened, in order. */
    private static List<String> screens(String out) {
        // substring(9) drops the nine-character "[screen] " prefix.
        return Arrays.stream(out.split("\n")).filter(l -> l.startsWith("[screen] ")).map(l -> l.substring(9)).toList();
    }

    @Test
    void openKeyAsksTheServerInAWorldAndOpensTheLocalBrowserAtTheTitle(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n",
                "key k", "tick", "key escape",
                "menu", "key k", "tick",
                "join", "op 0", "owner off", "key k", "tick"));

        // K in the world opens the browser and Escape closes it; menu shows the title, where K
        // opens the browser locally; join closes it, and the last K after op 0 and owner off opens
        // no screen.
        assertEquals(List.of("MobBrowserScreen", "none", "TitleScreen", "MobBrowserScreen", "none"), screens(out), out);
        // Without the right to edit, the server answers with a refusal instead of the rules.
        assertTrue(out.contains("[chat] You do not have permission to edit Entity Director rules."), out);
    }

    @Test
    void f8AndEdhudToggleTheHud(@TempDir Path run) throws Exception {
        // F8 and /edhud flip the same switch: on, off, then on again.
        String out = GameRun.play(run, String.join("\n", "key f8", "tick", "/edhud", "key f8", "tick"));

        // Only HUD toggle messages are kept, so other chat does not disturb the order.
        List<String> chat = Arrays.stream(out.split("\n")).filter(l -> l.startsWith("[chat] Spawn debug HUD")).toList();
        assertEquals(List.of("[chat] Spawn debug HUD enabled.", "[chat] Spawn debug HUD disabled.",
                "[chat] Spawn debug HUD enabled."), chat, out);
    }

    @Test
    void commandsOpenTheirScreens(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n",
                "/edgui", "key escape",
                "/edautomation", "key escape",
                "/edinspect", "key escape",
                "/edencounters", "key escape"));

        // Each command opens its screen and the following Escape closes it, hence none between
        // them.
        assertEquals(List.of("MobBrowserScreen", "none", "GameplayManagerScreen", "none", "WorldInspectorScreen", "none",
                "EncounterEditor", "none"), screens(out), out);
    }

    @Test
    void configButtonOpensTheRuleScreenInAWorldAndTheLocalBrowserAtTheTitle(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n", "config", "key escape", "menu", "config"));

        // In a world the mod list stays until the server's reply opens the rule screen.
        assertEquals(List.of("TitleScreen", "MobBrowserScreen", "none", "TitleScreen", "MobBrowserScreen"),
                screens(out), out);
        // Neither the in-world nor the title path may log an error.
        assertFalse(out.contains("[error]"), out);
    }
}
