// Stand-in for Minecraft's ServerLevel: a server dimension: its world, entities (with join/leave events), saved data and sounds.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager;
    private boolean silent;

    /** A level of the dimension; its saved data lives in dataDir. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, server);
        this.dataStorage = new DimensionDataStorage(dataDir);
        this.structureManager = new StructureManager(structureStarts());
    }

    public MinecraftServer m_7654_() {
        return server();
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public StructureManager m_215010_() {
        return structureManager;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        // Real local difficulty also grows with world time, moon phase and chunk time; here only
        // the difficulty counts.
        return new DifficultyInstance(m_46791_());
    }

    /** All entities of the level. */
    public Iterable<Entity> m_8583_() {
        return entities();
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) {
        return entityById(id);
    }

    /** Adds a new entity (EntityJoinLevelEvent may refuse it). */
    public boolean m_7967_(Entity entity) {
        return addEntity(entity);
    }

    /** Adds a new entity with its passengers (the stand-in has no passengers); a mob the game spawns is seen. */
    public boolean m_8860_(Entity entity) {
        boolean added = addEntity(entity);
        if (added) standin.StandInGame.print("[spawn] " + entity);
        return added;
    }

    /** Puts an entity in without any event, as loading it from disk before the mod listens. */
    public void loadEntity(Entity entity) {
        silent = true;
        try {
            addEntity(entity);
        } finally {
            silent = false;
        }
    }

    @Override
    protected boolean onJoin(Entity entity) {
        return silent || !MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
    }

    @Override
    protected void onLeave(Entity entity) {
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Plays a sound at the position: heard (printed) when a player is in this level. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Real sounds go only to nearby players other than except; here every player in the level
        // hears it.
        if (!m_6907_().isEmpty()) standin.StandInGame.print("[sound] " + BuiltInRegistries.f_256894_.m_7981_(sound));
    }

    /** One tick: every entity ticks. */
    public void tick() {
        for (Entity e : entities()) if (!e.m_213877_()) e.tick();
    }
}
