/*
 * Stores the active phase name and the typed variable values with the world data through
 * SavedData. load and m_7176_ mirror each other: the phase is kept as a string under
 * "activePhase", and the whole variable map is wrapped in RuntimeFile and kept as one JSON string
 * under "variables" using GameplayConfig.JSON.
 */
package net.quameno.encounter.gameplay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent gameplay phase and variable state. */
public final class GameplayState extends SavedData {
    public static final class Value {
        public VariableDefinition.Type type = VariableDefinition.Type.INTEGER;
        public String value = "0";
        public long lastModified;
        public Value() {}
        public Value(VariableDefinition.Type type, String value, long lastModified) {
            this.type = type; this.value = value; this.lastModified = lastModified;
        }
    }

    public String activePhase = "";
    /**
     * LinkedHashMap keeps variables in the order they were inserted, and that order carries into
     * the saved JSON.
     */
    public Map<String, Value> variables = new LinkedHashMap<>();

    public static GameplayState load(CompoundTag tag) {
        GameplayState state = new GameplayState();
        state.activePhase = tag.m_128461_("activePhase");
        try {
            RuntimeFile file = GameplayConfig.JSON.fromJson(tag.m_128461_("variables"), RuntimeFile.class);
            if (file != null && file.values != null) state.variables.putAll(file.values);
        } catch (RuntimeException ignored) {}
        return state;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // A null phase is written as "" so that load always reads a string back.
        tag.m_128359_("activePhase", activePhase == null ? "" : activePhase);
        RuntimeFile file = new RuntimeFile();
        file.values = variables;
        tag.m_128359_("variables", GameplayConfig.JSON.toJson(file));
        return tag;
    }

    /**
     * The wrapper gives the JSON a single top-level "values" object.
     */
    private static final class RuntimeFile { Map<String, Value> values = new LinkedHashMap<>(); }
}
