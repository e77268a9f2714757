// Stand-in for Structurify's main class: holds its config (which structures the user turned off).
package com.faboslav.structurify.common;

import com.faboslav.structurify.common.config.StructurifyConfig;

import standin.StandInGame;

public final class Structurify {
    private static StructurifyConfig config = new StructurifyConfig();

    private Structurify() {
    }

    public static StructurifyConfig getConfig() {
        return config;
    }

    /** Launcher: a fresh config for a new game start. */
    public static void reset() {
        config = new StructurifyConfig();
    }

    /**
     * The launcher's `structurify` action, standing in for Structurify's config screen:
     * disable|enable <structure id> | namespace <ns> on|off | all on|off (off = turned off).
     */
    public static void action(String[] args) {
        try {
            String verb = args[0];
            switch (verb) {
                case "disable", "enable" -> config.getStructureData().computeIfAbsent(args[1],
                        k -> new com.faboslav.structurify.common.config.data.StructureData()).disabled = verb.equals("disable");
                case "namespace" -> config.getStructureNamespaceData().computeIfAbsent(args[1],
                        k -> new com.faboslav.structurify.common.config.data.StructureNamespaceData()).disabled = args[2].equals("off");
                case "all" -> config.disableAllStructures = args[1].equals("off");
                default -> throw new IllegalArgumentException("unknown structurify action " + verb);
            }
            StandInGame.print("[structurify] " + String.join(" ", args));
        } catch (RuntimeException e) {
            StandInGame.print("[structurify] error: "
                    + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument" : e.getMessage()));
        }
    }
}
