// Stand-in for Minecraft's Entity: a thing in a level with a position, rotation, tags and persistent data.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    protected double x, y, z;
    protected float yRot, xRot;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** The stand-in's short entity number, printed as "#n". */
    public int getId() {
        return id;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    /** Moves the entity into another level (the level's own lists are kept by the level). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(m_20185_(), m_20186_(), m_20189_());
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    /** Sets the position (and rotation) of the entity. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yaw;
        this.xRot = pitch;
    }

    /** Sets only the rotation (yaw, pitch), as the crosshair turns. */
    public void setRotation(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public AABB m_20191_() {
        double hw = type.width() / 2.0;
        return new AABB(m_20185_() - hw, m_20186_(), m_20189_() - hw, m_20185_() + hw, m_20186_() + type.height(), m_20189_() + hw);
    }

    /** Eye position: nine tenths up the entity's height. */
    public Vec3 m_146892_() {
        // This uses 0.9 here, while Minecraft's default eye height is 0.85 of the height, and
        // types override it.
        return new Vec3(m_20185_(), m_20186_() + type.height() * 0.9, m_20189_());
    }

    /** Unit look vector from yaw and pitch. */
    public Vec3 m_20252_(float partialTick) {
        // partialTick is ignored here; Minecraft blends the rotation with the last tick's.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cp = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = m_20185_() - px, dy = m_20186_() - py, dz = m_20189_() - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    /** Removes the entity from the world for a reason (the level posts EntityLeaveLevelEvent). */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.removeEntity(this);
    }

    /** Discards the entity. */
    public void m_146870_() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean m_5833_() {
        return false;
    }

    /** True when the entity's op level is at least the given one. */
    public boolean m_20310_(int level) {
        // Level 0 gives true here; Minecraft's base Entity always answers false.
        return permissionLevel() >= level;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel sl ? sl.m_7654_() : null;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Replaces the persistent data (as loading the entity from disk does). */
    public void setPersistentData(CompoundTag data) {
        this.persistentData = data;
    }

    /** Gives the entity another id (as loading it from disk does). */
    public void setUUID(UUID id) {
        this.uuid = id;
    }

    public boolean m_20049_(String tag) {
        // There is no cap here; Minecraft refuses new tags once an entity has 1024.
        return tags.add(tag);
    }

    /** The scoreboard tags of the entity. */
    public Set<String> getTags() {
        return tags;
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    /** The custom name, or null. */
    public Component getCustomName() {
        return customName;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component m_5446_() {
        return customName != null ? customName : type.m_20676_();
    }

    /** No entity in the stand-in rides or carries another. */
    public void m_20153_() {
    }

    public void m_8127_() {
    }

    /** A command source at the entity, with the entity's permission level. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), level instanceof ServerLevel sl ? sl : null, permissionLevel(), m_20194_());
    }

    /** The entity's op level for its command source (0; players have theirs). */
    public int permissionLevel() {
        return 0;
    }

    /** One game tick of the entity; the base entity does nothing. */
    public void tick() {
    }

    /** The printed tag of the entity: "minecraft:zombie #12". */
    public String describe() {
        return type.id() + " #" + id;
    }

    @Override
    public String toString() {
        return describe() + " at " + String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", m_20185_(), m_20186_(), m_20189_());
    }
}
