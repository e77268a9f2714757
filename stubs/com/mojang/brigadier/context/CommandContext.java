// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of one command run.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    /** The parsed value of the named argument; throws IllegalArgumentException if absent or of another type. */
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name))
            throw new IllegalArgumentException("The command has no argument " + name);
        Object value = arguments.get(name);
        Class<?> boxed = clazz.isPrimitive() ? box(clazz) : clazz;
        if (!boxed.isInstance(value))
            throw new IllegalArgumentException("Argument " + name + " holds a " + value.getClass().getSimpleName() + ", not a " + clazz.getSimpleName());
        @SuppressWarnings("unchecked") V v = (V) value;
        return v;
    }

    /**
     * byte, short and char stay unboxed here and so never match; Brigadier boxes those as well.
     */
    private static Class<?> box(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == double.class) return Double.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        return c;
    }
}
