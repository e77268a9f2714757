/*
 * Immutable bundle of what a condition or action may inspect for one trigger firing: level,
 * position, player, entity, killer, block, spawn type, and the name plus old and new values of a
 * change. Builder takes the trigger, level and position, optional setters add the rest, and build
 * attaches a new LookupCache so each context caches its own light values.
 */
package net.quameno.encounter.gameplay;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/** Context for a single rule dispatch. Light lookups are cached lazily per context. */
public record RuleContext(
        TriggerType trigger, ServerLevel level, BlockPos position, ServerPlayer player,
        Entity entity, LivingEntity killer, BlockState block, boolean playerKill,
        MobSpawnType spawnType, String oldValue, String newValue, String changedName,
        LookupCache cache
) {
    public static final class LookupCache {
        /**
         * -1 means not looked up yet.
         */
        private int blockLight = -1;
        private int skyLight = -1;
        private int fullLight = -1;

        /**
         * Values are cached by light type only: the level and pos of the first call for each type
         * decide the value, and later calls return it whatever arguments they pass.
         */
        public int light(ServerLevel level, BlockPos pos, ConditionSpec.LightType type) {
            return switch (type) {
                // The assignment stores the lookup result and also yields it.
                case BLOCK -> blockLight >= 0 ? blockLight : (blockLight = level.m_45517_(LightLayer.BLOCK, pos));
                case SKY -> skyLight >= 0 ? skyLight : (skyLight = level.m_45517_(LightLayer.SKY, pos));
                case FULL -> fullLight >= 0 ? fullLight : (fullLight = level.m_46803_(pos));
            };
        }
    }

    public static Builder builder(TriggerType trigger, ServerLevel level, BlockPos pos) { return new Builder(trigger, level, pos); }

    public static final class Builder {
        private final TriggerType trigger; private final ServerLevel level; private final BlockPos pos;
        private ServerPlayer player; private Entity entity; private LivingEntity killer; private BlockState block;
        /**
         * Defaults of "" give contexts built without change() empty, non-null change fields.
         */
        private boolean playerKill; private MobSpawnType spawnType; private String oldValue = ""; private String newValue = "";
        private String changedName = "";

        private Builder(TriggerType trigger, ServerLevel level, BlockPos pos) {
            // A null pos is replaced by BlockPos.f_121853_; only a non-null pos goes through
            // m_7949_.
            this.trigger = trigger; this.level = level; this.pos = pos == null ? BlockPos.f_121853_ : pos.m_7949_();
        }
        /**
         * The setters return this for chaining and store nulls as given.
         */
        public Builder player(ServerPlayer value) { player = value; return this; }
        public Builder entity(Entity value) { entity = value; return this; }
        public Builder killer(LivingEntity value) { killer = value; return this; }
        public Builder block(BlockState value) { block = value; return this; }
        public Builder playerKill(boolean value) { playerKill = value; return this; }
        public Builder spawnType(MobSpawnType value) { spawnType = value; return this; }
        /**
         * Null arguments become "" so conditions on phase, variable or encounter changes never see null.
         */
        public Builder change(String name, String oldValue, String newValue) {
            changedName = name == null ? "" : name;
            this.oldValue = oldValue == null ? "" : oldValue;
            this.newValue = newValue == null ? "" : newValue;
            return this;
        }
        /**
         * Each build gets a new LookupCache, so two contexts built from one Builder never share
         * cached light.
         */
        public RuleContext build() { return new RuleContext(trigger, level, pos, player, entity, killer, block, playerKill, spawnType, oldValue, newValue, changedName, new LookupCache()); }
    }
}
