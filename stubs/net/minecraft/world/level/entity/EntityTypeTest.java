// Stand-in for Minecraft's EntityTypeTest: a filter that picks entities of one kind out of a level.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    /** The entity as T, or null if it is not one. */
    T m_141992_(B entity);

    /** A filter for every entity of the class. */
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override
            public T m_141992_(B entity) {
                return type.isInstance(entity) ? type.cast(entity) : null;
            }
        };
    }
}
