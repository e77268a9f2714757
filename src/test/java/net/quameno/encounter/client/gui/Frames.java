package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;

/** The strings drawn by each `screen <file>` action of a game's output, one list per action. */
final class Frames {
    private Frames() {
    }

    /** Each frame ends with the "[picture]" line of its action. */
    static List<List<String>> of(String out) {
        List<List<String>> frames = new ArrayList<>();
        List<String> current = new ArrayList<>();
        for (String line : out.split("\n")) {
            if (line.startsWith("[draw] ")) {
                // Keeps the text from its opening quote on, quotes included, which is why the
                // lookups below wrap their text in quotes.
                current.add(line.substring(line.indexOf('"')));
            } else if (line.startsWith("[picture] ")) {
                frames.add(current);
                current = new ArrayList<>();
            }
        }
        // Draw lines after the last picture belong to no frame and are dropped. A picture with no
        // draws before it still adds an empty frame.
        return frames;
    }

    static boolean drawn(List<String> frame, String text) {
        return frame.contains("\"" + text + "\"");
    }

    static boolean drawnStarting(List<String> frame, String start) {
        return frame.stream().anyMatch(s -> s.startsWith("\"" + start));
    }

    static boolean drawnContaining(List<String> frame, String part) {
        return frame.stream().anyMatch(s -> s.contains(part));
    }
}
