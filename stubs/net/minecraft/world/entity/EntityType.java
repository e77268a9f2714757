// Stand-in for Minecraft's EntityType: an entity kind (size, category, default attributes, drops, placement) that creates and spawns entities.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.ForgeEventFactory;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    /** Makes a new entity of a type in a level. */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** One drop: item id, count min..max. */
    public record Drop(String item, int min, int max) {
    }

    private final String name;
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final Map<Attribute, Double> attributes = new LinkedHashMap<>();
    private final List<Drop> drops = new ArrayList<>();
    private final SpawnPlacements.Type placement;
    private final SpawnPlacements.SpawnPredicate spawnPredicate;

    public EntityType(String name, EntityFactory<T> factory, MobCategory category, float width,
            float height, Map<Attribute, Double> attributes, List<Drop> drops, SpawnPlacements.Type placement,
            SpawnPlacements.SpawnPredicate spawnPredicate) {
        this.name = name;
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.attributes.putAll(attributes);
        this.drops.addAll(drops);
        this.placement = placement;
        this.spawnPredicate = spawnPredicate;
    }

    /** The registry id as text, e.g. "minecraft:zombie". */
    public String id() {
        ResourceLocation rl = BuiltInRegistries.f_256780_.m_7981_(this);
        return rl == null ? name : rl.toString();
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public Map<Attribute, Double> defaultAttributes() {
        return attributes;
    }

    public SpawnPlacements.Type placement() {
        return placement;
    }

    public SpawnPlacements.SpawnPredicate spawnPredicate() {
        return spawnPredicate;
    }

    public MobCategory m_20674_() {
        return category;
    }

    /** The display name, e.g. "Wither Skeleton". */
    public Component m_20676_() {
        // This is a literal of the name; Minecraft gives a translatable component of the type's
        // description id.
        return Component.m_237113_(name);
    }

    /** Rolls the type's own drops. */
    public List<ItemStack> rollDrops(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (Drop d : drops) {
            int n = d.min() + (d.max() > d.min() ? random.m_188503_(d.max() - d.min() + 1) : 0);
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(d.item()));
            if (n > 0) out.add(new ItemStack(item, n));
        }
        return out;
    }

    /** A new entity of this type in the level, not yet added; null for types the game cannot create this way. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /**
     * Creates the entity at the block's bottom centre, finalises a mob's spawn (Forge's FinalizeSpawn) and adds it
     * to the level; null when it could not be created, its spawn was cancelled or the level refused it.
     */
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0f, 0.0f);
        if (entity instanceof Mob mob) {
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(pos), spawnType, null, null);
            if (mob.isSpawnCancelled()) return null;
        }
        // Minecraft's spawn returns the entity even when adding it fails; this one gives null.
        return level.m_8860_(entity) ? entity : null;
    }

    @Override
    public T m_141992_(Entity entity) {
        return entity.m_6095_() == this ? cast(entity) : null;
    }

    @SuppressWarnings("unchecked")
    private T cast(Entity e) {
        return (T) e;
    }

    @Override
    public String toString() {
        return id();
    }
}
