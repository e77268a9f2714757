/*
 * Holds one configurable rule action as mutable public fields and carries it out through execute,
 * which dispatches on type either to a private helper or to GameplayEngine calls for phases,
 * variables, the server and message broadcasts. Most helpers pick their subject through target(),
 * read value as a registry id or text, clamp the numeric fields to fixed ranges and report the
 * outcome as an ActionResult rather than throwing. copy gives an independent instance with the
 * same settings, so a stored action can be edited without touching its source.
 */
package net.quameno.encounter.gameplay;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.quameno.encounter.scenario.EncounterManager;

/** Single configurable action. */
public final class ActionSpec implements RuleAction {
    /**
     * Selects which branch of execute runs; each constant maps to exactly one case of the switch
     * there.
     */
    public enum Type {
        SET_PHASE, MODIFY_VARIABLE, SPAWN_ENTITY, APPLY_EFFECT, REMOVE_EFFECT, GIVE_ITEM,
        REMOVE_ITEM, SET_HEALTH, ADD_HEALTH, MODIFY_SPEED, MODIFY_MAX_HEALTH,
        MODIFY_ATTACK_DAMAGE, MODIFY_KNOCKBACK_RESISTANCE, EQUIP_ITEM, SET_AI,
        START_ENCOUNTER, SEND_PLAYER_MESSAGE, BROADCAST_SERVER_MESSAGE, PLAY_SOUND,
        RUN_SAFE_COMMAND
    }

    /**
     * Chooses the subject for the target() lookup: the event's player, its entity (only if
     * living), or its killer.
     */
    public enum Target { PLAYER, ENTITY, KILLER }

    /**
     * Used both for variable changes and for attribute arithmetic; in attribute(), TOGGLE and
     * RESET leave the value unchanged.
     */
    public enum VariableOperation { SET, ADD, SUBTRACT, MULTIPLY, TOGGLE, RESET }

    public Type type = Type.SEND_PLAYER_MESSAGE;
    public Target target = Target.PLAYER;
    public VariableOperation operation = VariableOperation.SET;
    /**
     * Holds the variable name for MODIFY_VARIABLE and the equipment slot name for EQUIP_ITEM.
     */
    public String key = "";
    /**
     * Holds the main argument: a phase name, a registry id for entities, effects, items or sounds,
     * an encounter id, command text, or a boolean string for SET_AI.
     */
    public String value = "";
    public String message = "";
    /**
     * Used as the health value for SET_HEALTH/ADD_HEALTH and as the operand for attribute
     * operations.
     */
    public double amount = 0.0D;
    /**
     * Spawn count is clamped to 1..64, item counts to 1..2304 (36 * 64).
     */
    public int count = 1;
    /**
     * Effect duration in ticks, clamped to 1..720000 when applied; the amplifier is clamped to
     * 0..255.
     */
    public int duration = 200;
    public int amplifier = 0;
    public float volume = 1.0F;
    public float pitch = 1.0F;
    public boolean showParticles = true;
    public boolean showIcon = true;

    /**
     * Field-by-field copy; the String fields are immutable, so sharing them keeps the copy
     * independent.
     */
    public ActionSpec copy() {
        ActionSpec c = new ActionSpec();
        c.type = type; c.target = target; c.operation = operation; c.key = key; c.value = value;
        c.message = message; c.amount = amount; c.count = count; c.duration = duration;
        c.amplifier = amplifier; c.volume = volume; c.pitch = pitch;
        c.showParticles = showParticles; c.showIcon = showIcon;
        return c;
    }

