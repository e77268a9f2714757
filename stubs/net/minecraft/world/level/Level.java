// Stand-in for Minecraft's Level: a flat world (surface y=63) with blocks in a map, biome areas, structures, entities, light, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));

    /** The ground level of every dimension. */
    private static final int SURFACE_Y = 63;

    /** A rectangle of columns (inclusive) with its biome; later areas cover earlier ones. */
    public record BiomeArea(int x1, int z1, int x2, int z2, ResourceLocation biome) {
        boolean contains(int x, int z) {
            return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && z >= Math.min(z1, z2) && z <= Math.max(z1, z2);
        }
    }

    private final ResourceKey<Level> dimension;
    private final MinecraftServer server;
    private final int minY, height;
    private final boolean skyLight;
    private final String topBlock, fillBlock, baseBlock;
    private final ResourceLocation defaultBiome;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<Long, Integer> columnTop = new LinkedHashMap<>();
    private final List<BiomeArea> biomes = new ArrayList<>();
    private final List<StructureStart> structures = new ArrayList<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    public final RandomSource f_46441_;
    private final WorldBorder border = new WorldBorder();

    /** A new level of the dimension belonging to the server. */
    protected Level(ResourceKey<Level> dimension, MinecraftServer server) {
        this.dimension = dimension;
        this.server = server;
        String path = dimension.m_135782_().m_135815_();
        boolean nether = path.equals("the_nether"), end = path.equals("the_end");
        this.minY = nether || end ? 0 : -64;
        this.height = nether || end ? 256 : 384;
        this.skyLight = !nether && !end;
        this.topBlock = nether ? "netherrack" : end ? "end_stone" : "grass_block";
        this.fillBlock = nether ? "netherrack" : end ? "end_stone" : "dirt";
        this.baseBlock = nether ? "netherrack" : end ? "end_stone" : "stone";
        this.defaultBiome = new ResourceLocation("minecraft", nether ? "nether_wastes" : end ? "the_end" : "plains");
        // Seeded from the dimension id, so runs repeat; Minecraft's level random is unseeded.
        this.f_46441_ = RandomSource.create(dimension.m_135782_().hashCode());
    }

    // ---- identity and registries ----

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RegistryAccess m_9598_() {
        return BuiltInRegistries.ACCESS;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    /** The server this level's world lives on. */
    protected MinecraftServer server() {
        return server;
    }

    // ---- size ----

    public int m_141937_() {
        return minY;
    }

    public int m_151558_() {
        return minY + height;
    }

    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    public WorldBorder m_6857_() {
        return border;
    }

    /** Loaded: within 10 chunks of a player in this level, or (overworld) of the spawn at 0,0. */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        // A fixed radius of 10 chunks here; Minecraft loads chunks by view distance and tickets.
        if (dimension.equals(f_46428_) && Math.abs(chunkX) <= 10 && Math.abs(chunkZ) <= 10) return true;
        for (Entity e : entities.values())
            if (e instanceof Player p) {
                int cx = p.m_146902_().f_45578_, cz = p.m_146902_().f_45579_;
                if (Math.abs(cx - chunkX) <= 10 && Math.abs(cz - chunkZ) <= 10) return true;
            }
        return false;
    }

    // ---- blocks ----

    private static BlockState block(String path) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", path)).m_49966_();
    }

    private BlockState terrain(int y) {
        // Every dimension is flat here, unlike Minecraft's generated terrain.
        if (y < m_141937_() || y >= m_151558_() || y > SURFACE_Y) return block("air");
        if (y == m_141937_()) return block("bedrock");
        if (y == SURFACE_Y) return block(topBlock);
        if (y >= SURFACE_Y - 3) return block(fillBlock);
        return block(baseBlock);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState placed = blocks.get(pos.m_7949_());
        return placed != null ? placed : terrain(pos.m_123342_());
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).fluid();
    }

    /** Puts a block into the world (air removes what was there). */
    public void setBlock(BlockPos pos, BlockState blockState) {
        BlockPos p = pos.m_7949_();
        blocks.put(p, blockState);
        columnTop.merge(column(p.m_123341_(), p.m_123343_()), p.m_123342_(), Math::max);
    }

    /** The blocks put into the world so far (air where one was broken). */
    public Map<BlockPos, BlockState> placedBlocks() {
        return blocks;
    }

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    /** One above the highest block of the kind the heightmap counts. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Math.max(SURFACE_Y, columnTop.getOrDefault(column(x, z), Integer.MIN_VALUE));
        top = Math.min(top, m_151558_() - 1);
        for (int y = top; y >= m_141937_(); y--) {
            BlockState s = m_8055_(new BlockPos(x, y, z));
            boolean counts = switch (type) {
                case WORLD_SURFACE -> !s.isAir();
                case OCEAN_FLOOR -> s.m_60734_().isSolid();
                case MOTION_BLOCKING -> s.m_60734_().isSolid() || !s.fluid().m_76178_();
                case MOTION_BLOCKING_NO_LEAVES -> (s.m_60734_().isSolid() || !s.fluid().m_76178_()) && !s.toString().endsWith("_leaves");
            };
            if (counts) return y + 1;
        }
        return m_141937_();
    }

    /** True when nothing but air is above the position. */
    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_());
    }

    @Override
    public boolean m_45786_(Entity entity) {
        AABB box = entity.m_20191_();
        // Only whole solid blocks count here; Minecraft also checks block shapes, the world border
        // and hard-collision entities.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (m_8055_(new BlockPos(x, y, z)).m_60734_().isSolid() && box.intersects(new AABB(new BlockPos(x, y, z)))) return false;
        return true;
    }

    // ---- light ----

    /** Block light: the brightest placed light source minus its distance; sky light: 15 in the open, 0 under blocks. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Sky light is only 15 or 0, and block light passes through walls; in Minecraft both
        // spread and blocks stop them.
        if (layer == LightLayer.SKY) return skyLight && m_45527_(pos) ? 15 : 0;
        int best = 0;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            Block b = e.getValue().m_60734_();
            if (b.lightEmission() == 0) continue;
            BlockPos p = e.getKey();
            int d = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_()) + Math.abs(p.m_123343_() - pos.m_123343_());
            best = Math.max(best, b.lightEmission() - d);
        }
        return best;
    }

    /**
     * The stand-in's day, from the tick of the day on: how much light the open sky gives (day 15, dusk and
     * dawn 10, night 4). Rain takes 3 off, thunder 6; it is day while the open sky gives 12 or more.
     */
    private static final int[][] DAYLIGHT = {{0, 15}, {12000, 10}, {13000, 4}, {23000, 10}};

    /** The open sky's light now (0 in a dimension without sky). */
    private int daylight() {
        if (!skyLight) return 0;
        long tick = Math.floorMod(m_46468_(), 24000L);
        int light = 0;
        // Steps through the day, where Minecraft's sky darkens smoothly.
        for (int[] step : DAYLIGHT) if (tick >= step[0]) light = step[1];
        return light - (server().isThundering() ? 6 : server().isRaining() ? 3 : 0);
    }

    /** The light at the position: the open sky's light where the sky is open, or block light, whichever is brighter. */
    public int m_46803_(BlockPos pos) {
        return Math.max(Math.min(m_45517_(LightLayer.SKY, pos), daylight()), m_45517_(LightLayer.BLOCK, pos));
    }

    // ---- time, weather, difficulty (kept by the server) ----

    public long m_46468_() {
        return server().dayTime();
    }

    public long m_46467_() {
        return server().gameTime();
    }

    public int m_46941_() {
        return (int) Math.floorMod(m_46468_() / 24000L, 8L);
    }

    public boolean m_46461_() {
        return daylight() >= 12;
    }

    public boolean m_46462_() {
        return skyLight && !m_46461_();
    }

    public boolean m_46471_() {
        return skyLight && server().isRaining();
    }

    public boolean m_46470_() {
        return skyLight && server().isThundering();
    }

    /** Rain falls here: raining, open sky, a biome with rain. */
    public boolean m_46758_(BlockPos pos) {
        return m_46471_() && m_45527_(pos) && m_204166_(pos).m_203543_()
                .map(k -> BuiltInRegistries.BIOMES.m_7745_(k.m_135782_()).precipitation() == Biome.Precipitation.RAIN).orElse(false);
    }

    public Difficulty m_46791_() {
        return server().difficulty();
    }

    // ---- biomes and structures ----

    public Holder<Biome> m_204166_(BlockPos pos) {
        ResourceLocation id = defaultBiome;
        for (BiomeArea a : biomes) if (a.contains(pos.m_123341_(), pos.m_123343_())) id = a.biome();
        return BuiltInRegistries.BIOMES.m_263177_(BuiltInRegistries.BIOMES.m_7745_(id));
    }

    /** Gives the rectangle of columns a biome. */
    public void setBiome(BiomeArea area) {
        biomes.add(area);
    }

    /** The biome areas set so far (for saving). */
    public List<BiomeArea> biomeAreas() {
        return biomes;
    }

    /** The placed structures (live list). */
    public List<StructureStart> structureStarts() {
        return structures;
    }

    // ---- entities ----

    /** All entities of the level, in the order they joined. */
    public List<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    /** The entity with the id, or null. */
    public Entity entityById(UUID id) {
        return entities.get(id);
    }

    /** Puts the entity into the level; server levels post EntityJoinLevelEvent first and honour its cancel. */
    public boolean addEntity(Entity entity) {
        if (entities.containsKey(entity.m_20148_()) || entity.m_213877_()) return false;
        entity.setLevel(this);
        if (!onJoin(entity)) return false;
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    /** Takes the entity out of the level; server levels post EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_20148_()) != null) onLeave(entity);
    }

    /** Hook for joining entities; false refuses the entity. */
    protected boolean onJoin(Entity entity) {
        return true;
    }

    /** Hook for leaving entities. */
    protected void onLeave(Entity entity) {
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_142425_(EntityTypeTest.m_156916_(Entity.class), box, e -> e != except && filter.test(e));
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_142425_(EntityTypeTest.m_156916_(type), box, e -> true);
    }

    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        m_260826_(test, box, filter, out, Integer.MAX_VALUE);
        return out;
    }

    /** Collects up to limit matching entities into out. */
    public <T extends Entity> void m_260826_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter, List<? super T> out, int limit) {
        for (Entity e : entities()) {
            if (out.size() >= limit) return;
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().intersects(box) && filter.test(t)) out.add(t);
        }
    }

    /** The nearest player within distance (any distance if negative), or null. */
    public Player m_45924_(double x, double y, double z, double distance, boolean creativePlayers) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : entities.values()) {
            if (!(e instanceof Player p) || p.m_5833_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
