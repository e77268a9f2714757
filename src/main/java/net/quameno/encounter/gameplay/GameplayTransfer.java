/*
 * Bundles the four definition files with the runtime phase, variable values, timestamps and rule
 * statistics. capture writes a DefinitionView of the current GameplayConfig snapshot to JSON and
 * reads it back as a GameplayTransfer, then adds the engine's runtime values. apply goes the other
 * way: it saves the definitions, reloads the engine's definitions, then sets the phase and the
 * variable values, in that order.
 */
package net.quameno.encounter.gameplay;

import java.util.LinkedHashMap;
import java.util.Map;

/** Portable project containing definitions plus current runtime state; statistics are exported read-only. */
public final class GameplayTransfer {
    public GameplayConfig.PhasesFile phases = new GameplayConfig.PhasesFile();
    public GameplayConfig.AreasFile areas = new GameplayConfig.AreasFile();
    public GameplayConfig.VariablesFile variables = new GameplayConfig.VariablesFile();
    public GameplayConfig.EventsFile events = new GameplayConfig.EventsFile();
    public String activePhase = "";
    public Map<String, String> currentVariables = new LinkedHashMap<>();
    public Map<String, Long> variableLastModified = new LinkedHashMap<>();
    public Map<String, RuleStatistics> ruleStatistics = new LinkedHashMap<>();

    /** Return an independent copy of the definitions, made by a JSON round trip, plus current runtime values. */
    public static GameplayTransfer capture(GameplayEngine engine) {
        GameplayConfig.Snapshot snapshot = GameplayConfig.get();
        // DefinitionView's field names match this class's, so the JSON fills phases, areas,
        // variables and events; the runtime fields are not in the view and are filled below.
        GameplayTransfer copy = GameplayConfig.JSON.fromJson(GameplayConfig.JSON.toJson(
                new DefinitionView(snapshot)), GameplayTransfer.class);
        copy.activePhase = engine.activePhase();
        engine.variables().forEach((id, value) -> {
            copy.currentVariables.put(id, value.value);
            copy.variableLastModified.put(id, value.lastModified);
        });
        copy.ruleStatistics.putAll(engine.ruleStatistics());
        return copy;
    }

    /** Replace the saved definitions and runtime values with this transferred snapshot. */
    public void apply(GameplayEngine engine) {
        GameplayConfig.save(phases, areas, variables, events);
        // Reloading comes after the save and before the phase and values are set, so those are
        // applied against the newly saved definitions.
        engine.reloadStateDefinitions();
        // A null or blank phase clears the phase instead of setting an empty name.
        if (activePhase == null || activePhase.isBlank()) engine.clearPhase(null);
        else engine.setPhase(activePhase, null);
        if (currentVariables != null) {
            // Only the values are written back, each with SET; apply does not read
            // variableLastModified or ruleStatistics.
            currentVariables.forEach((id, value) ->
                    engine.modifyVariable(id, ActionSpec.VariableOperation.SET, value, null));
        }
    }

    /**
     * Exposes exactly the four definition fields, so the JSON written by capture holds nothing
     * else.
     */
    private static final class DefinitionView {
        final GameplayConfig.PhasesFile phases;
        final GameplayConfig.AreasFile areas;
        final GameplayConfig.VariablesFile variables;
        final GameplayConfig.EventsFile events;

        DefinitionView(GameplayConfig.Snapshot snapshot) {
            phases = snapshot.phases(); areas = snapshot.areas();
            variables = snapshot.variables(); events = snapshot.events();
        }
    }
}
