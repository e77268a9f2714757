// Stand-in for Minecraft's DamageSource: what killed or hurt an entity, and who is responsible.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity attacker;

    public DamageSource(String type, Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** The responsible entity, or null. */
    public Entity m_7639_() {
        return attacker;
    }
}
