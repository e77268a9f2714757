// Stand-in for Minecraft's LivingEntity: an entity with health, attributes, effects and equipment.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        type.defaultAttributes().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        this.health = m_21233_();
    }

    public float m_21223_() {
        return health;
    }

    /** Sets health, clamped to 0..max health. */
    public void m_21153_(float value) {
        this.health = Math.max(0.0f, Math.min(value, m_21233_()));
    }

    public float m_21233_() {
        AttributeInstance max = attributes.get(Attributes.f_22276_);
        // This gives 20 without the attribute, where Minecraft's attribute lookup throws.
        return max == null ? 20.0f : (float) max.getValue();
    }

    /** The entity's instance of the attribute, or null if its type does not have it. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** Every attribute instance of the entity. */
    public Map<Attribute, AttributeInstance> attributes() {
        return attributes;
    }

    /** Adds (or strengthens/lengthens) an effect. */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.effect());
        if (old != null && old.amplifier() > effect.amplifier()) return false;
        if (old != null && old.amplifier() == effect.amplifier() && old.duration() >= effect.duration()) return false;
        // This replaces the old instance outright; Minecraft merges the new one into it.
        effects.put(effect.effect(), effect);
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    /** The active effects of the entity. */
    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() {
        return effects;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** The worn and held items. */
    public Map<EquipmentSlot, ItemStack> equipment() {
        return equipment;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0f;
    }

    /** The drops of the entity type plus its equipment, as fresh stacks. */
    public List<ItemStack> dropsOnDeath(net.minecraft.util.RandomSource random) {
        List<ItemStack> out = new ArrayList<>(m_6095_().rollDrops(random));
        for (ItemStack s : equipment.values()) if (!s.m_41619_()) out.add(s);
        return out;
    }

    @Override
    public void tick() {
        effects.values().removeIf(e -> !e.tickDown());
    }
}
