// Stand-in for Minecraft's ClientLevel: the client's view of the player's level, mirroring the server level (same dimension, blocks, biomes, entities).
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public class ClientLevel {
    private final Level mirrored;
    private final Minecraft minecraft;

    public ClientLevel(Level mirrored, Minecraft minecraft) {
        this.mirrored = mirrored;
        this.minecraft = minecraft;
    }

    /** The server level this client level shows. */
    public Level mirrored() {
        return mirrored;
    }

    public ResourceKey<Level> m_46472_() {
        return mirrored.m_46472_();
    }

    public RegistryAccess m_9598_() {
        return mirrored.m_9598_();
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return mirrored.m_204166_(pos);
    }

    public int m_141937_() {
        return mirrored.m_141937_();
    }

    public int m_151558_() {
        return mirrored.m_151558_();
    }

    /** Entities of a class inside a box. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return mirrored.m_45976_(type, box);
    }

    /** Entities of a type inside a box that pass the test. */
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> type, AABB box, Predicate<? super T> test) {
        return mirrored.m_142425_(type, box, test);
    }

    /** Adds one particle (counted; the game prints the count at the next tick). */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Only counts here; Minecraft's ClientLevel hands the particle to the level renderer to
        // spawn.
        minecraft.countParticle();
    }
}
