/*
 * Rewrites a dying mob's drop list from the loot rules configured for its id. The handler runs at
 * the lowest event priority and walks the mob's rules in list order. Each enabled rule must pass
 * its kill, condition and chance checks before its action clears the drops, removes matching
 * items, or adds new item entities. Because every rule acts on the same collection in turn, order
 * matters: a CLEAR after an ADD discards the added items too.
 */
package net.quameno.encounter.engine;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quameno.encounter.config.LootConfig;
import net.quameno.encounter.config.LootRule;

public final class LootEngine {
    private LootEngine() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(LivingDropsEvent event) {
        if (LootConfig.isEmpty()) return;
        LivingEntity dead = event.getEntity();
        // Only deaths in a server level are handled, since condition matching and the random rolls
        // need a ServerLevel.
        if (dead == null || !(dead.m_9236_() instanceof ServerLevel level)) return;
        String mobId = SpawnEvaluator.idOf(dead.m_6095_());
        if (mobId.isEmpty()) return;
        List<LootRule> rules = LootConfig.forMob(mobId);
        if (rules.isEmpty()) return;
        BlockPos pos = dead.m_20183_();
        Collection<ItemEntity> drops = event.getDrops();
        for (LootRule rule : rules) {
            if (!rule.enabled) continue;
            if (rule.playerKillOnly && !event.isRecentlyHit()) continue;
            if (!ConditionMatcher.matches(rule, level, pos, mobId)) continue;
            // Rolls at or above the chance skip the rule, so with chance 25 a roll of 24 applies
            // and a roll of 25 does not. A chance of 100 or more applies with no roll at all.
            if (rule.chance < 100 && level.m_213780_().m_188503_(100) >= rule.chance) continue;
            if (rule.action == null) continue;
            switch (rule.action) {
                case CLEAR -> drops.clear();
                case REMOVE -> {
                    for (LootRule.Drop d : rule.drops) removeMatching(drops, d.item);
                }
                case ADD -> {
                    for (LootRule.Drop d : rule.drops) add(level, dead, drops, d);
                }
            }
        }
    }

    /** Pattern is one of: "minecraft:porkchop" (exact), "#c:cooked_pork" (item tag),
     *  or "minecraft:*" (a whole namespace). */
    private static void removeMatching(Collection<ItemEntity> drops, String pattern) {
        // Matching ignores case and surrounding spaces, so " Minecraft:Porkchop " removes
        // minecraft:porkchop. A tag id that fails to parse removes nothing.
        String want = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
        if (want.isEmpty()) return;
        if (want.startsWith("#")) {
            ResourceLocation tagRl = ResourceLocation.m_135820_(want.substring(1));
            if (tagRl == null) return;
            TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, tagRl);
            drops.removeIf(e -> e.m_32055_().m_204117_(tag));
            return;
        }
        boolean wildcard = want.endsWith(":*");
        // For "minecraft:*" the namespace is "minecraft", and every drop whose item id has that
        // namespace is removed. Any other pattern needs an exact match on the full id.
        String namespace = wildcard ? want.substring(0, want.length() - 2) : "";
        drops.removeIf(e -> {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(e.m_32055_().m_41720_());
            if (id == null) return false;
            return wildcard ? id.m_135827_().equals(namespace) : id.toString().equals(want);
        });
    }

    private static void add(ServerLevel level, LivingEntity dead, Collection<ItemEntity> drops, LootRule.Drop drop) {
        Item item = itemOf(drop.item);
        if (item == null) return;
        // Bounds are clamped: min 0 and max 3 become 1 and 3, so count is 1 plus a roll with bound
        // 3. A max below min yields exactly min.
        int min = Math.max(1, drop.min);
        int max = Math.max(min, drop.max);
        int count = min + (max == min ? 0 : level.m_213780_().m_188503_(max - min + 1));
        // Spill into stacks of the item's own limit rather than one oversized stack.
        int limit = Math.max(1, new ItemStack(item).m_41741_());
        while (count > 0) {
            int take = Math.min(count, limit);
            count -= take;
            drops.add(new ItemEntity(level, dead.m_20185_(), dead.m_20186_() + 0.25, dead.m_20189_(),
                    new ItemStack(item, take)));
        }
    }

    private static Item itemOf(String id) {
        String trimmed = id == null ? "" : id.trim();
        // A tag is a set with no single item to add - it answers REMOVE only.
        if (trimmed.startsWith("#")) return null;
        ResourceLocation rl = ResourceLocation.m_135820_(trimmed);
        if (rl == null || !BuiltInRegistries.f_257033_.m_7804_(rl)) return null;
        Item item = BuiltInRegistries.f_257033_.m_7745_(rl);
        // Unparseable or unregistered ids, and the Items.f_41852_ entry, give null, so add drops
        // nothing for them.
        return item == Items.f_41852_ ? null : item;
    }

}
