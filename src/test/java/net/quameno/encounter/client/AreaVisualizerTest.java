package net.quameno.encounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** The area preview from the automation screen's "Preview 12s" button. */
class AreaVisualizerTest {
    /** At 640 x 400: the Areas tab, the area on the list row at y, and its Preview 12s button. */
    private static String preview(int y) {
        // Escape closes the automation screen so the ticks that follow run in the world.
        return String.join("\n", "/edautomation", "click 370 32", "click 159 " + y, "click 422 249", "key escape");
    }

    private static List<String> particles(String out) {
        return Arrays.stream(out.split("\n")).filter(l -> l.startsWith("[particles]")).toList();
    }

    @Test
    void boxIsOutlinedEvery12TicksFor240TicksInItsDimensionOnly(@TempDir Path run) throws Exception {
        // "overworld" without its namespace names the overworld, as it does in the area's conditions.
        GameRun.file(run, "config/encounterdirector/areas.json", "{\"schemaVersion\":1,\"areas\":[{\"name\":\"arena\","
                + "\"dimension\":\"overworld\",\"shape\":\"BOX\",\"minX\":0,\"minY\":64,\"minZ\":0,\"maxX\":4,\"maxY\":66,\"maxZ\":4}]}");

        // Each stop lasts 24 ticks, which is two outlines, so exactly the two outlines due in the
        // nether are skipped.
        String out = GameRun.play(run, String.join("\n", "size 640 400", preview(99),
                "tick 24", "tp 0 64 0 minecraft:the_nether", "tick 24", "tp 0 64 0 minecraft:overworld", "tick 200"));

        // 20 outlines of 9 points on 12 edges over 240 ticks; the two due in the nether are not drawn.
        assertEquals(18, particles(out).size(), out);
        // 108 = 12 edges x 9 points, the same for every outline.
        assertEquals(List.of("[particles] 108"), particles(out).stream().distinct().toList(), out);
    }

    @Test
    void sphereAndCylinderOutlines(@TempDir Path run) throws Exception {
        GameRun.file(run, "config/encounterdirector/areas.json", "{\"schemaVersion\":1,\"areas\":["
                + "{\"name\":\"ball\",\"dimension\":\"minecraft:overworld\",\"shape\":\"SPHERE\",\"centerY\":70,\"radius\":6},"
                + "{\"name\":\"tower\",\"dimension\":\"minecraft:overworld\",\"shape\":\"CYLINDER\",\"centerY\":70,\"radius\":6}]}");

        // Twelve ticks after each preview give exactly one outline, so the sphere's count comes
        // before the cylinder's. Row 120 is the second area. 96 = 3 x 32 and 68 = 2 x 32 + 4.
        String out = GameRun.play(run, String.join("\n", "size 640 400", preview(99), "tick 12", preview(120), "tick 12"));

        // Three great circles of 32; two rings of 32 and four markers at mid height.
        assertEquals(List.of("[particles] 96", "[particles] 68"), particles(out), out);
    }
}
