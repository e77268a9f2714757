// Stand-in for Minecraft's MinecraftServer: three dimensions, the player list, the command dispatcher, ops, the single-player owner, time, weather and queued work.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.commands.ServerCommands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final List<TickTask> tasks = new ArrayList<>();
    private final StructureTemplateManager templates = new StructureTemplateManager(this::templateIds);
    private int tickCount;
    private long dayTime, gameTime;
    private boolean raining, thundering;
    private Difficulty difficulty = Difficulty.NORMAL;
    private String singlePlayerOwner;

    /** A server whose world (saved data included) lives in worldDir. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, worldDir.resolve("data")));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, worldDir.resolve("DIM-1").resolve("data")));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, worldDir.resolve("DIM1").resolve("data")));
        ServerCommands.register(commands.getDispatcher(), this);
    }

    public Path worldDir() {
        return worldDir;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return new ArrayList<>(levels.values());
    }

    /** The level of the dimension, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** Everything runs on the one game thread. */
    public boolean m_18695_() {
        // Always true here; the real server answers whether the calling thread is its own game
        // thread.
        return true;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands m_129892_() {
        return commands;
    }

    /** The server's own command source: op level 4, at the overworld's origin, replies to the console. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(null, new Vec3(0, 0, 0), m_129783_(), 4, this);
    }

    public RegistryAccess m_206579_() {
        return BuiltInRegistries.ACCESS;
    }

    public StructureTemplateManager m_236738_() {
        return templates;
    }

    private Set<ResourceLocation> templateIds() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (ServerLevel l : levels.values())
            for (StructureStart s : l.structureStarts())
                for (StructurePiece p : s.m_73602_())
                    if (p instanceof PoolElementStructurePiece pool && pool.m_209918_() instanceof SinglePoolElement single)
                        out.add(single.templateId());
        return out;
    }

    /** True if the profile is the single-player owner of this (integrated) server. */
    public boolean m_7779_(GameProfile profile) {
        return singlePlayerOwner != null && profile != null && singlePlayerOwner.equals(profile.getName());
    }

    /** Sets the single-player owner's name (null: a guest-only server). */
    public void setSinglePlayerOwner(String name) {
        this.singlePlayerOwner = name;
    }

    /** Queues work for the server thread; it runs at the start of the next server tick. */
    public void m_6937_(TickTask task) {
        tasks.add(task);
    }

    public int m_129921_() {
        return tickCount;
    }

    /** One server tick: queued work whose tick has come, then time passes and every level ticks. */
    public void tick() {
        tickCount++;
        List<TickTask> due = new ArrayList<>();
        // The real server runs queued tasks between ticks whenever time allows, not only once
        // their tick is reached.
        tasks.removeIf(t -> t.getTick() <= tickCount && due.add(t));
        for (TickTask t : due) t.run();
        gameTime++;
        // dayTime always advances here; the real game stops it when the daylight cycle rule is
        // off.
        dayTime++;
        for (ServerLevel l : m_129785_()) l.tick();
    }

    // ---- world clock, weather and difficulty (shared by the dimensions) ----

    public long dayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long gameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    /** Sets the weather: thunder implies rain. */
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining || thundering;
        this.thundering = thundering;
    }

    public Difficulty difficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }
}