    @Override
    public ActionResult execute(RuleContext context, GameplayEngine engine) {
        // Checked once up front so every branch below can use context.level() without a null
        // check.
        if (context == null || context.level() == null) return ActionResult.failed("No server level in event context");
        return switch (type) {
            case SET_PHASE -> engine.setPhase(value, context) ? ActionResult.ok("Phase = " + value) : ActionResult.failed("Unknown phase: " + value);
            case MODIFY_VARIABLE -> {
                // RESET goes to resetVariable and ignores value; every other operation passes
                // value to modifyVariable for parsing.
                boolean ok = operation == VariableOperation.RESET ? engine.resetVariable(key, context) : engine.modifyVariable(key, operation, value, context);
                yield ok ? ActionResult.ok(key + " " + operation.name().toLowerCase(Locale.ROOT) + " " + value) : ActionResult.failed("Could not modify variable " + key);
            }
            case SPAWN_ENTITY -> spawn(context);
            case APPLY_EFFECT -> applyEffect(context);
            case REMOVE_EFFECT -> removeEffect(context);
            case GIVE_ITEM -> giveItem(context);
            case REMOVE_ITEM -> removeItem(context);
            case SET_HEALTH -> health(context, false);
            case ADD_HEALTH -> health(context, true);
            case MODIFY_SPEED -> speed(context);
            case MODIFY_MAX_HEALTH -> attribute(context, Attributes.f_22276_, "max health");
            case MODIFY_ATTACK_DAMAGE -> attribute(context, Attributes.f_22281_, "attack damage");
            case MODIFY_KNOCKBACK_RESISTANCE -> attribute(context, Attributes.f_22278_, "knockback resistance");
            case EQUIP_ITEM -> equip(context);
            case SET_AI -> setAi(context);
            case START_ENCOUNTER -> startEncounter(context);
            case SEND_PLAYER_MESSAGE -> {
                if (context.player() == null) yield ActionResult.failed("Event has no player");
                // A null message is sent as empty text rather than failing.
                context.player().m_213846_(Component.m_237113_(message == null ? "" : message));
                yield ActionResult.ok("Sent player message");
            }
            case BROADCAST_SERVER_MESSAGE -> { engine.server().m_6846_().m_240416_(Component.m_237113_(message == null ? "" : message), false); yield ActionResult.ok("Broadcast message"); }
            case PLAY_SOUND -> playSound(context);
            case RUN_SAFE_COMMAND -> safeCommand(context, engine);
        };
    }

