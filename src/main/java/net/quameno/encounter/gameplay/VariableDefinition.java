/*
 * Describes one variable by name, scalar type and default text; normalizedDefault rewrites the
 * default into the canonical string for its type, and copy duplicates all three fields.
 */
package net.quameno.encounter.gameplay;

/** Fixed scalar type. Values are stored as strings. */
public final class VariableDefinition {
    public enum Type { INTEGER, DECIMAL, BOOLEAN, STRING }

    public String name = "new_variable";
    public Type type = Type.INTEGER;
    public String defaultValue = "0";

    public String normalizedDefault() {
        return switch (type) {
            case INTEGER -> {
                // "007" becomes "7"; text that does not parse, including null, becomes "0".
                try { yield Long.toString(Long.parseLong(defaultValue)); }
                catch (RuntimeException ignored) { yield "0"; }
            }
            case DECIMAL -> {
                // "1" becomes "1.0"; text that does not parse becomes "0.0".
                try { yield Double.toString(Double.parseDouble(defaultValue)); }
                catch (RuntimeException ignored) { yield "0.0"; }
            }
            // Anything other than "true" in any case, including null, becomes "false".
            case BOOLEAN -> Boolean.toString(Boolean.parseBoolean(defaultValue));
            case STRING -> defaultValue == null ? "" : defaultValue;
        };
    }

    public VariableDefinition copy() {
        VariableDefinition out = new VariableDefinition();
        out.name = name; out.type = type; out.defaultValue = defaultValue;
        return out;
    }
}