    private ActionResult spawn(RuleContext context) {
        // An unparsable id yields null and falls through to the "Unknown entity" failure together
        // with unregistered ids.
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null || !BuiltInRegistries.f_256780_.m_7804_(id)) return ActionResult.failed("Unknown entity: " + value);
        EntityType<?> entityType = BuiltInRegistries.f_256780_.m_7745_(id);
        // Example: count 0 spawns 1 and count 100 spawns 64.
        int wanted = Math.max(1, Math.min(64, count));
        // Shifting block x and z right by 4 turns them into chunk coordinates, so x = 37 checks
        // chunk 2.
        if (!context.level().m_7232_(context.position().m_123341_() >> 4, context.position().m_123343_() >> 4))
            return ActionResult.failed("Target chunk is not loaded");
        int spawned = 0;
        for (int i = 0; i < wanted; i++) {
            Entity entity = entityType.m_20615_(context.level());
            if (entity == null) continue;
            // Spread spawned entities over a 4x4 grid around the position
            double x = context.position().m_123341_() + 0.5D + ((i % 4) - 1.5D);
            double z = context.position().m_123343_() + 0.5D + (((i / 4) % 4) - 1.5D);
            entity.m_7678_(x, context.position().m_123342_(), z, context.level().f_46441_.m_188501_() * 360.0F, 0.0F);
            // An entity that fails either check is discarded, and only successful adds count
            // toward the result.
            if (context.level().m_45786_(entity) && context.level().m_7967_(entity)) spawned++;
            else entity.m_146870_();
        }
        return spawned > 0 ? ActionResult.ok("Spawned " + spawned + " " + value) : ActionResult.failed("No entity could be spawned");
    }

    private ActionResult applyEffect(RuleContext context) {
        LivingEntity living = target(context);
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (living == null) return ActionResult.failed("Target is not living");
        if (id == null) return ActionResult.failed("Invalid effect id");
        Optional<MobEffect> effect = BuiltInRegistries.f_256974_.m_6612_(id);
        if (effect.isEmpty()) return ActionResult.failed("Unknown effect: " + value);
        // Example: duration 0 becomes 1 tick and amplifier 300 becomes 255.
        living.m_7292_(new MobEffectInstance(effect.get(), Math.max(1, Math.min(duration, 720000)), Math.max(0, Math.min(amplifier, 255)), false, showParticles, showIcon));
        return ActionResult.ok("Applied " + value);
    }

    private ActionResult removeEffect(RuleContext context) {
        LivingEntity living = target(context);
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (living == null || id == null) return ActionResult.failed("Missing target or invalid effect id");
        Optional<MobEffect> effect = BuiltInRegistries.f_256974_.m_6612_(id);
        if (effect.isEmpty()) return ActionResult.failed("Unknown effect: " + value);
        living.m_21195_(effect.get());
        return ActionResult.ok("Removed " + value);
    }

    private ActionResult giveItem(RuleContext context) {
        if (context.player() == null) return ActionResult.failed("Event has no player");
        Item item = item(value);
        if (item == null) return ActionResult.failed("Unknown item: " + value);
        // Items are handed out in stacks no larger than the item's stack limit; for example, 100
        // items with a limit of 64 go as 64 then 36.
        int remaining = Math.max(1, Math.min(36 * 64, count));
        while (remaining > 0) {
            int chunk = Math.min(remaining, item.m_41459_());
            remaining -= chunk;
            ItemStack stack = new ItemStack(item, chunk);
            // A stack that the inventory call reports as not added goes to the second call
            // instead.
            if (!context.player().m_150109_().m_36054_(stack)) context.player().m_36176_(stack, false);
        }
        return ActionResult.ok("Gave " + count + " " + value);
    }

    private ActionResult removeItem(RuleContext context) {
        if (context.player() == null) return ActionResult.failed("Event has no player");
        Item item = item(value);
        if (item == null) return ActionResult.failed("Unknown item: " + value);
        int remaining = Math.max(1, Math.min(36 * 64, count));
        int removed = 0;
        Inventory inventory = context.player().m_150109_();
        // Slots are scanned in index order, taking from each matching stack until the clamped
        // count is met; for example, count 10 with stacks of 4 and 20 takes 4, then 6.
        for (int slot = 0; slot < inventory.m_6643_() && remaining > 0; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_150930_(item)) continue;
            int n = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(n);
            remaining -= n;
            removed += n;
        }
        inventory.m_6596_();
        // Succeeds even when nothing matched, reporting the actual number removed.
        return ActionResult.ok("Removed " + removed + " " + value);
    }

    private ActionResult health(RuleContext context, boolean add) {
        LivingEntity living = target(context);
        if (living == null) return ActionResult.failed("Target is not living");
        float next = add ? living.m_21223_() + (float) amount : (float) amount;
        // The result is clamped to 0..m_21233_(); for example, ADD_HEALTH of 5 at 18 of 20 gives
        // 20.
        living.m_21153_(Math.max(0.0F, Math.min(next, living.m_21233_())));
        return ActionResult.ok("Health = " + living.m_21223_());
    }

    private ActionResult speed(RuleContext context) { return attribute(context, Attributes.f_22279_, "movement speed"); }

    private ActionResult attribute(RuleContext context, Attribute attributeType, String label) {
        LivingEntity living = target(context);
        if (living == null) return ActionResult.failed("Target is not living");
        AttributeInstance attribute = living.m_21051_(attributeType);
        if (attribute == null) return ActionResult.failed("Target has no " + label + " attribute");
        double old = attribute.m_22115_();
        double next = switch (operation) {
            case SET -> amount;
            case ADD -> old + amount;
            case SUBTRACT -> old - amount;
            case MULTIPLY -> old * amount;
            case TOGGLE, RESET -> old;
        };
        // Every result is clamped to 0..1024; for example, MULTIPLY of 0.1 by 1.5 writes 0.15.
        attribute.m_22100_(Math.max(0.0D, Math.min(1024.0D, next)));
        // After the max health value is lowered, current health above the new cap is pulled down
        // to it.
        if (attributeType == Attributes.f_22276_ && living.m_21223_() > living.m_21233_()) living.m_21153_(living.m_21233_());
        return ActionResult.ok(label + " = " + attribute.m_22115_());
    }

    private ActionResult equip(RuleContext context) {
        LivingEntity living = target(context);
        if (living == null) return ActionResult.failed("Target is not living");
        Item item = item(value);
        if (item == null) return ActionResult.failed("Unknown item: " + value);
        // Slot names are matched case-insensitively after trimming; any other key, including empty
        // or null, selects the main hand.
        EquipmentSlot slot = switch ((key == null ? "" : key.trim().toLowerCase(Locale.ROOT))) {
            case "head" -> EquipmentSlot.HEAD;
            case "chest" -> EquipmentSlot.CHEST;
            case "legs" -> EquipmentSlot.LEGS;
            case "feet" -> EquipmentSlot.FEET;
            case "offhand" -> EquipmentSlot.OFFHAND;
            default -> EquipmentSlot.MAINHAND;
        };
        // Always equips a single item.
        living.m_8061_(slot, new ItemStack(item));
        return ActionResult.ok("Equipped " + value + " in " + slot.m_20751_());
    }

    private ActionResult setAi(RuleContext context) {
        LivingEntity living = target(context);
        if (!(living instanceof Mob mob)) return ActionResult.failed("Target is not a mob");
        // Only "true" in any case enables; any other text, or null, disables.
        boolean enabled = Boolean.parseBoolean(value);
        // The mob call takes the negated flag.
        mob.m_21557_(!enabled);
        return ActionResult.ok("AI " + (enabled ? "enabled" : "disabled"));
    }

    private ActionResult startEncounter(RuleContext context) {
        String id = value == null ? "" : value.trim();
        if (id.isEmpty()) return ActionResult.failed("Encounter id is required");
        try {
            EncounterManager.get(context.level().m_7654_()).start(id, context.level(), context.position(),
                EncounterManager.StartSource.AUTOMATION, context.player());
            return ActionResult.ok("Started encounter " + id);
        } catch (RuntimeException exception) {
            // Any runtime exception from the start becomes a failure result, using its message
            // when one is present.
            return ActionResult.failed(exception.getMessage() == null ? "Could not start encounter" : exception.getMessage());
        }
    }

    private ActionResult playSound(RuleContext context) {
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null || !BuiltInRegistries.f_256894_.m_7804_(id)) return ActionResult.failed("Unknown sound: " + value);
        // Volume is clamped to 0..16 and pitch to 0.01..2, so a pitch of 5 plays at 2.
        context.level().m_5594_(null, context.position(), BuiltInRegistries.f_256894_.m_7745_(id), SoundSource.MASTER,
            Math.max(0.0F, Math.min(16.0F, volume)), Math.max(0.01F, Math.min(2.0F, pitch)));
        return ActionResult.ok("Played " + value);
    }

    private static final Set<String> SAFE_COMMANDS = Set.of("function", "tellraw", "title", "playsound", "particle");

    private ActionResult safeCommand(RuleContext context, GameplayEngine engine) {
        String command = value == null ? "" : value.trim();
        if (command.startsWith("/")) command = command.substring(1).trim();
        // The root is the text before the first space, lower-cased for the check; for example,
        // "/Title @a times 1 2 3" has root "title" and is allowed.
        String root = command.contains(" ") ? command.substring(0, command.indexOf(' ')) : command;
        if (!SAFE_COMMANDS.contains(root.toLowerCase(Locale.ROOT))) return ActionResult.failed("Command root is not allow-listed");
        // Run at the event position with permission level 2, without output
        CommandSourceStack source = engine.server().m_129893_().m_81327_(context.level())
            .m_81348_(Vec3.m_82512_(context.position())).m_81325_(2).m_81324_();
        // Success is reported once the command is dispatched, whatever the command itself returns.
        engine.server().m_129892_().m_230957_(source, command);
        return ActionResult.ok("Ran safe command");
    }

    private LivingEntity target(RuleContext context) {
        // A null target falls back to PLAYER; a non-living event entity yields null, which callers
        // report as "not living".
        LivingEntity entity = switch (target == null ? Target.PLAYER : target) {
            case PLAYER -> context.player();
            case ENTITY -> context.entity() instanceof LivingEntity living ? living : null;
            case KILLER -> context.killer();
        };
        return entity;
    }

    /**
     * Returns null for an unparsable id, an unregistered id, or the Items.f_41852_ entry, so
     * callers fail with "Unknown item".
     */
    private static Item item(String raw) {
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) return null;
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        return item == Items.f_41852_ ? null : item;
    }
}
