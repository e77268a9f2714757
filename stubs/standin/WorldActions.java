// Stand-in for the game's world side: makes the server, logs the player in and out, and runs the world actions of the stand-in game (spawn, kill, despawn, break, place, tp, look, op, owner, set, biome, structure, login, logout).
package standin;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public final class WorldActions {
    private static final String PLAYER_NAME = "Dev";
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(java.nio.charset.StandardCharsets.UTF_8));

    private static MinecraftServer server;
    /** Where the player was when it logged out (restored at the next login). */
    private static CompoundTag savedPlayer;
    private static Entity lookTarget;

    private WorldActions() {
    }

    // ---- the seams ----

    /** A new server on a flat world in worldDir; what the last stop saved there is read back. */
    public static MinecraftServer createServer(Path worldDir) {
        server = new MinecraftServer(worldDir);
        lookTarget = null;
        savedPlayer = null;
        server.m_6846_().setOpLevel(PLAYER_NAME, 4);
        server.setSinglePlayerOwner(PLAYER_NAME);
        try {
            CompoundTag root = NbtIo.readFile(worldDir.resolve("level.dat"));
            if (root != null) loadWorld(root);
        } catch (IOException | RuntimeException e) {
            StandInGame.print("[error] could not read the world: " + e);
        }
        return server;
    }

    /** Logs the player "Dev" in (at 0.5 64 0.5 in the overworld the first time): EntityJoinLevelEvent, then PlayerLoggedInEvent. */
    public static ServerPlayer login() {
        if (server == null) return null;
        if (StandInGame.player() != null) return StandInGame.player();
        CompoundTag saved = savedPlayer;
        ServerLevel level = saved == null ? server.m_129783_() : levelOf(saved.m_128461_("dim"));
        if (level == null) level = server.m_129783_();
        ServerPlayer p = new ServerPlayer(level, new GameProfile(PLAYER_ID, PLAYER_NAME));
        if (saved == null) {
            // A new player starts at this fixed spot, unlike the game, which places a first-time
            // player at the world's spawn point.
            p.m_7678_(0.5, 64.0, 0.5, 0.0f, 0.0f);
        } else {
            p.m_7678_(dbl(saved, "x"), dbl(saved, "y"), dbl(saved, "z"), (float) dbl(saved, "yaw"), (float) dbl(saved, "pitch"));
            p.m_6756_(saved.m_128451_("xp"));
            ListTag items = saved.m_128437_("inventory", Tag.TAG_COMPOUND);
            for (Tag t : items) p.m_150109_().m_36054_(readStack((CompoundTag) t));
        }
        server.m_6846_().m_11314_().add(p);
        level.addEntity(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** Logs the player out: PlayerLoggedOutEvent, then it leaves its level. */
    public static void logout() {
        ServerPlayer p = StandInGame.player();
        if (p == null) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        savedPlayer = writePlayer(p);
        server.m_6846_().m_11314_().remove(p);
        p.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        lookTarget = null;
    }

    /** One server tick: queued work, time, entities. */
    public static void tick() {
        if (server != null) server.tick();
    }

    /** Writes the saved data of every dimension and the world itself (blocks, biomes, structures, mobs, time, player). */
    public static void stop() {
        if (server == null) return;
        for (ServerLevel level : server.m_129785_()) level.m_8895_().save();
        try {
            NbtIo.writeFile(saveWorld(), server.worldDir().resolve("level.dat"));
        } catch (IOException e) {
            StandInGame.print("[error] could not save the world: " + e);
        }
        server = null;
        lookTarget = null;
    }

    /** The entity the crosshair is on (set by "look"), or null. */
    public static Entity lookTarget() {
        // The crosshair target is only what the last look action set, and it is dropped once that
        // entity is removed. The game instead finds the target every frame with a ray from the
        // player's eyes. So here moving the player or the entity never changes it; only look, a
        // dimension change, logout or stop do.
        return lookTarget != null && !lookTarget.m_213877_() ? lookTarget : null;
    }

    /** Runs a world action; false if the verb is not one. */
    public static boolean handle(String verb, String[] args) {
        try {
            switch (verb) {
                case "spawn" -> spawn(args);
                case "kill" -> kill(args);
                case "despawn" -> despawn();
                case "break" -> breakBlock(args);
                case "place" -> place(args);
                case "tp" -> tp(args);
                case "look" -> look(args);
                case "op" -> op(args);
                case "owner" -> owner(args);
                case "set" -> set(args);
                case "biome" -> biome(args);
                case "structure" -> structure(args);
                case "inspect" -> inspect(args);
                case "inventory" -> {
                    ServerPlayer player = online();
                    StandInGame.print("[inventory] " + player.m_150109_().describe() + ", xp " + player.totalExperience());
                }
                case "login" -> {
                    if (StandInGame.player() != null) StandInGame.print("[login] " + PLAYER_NAME + " is already in the world");
                    else if (login() != null) StandInGame.print("[login] " + PLAYER_NAME + " at " + at(StandInGame.player()));
                }
                case "logout" -> {
                    if (StandInGame.player() == null) StandInGame.print("[logout] nobody is logged in");
                    else {
                        logout();
                        StandInGame.print("[logout] " + PLAYER_NAME);
                    }
                }
                default -> {
                    return false;
                }
            }
        } catch (Usage u) {
            StandInGame.print("[error] " + u.getMessage());
        }
        return true;
    }

    // ---- actions ----

    /** A wrong action line; printed as "[error] usage...". */
    private static final class Usage extends RuntimeException {
        Usage(String message) {
            super(message);
        }
    }

    private static ServerLevel here() {
        if (server == null) throw new Usage("no world");
        ServerPlayer player = StandInGame.player();
        return player != null ? player.m_284548_() : server.m_129783_();
    }

    /** The logged-in player; a usage error while nobody is. */
    private static ServerPlayer online() {
        ServerPlayer player = StandInGame.player();
        if (player == null) throw new Usage("nobody is logged in");
        return player;
    }

    private static ResourceLocation id(String text) {
        ResourceLocation rl = ResourceLocation.m_135820_(text);
        if (rl == null) throw new Usage("bad id: " + text);
        return rl;
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Usage("not a number: " + text);
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Usage("not a number: " + text);
        }
    }

    /** A coordinate of the player or a mob: a whole number stands for the middle of that block. */
    private static double centre(String text) {
        double v = number(text);
        return text.contains(".") ? v : v + 0.5;
    }

    private static String num(double v) {
        return v == Math.floor(v) && Math.abs(v) < 1e9 ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    private static String at(Entity e) {
        return num(e.m_20185_()) + " " + num(e.m_20186_()) + " " + num(e.m_20189_());
    }

    private static BlockPos pos(String[] args, int from) {
        if (args.length < from + 3) throw new Usage("missing coordinates x y z");
        return new BlockPos(integer(args[from]), integer(args[from + 1]), integer(args[from + 2]));
    }

    /** spawn <entity id> <x> <y> <z> [spawn type]: PositionCheck (natural, chunk-generation and spawner spawns), the game's own checks, FinalizeSpawn, joining the level. */
    private static void spawn(String[] args) {
        if (args.length < 4) throw new Usage("spawn <entity id> <x> <y> <z> [spawn type]");
        ResourceLocation typeId = id(args[0]);
        if (!BuiltInRegistries.f_256780_.m_7804_(typeId)) throw new Usage("unknown entity: " + typeId);
        MobSpawnType spawnType;
        try {
            spawnType = args.length > 4 ? MobSpawnType.valueOf(args[4].toUpperCase(Locale.ROOT)) : MobSpawnType.NATURAL;
        } catch (IllegalArgumentException e) {
            throw new Usage("unknown spawn type: " + args[4]);
        }
        double x = centre(args[1]), y = number(args[2]), z = centre(args[3]);
        ServerLevel level = here();
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(typeId);
        Entity entity = type.m_20615_(level);
        if (entity == null) throw new Usage("cannot spawn " + typeId);
        entity.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0f, 0.0f);
        String head = "[spawn] " + entity.describe() + " at " + at(entity) + ": ";
        if (entity instanceof Mob mob) {
            // Only the spawns the game checks for a place (natural, chunk generation, spawner block) post PositionCheck.
            MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(mob, level, spawnType, x, y, z);
            if (checksRules(spawnType)) MinecraftForge.EVENT_BUS.post(check);
            if (check.getResult() == Event.Result.DENY) {
                StandInGame.print(head + "refused (position check)");
                return;
            }
            if (check.getResult() == Event.Result.DEFAULT && checksRules(spawnType)) {
                BlockPos bp = mob.m_20183_();
                if (!SpawnPlacements.m_21752_(type).canSpawnAt(level, bp, type)
                        || !SpawnPlacements.m_217074_(type, level, spawnType, bp, level.f_46441_)) {
                    StandInGame.print(head + "refused (spawn rules)");
                    return;
                }
                if (!mob.m_6914_(level)) {
                    StandInGame.print(head + "refused (obstructed)");
                    return;
                }
            }
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(mob.m_20183_()), spawnType, null, null);
            if (mob.isSpawnCancelled()) {
                StandInGame.print(head + "refused (spawn cancelled)");
                return;
            }
        }
        if (!level.addEntity(entity)) {
            StandInGame.print(head + "refused (join cancelled)");
            return;
        }
        StandInGame.print(head + "spawned");
    }

    private static boolean checksRules(MobSpawnType t) {
        return t == MobSpawnType.NATURAL || t == MobSpawnType.CHUNK_GENERATION || t == MobSpawnType.SPAWNER;
    }

    /** "#12" or "12" (entity number), or an entity type id (the nearest such entity). */
    private static Entity entity(String ref) {
        ServerLevel level = here();
        String n = ref.startsWith("#") ? ref.substring(1) : ref;
        if (n.chars().allMatch(Character::isDigit) && !n.isEmpty()) {
            int wanted = Integer.parseInt(n);
            for (ServerLevel l : server.m_129785_())
                for (Entity e : l.entities()) if (e.getId() == wanted) return e;
            throw new Usage("no entity #" + wanted);
        }
        ResourceLocation typeId = id(ref);
        ServerPlayer player = StandInGame.player();
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : level.entities()) {
            if (!typeId.equals(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()))) continue;
            double d = player == null ? 0 : e.m_20280_(player);
            if (best == null || d < bestD) {
                best = e;
                bestD = d;
            }
        }
        if (best == null) throw new Usage("no " + typeId + " in " + level.m_46472_().m_135782_());
        return best;
    }

    /** kill <entity> [by player]: LivingDeathEvent, LivingDropsEvent with the mob's own drops, removal. */
    private static void kill(String[] args) {
        if (args.length < 1) throw new Usage("kill <entity> [by player]");
        Entity target = entity(args[0]);
        if (target instanceof Player) throw new Usage("the player cannot be killed here");
        ServerPlayer player = StandInGame.player();
        boolean byPlayer = args.length > 1 && String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)).equals("by player");
        if (args.length > 1 && !byPlayer) throw new Usage("kill <entity> [by player]");
        if (byPlayer && player == null) throw new Usage("no player to kill with");
        if (!(target instanceof LivingEntity living)) {
            target.remove(Entity.RemovalReason.KILLED);
            StandInGame.print("[kill] " + target.describe());
            return;
        }
        DamageSource source = byPlayer ? new DamageSource("player", player) : new DamageSource("generic", null);
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(living, source))) {
            StandInGame.print("[kill] " + living.describe() + ": death cancelled");
            return;
        }
        // Health is set to zero only after LivingDeathEvent has gone uncancelled. In the game the
        // entity's health has already reached zero when that event fires, so a handler reading
        // health here sees the value from before the kill.
        living.m_21153_(0.0f);
        StandInGame.print("[kill] " + living.describe() + (byPlayer ? " by " + PLAYER_NAME : ""));
        ServerLevel level = (ServerLevel) living.m_9236_();
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : living.dropsOnDeath(level.f_46441_))
            drops.add(new ItemEntity(level, living.m_20185_(), living.m_20186_(), living.m_20189_(), stack));
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(living, drops, byPlayer))) {
            List<String> names = new ArrayList<>();
            for (ItemEntity item : drops) {
                level.m_7967_(item);
                names.add(item.m_32055_().toString());
            }
            StandInGame.print("[drops] " + (names.isEmpty() ? "none" : String.join(", ", names)));
        } else {
            StandInGame.print("[drops] none (cancelled)");
        }
        // The entity is removed at once with KILLED. In the game a dead living entity stays in the
        // level through its death animation and is removed some ticks later.
        living.remove(Entity.RemovalReason.KILLED);
    }

    /** despawn: MobSpawnEvent.AllowDespawn for each mob; ALLOW despawns, DENY keeps, DEFAULT despawns far-away hostile mobs. */
    private static void despawn() {
        if (server == null) throw new Usage("no world");
        int checked = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity e : level.entities()) {
                if (!(e instanceof Mob mob) || mob.m_213877_()) continue;
                checked++;
                MobSpawnEvent.AllowDespawn event = new MobSpawnEvent.AllowDespawn(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
                MinecraftForge.EVENT_BUS.post(event);
                boolean go;
                String why;
                if (event.getResult() == Event.Result.ALLOW) {
                    go = true;
                    why = "allowed";
                } else if (event.getResult() == Event.Result.DENY) {
                    go = false;
                    why = "denied";
                } else {
                    // With no answer from the event, this despawns at once any mob that may be
                    // removed when far away and has no player within 32 blocks. In the game such a
                    // mob despawns at once only beyond 128 blocks, and between 32 and 128 blocks
                    // only by random chance over time.
                    Player near = level.m_45924_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 32.0, false);
                    go = mob.removeWhenFarAway() && near == null;
                    why = !mob.removeWhenFarAway() ? "default: persistent" : near != null ? "default: player nearby" : "default";
                }
                if (go) mob.m_146870_();
                StandInGame.print("[despawn] " + mob.describe() + ": " + (go ? "despawned" : "kept") + " (" + why + ")");
            }
        }
        if (checked == 0) StandInGame.print("[despawn] no mobs");
    }

    /** break <x y z>: BlockEvent.BreakEvent by the player; the block turns to air unless cancelled. */
    private static void breakBlock(String[] args) {
        BlockPos p = pos(args, 0);
        ServerLevel level = here();
        BlockState old = level.m_8055_(p);
        String where = " at " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_();
        if (old.isAir()) {
            StandInGame.print("[break] nothing" + where);
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(p, old, StandInGame.player()))) {
            StandInGame.print("[break] " + old + where + ": cancelled");
            return;
        }
        level.setBlock(p, blockState("minecraft:air"));
        StandInGame.print("[break] " + old + where);
    }

    private static BlockState blockState(String id) {
        ResourceLocation rl = id(id);
        if (!BuiltInRegistries.f_256975_.m_7804_(rl)) throw new Usage("unknown block: " + rl);
        Block b = BuiltInRegistries.f_256975_.m_7745_(rl);
        return b.m_49966_();
    }

    /** place <block> <x y z>: the block is set, then BlockEvent.EntityPlaceEvent by the player; a cancel puts the old block back. */
    private static void place(String[] args) {
        if (args.length < 4) throw new Usage("place <block> <x y z>");
        BlockState state = blockState(args[0]);
        BlockPos p = pos(args, 1);
        ServerLevel level = here();
        BlockState old = level.m_8055_(p);
        String where = " at " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_();
        level.setBlock(p, state);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(p, state, StandInGame.player()))) {
            level.setBlock(p, old);
            StandInGame.print("[place] " + state + where + ": cancelled");
            return;
        }
        StandInGame.print("[place] " + state + where);
    }

    private static ServerLevel levelOf(String dim) {
        ResourceLocation rl = ResourceLocation.m_135820_(dim);
        return rl == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, rl));
    }

    /** tp <x y z> [dimension]: moves the player; a new dimension posts PlayerChangedDimensionEvent. */
    private static void tp(String[] args) {
        ServerPlayer player = online();
        if (args.length < 3) throw new Usage("tp <x y z> [dimension]");
        double x = centre(args[0]), y = number(args[1]), z = centre(args[2]);
        ServerLevel to = args.length > 3 ? levelOf(args[3]) : player.m_284548_();
        if (to == null) throw new Usage("unknown dimension: " + args[3]);
        ServerLevel from = player.m_284548_();
        // Only PlayerChangedDimensionEvent is posted, after the move. Forge also posts the
        // cancellable EntityTravelToDimensionEvent before a player changes dimension, and that has
        // no counterpart here, so a handler cannot stop the move.
        if (to != from) {
            lookTarget = null;
            from.removeEntity(player);
            player.m_7678_(x, y, z, player.yRot(), player.xRot());
            to.addEntity(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        } else {
            player.m_7678_(x, y, z, player.yRot(), player.xRot());
        }
        StandInGame.print("[tp] " + PLAYER_NAME + " to " + at(player) + " in " + to.m_46472_().m_135782_());
    }

    /** look <entity>|none: turns the player's eyes to the entity's centre; it becomes the crosshair target. */
    private static void look(String[] args) {
        ServerPlayer player = online();
        if (args.length < 1) throw new Usage("look <entity>|none");
        if (args[0].equals("none")) {
            lookTarget = null;
            // Eyes to the sky, so that no ray from them meets an entity either.
            player.setRotation(player.yRot(), -90.0f);
            StandInGame.print("[look] nothing");
            return;
        }
        Entity target = entity(args[0]);
        var eye = player.m_146892_();
        double dx = target.m_20185_() - eye.f_82479_;
        double dy = target.m_20186_() + target.m_6095_().height() / 2.0 - eye.f_82480_;
        double dz = target.m_20189_() - eye.f_82481_;
        double h = Math.sqrt(dx * dx + dz * dz);
        player.setRotation((float) -Math.toDegrees(Math.atan2(dx, dz)), (float) -Math.toDegrees(Math.atan2(dy, h)));
        lookTarget = target;
        StandInGame.print("[look] " + target.describe() + " at " + at(target));
    }

    /** inspect <entity>|player: prints the entity's state (health, effects, attributes, equipment, tags, AI, persistence). */
    private static void inspect(String[] args) {
        if (args.length < 1) throw new Usage("inspect <entity>|player");
        Entity e = args[0].equals("player") ? online() : entity(args[0]);
        StringBuilder sb = new StringBuilder("[inspect] " + e.describe() + " at " + at(e) + " in " + e.m_9236_().m_46472_().m_135782_());
        if (e.getCustomName() != null) sb.append(", name ").append(e.getCustomName().getString());
        if (e instanceof LivingEntity l) {
            sb.append(", health ").append(num(l.m_21223_())).append("/").append(num(l.m_21233_()));
            List<String> parts = new ArrayList<>();
            l.getActiveEffectsMap().forEach((effect, inst) -> parts.add(BuiltInRegistries.f_256974_.m_7981_(effect) + " " + inst.amplifier() + " (" + inst.duration() + ")"));
            sb.append(", effects [").append(String.join(", ", parts)).append("]");
            parts.clear();
            l.attributes().forEach((attr, inst) -> parts.add(BuiltInRegistries.ATTRIBUTES.m_7981_(attr).m_135815_().replace("generic.", "") + " " + num(inst.getValue())));
            sb.append(", attributes [").append(String.join(", ", parts)).append("]");
            parts.clear();
            l.equipment().forEach((slot, stack) -> {
                if (!stack.m_41619_()) parts.add(slot.m_20751_() + " " + stack);
            });
            sb.append(", equipment [").append(String.join(", ", parts)).append("]");
        }
        if (e instanceof Mob m) sb.append(", ai ").append(m.m_21525_() ? "off" : "on").append(", persistent ").append(m.isPersistenceRequired());
        if (!e.getTags().isEmpty()) sb.append(", tags ").append(e.getTags());
        StandInGame.print(sb.toString());
    }

    private static void op(String[] args) {
        if (args.length < 1) throw new Usage("op <0-4>");
        int lvl = integer(args[0]);
        if (lvl < 0 || lvl > 4) throw new Usage("op <0-4>");
        server.m_6846_().setOpLevel(PLAYER_NAME, lvl);
        StandInGame.print("[op] " + PLAYER_NAME + " has op level " + lvl);
    }

    private static void owner(String[] args) {
        if (args.length < 1 || !(args[0].equals("on") || args[0].equals("off"))) throw new Usage("owner on|off");
        server.setSinglePlayerOwner(args[0].equals("on") ? PLAYER_NAME : null);
        StandInGame.print("[owner] " + PLAYER_NAME + (args[0].equals("on") ? " is the single-player owner" : " is a guest"));
    }

    /** set time day|noon|night|midnight|<ticks> / set weather clear|rain|thunder / set difficulty peaceful|easy|normal|hard */
    private static void set(String[] args) {
        if (args.length < 2) throw new Usage("set time|weather|difficulty <value>");
        switch (args[0]) {
            case "time" -> {
                long t = switch (args[1]) {
                    case "day" -> 1000;
                    case "noon" -> 6000;
                    case "night" -> 13000;
                    case "midnight" -> 18000;
                    default -> integer(args[1]);
                };
                server.setDayTime(t);
                StandInGame.print("[set] time " + t);
            }
            case "weather" -> {
                switch (args[1]) {
                    case "clear" -> server.setWeather(false, false);
                    case "rain" -> server.setWeather(true, false);
                    case "thunder" -> server.setWeather(true, true);
                    default -> throw new Usage("set weather clear|rain|thunder");
                }
                StandInGame.print("[set] weather " + args[1]);
            }
            case "difficulty" -> {
                Difficulty d = Difficulty.byName(args[1]);
                if (d == null) throw new Usage("set difficulty peaceful|easy|normal|hard");
                server.setDifficulty(d);
                StandInGame.print("[set] difficulty " + d.m_19036_());
            }
            default -> throw new Usage("set time|weather|difficulty <value>");
        }
    }

    /** biome <id> <x1 z1 x2 z2>: the columns get the biome (in the player's dimension). */
    private static void biome(String[] args) {
        if (args.length < 5) throw new Usage("biome <id> <x1 z1 x2 z2>");
        ResourceLocation rl = id(args[0]);
        if (!BuiltInRegistries.BIOMES.m_7804_(rl)) throw new Usage("unknown biome: " + rl);
        ServerLevel level = here();
        level.setBiome(new Level.BiomeArea(integer(args[1]), integer(args[2]), integer(args[3]), integer(args[4]), rl));
        StandInGame.print("[biome] " + rl + " from " + args[1] + " " + args[2] + " to " + args[3] + " " + args[4] + " in "
                + level.m_46472_().m_135782_());
    }

    /** structure <id> <x1 y1 z1 x2 y2 z2> [piece template]: a structure of one piece (a piece type id or a jigsaw template id). */
    private static void structure(String[] args) {
        if (args.length < 7) throw new Usage("structure <id> <x1 y1 z1 x2 y2 z2> [piece template]");
        ResourceLocation rl = id(args[0]);
        if (!BuiltInRegistries.STRUCTURES.m_7804_(rl)) throw new Usage("unknown structure: " + rl);
        BoundingBox box = new BoundingBox(integer(args[1]), integer(args[2]), integer(args[3]), integer(args[4]), integer(args[5]), integer(args[6]));
        StructurePiece piece = piece(BuiltInRegistries.STRUCTURES.m_7745_(rl), box, args.length > 7 ? args[7] : null);
        ServerLevel level = here();
        level.structureStarts().add(new StructureStart(BuiltInRegistries.STRUCTURES.m_7745_(rl), List.of(piece)));
        StandInGame.print("[structure] " + rl + " " + box + (args.length > 7 ? " piece " + args[7] : "") + " in "
                + level.m_46472_().m_135782_());
    }

    private static StructurePiece piece(Structure structure, BoundingBox box, String template) {
        if (template == null) return new StructurePiece(structure.defaultPieceType(), box);
        ResourceLocation t = id(template);
        if (BuiltInRegistries.f_257014_.m_7804_(t)) return new StructurePiece(BuiltInRegistries.f_257014_.m_7745_(t), box);
        StructurePieceType jigsaw = BuiltInRegistries.f_257014_.m_7745_(new ResourceLocation("minecraft", "jigsaw"));
        return new PoolElementStructurePiece(jigsaw, box, new SinglePoolElement(t));
    }

    // ---- saving the world (level.dat) ----

    private static void putDouble(CompoundTag tag, String key, double v) {
        tag.m_128359_(key, Double.toString(v));
    }

    private static double dbl(CompoundTag tag, String key) {
        String s = tag.m_128461_(key);
        return s.isEmpty() ? 0.0 : Double.parseDouble(s);
    }

    private static CompoundTag writeStack(ItemStack stack) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())));
        t.m_128405_("count", stack.m_41613_());
        return t;
    }

    private static ItemStack readStack(CompoundTag t) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(t.m_128461_("id")));
        return new ItemStack(item, t.m_128451_("count"));
    }

    private static CompoundTag writePlayer(ServerPlayer p) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("dim", p.m_9236_().m_46472_().m_135782_().toString());
        putDouble(t, "x", p.m_20185_());
        putDouble(t, "y", p.m_20186_());
        putDouble(t, "z", p.m_20189_());
        putDouble(t, "yaw", p.yRot());
        putDouble(t, "pitch", p.xRot());
        t.m_128405_("xp", p.totalExperience());
        ListTag items = new ListTag();
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (!p.m_150109_().m_8020_(i).m_41619_()) items.add(writeStack(p.m_150109_().m_8020_(i)));
        t.m_128365_("inventory", items);
        return t;
    }

    /**
     * The level.dat written here has its own layout, not the game's level and region format. It
     * holds time, weather, difficulty and the saved player, and for each dimension the placed
     * blocks, biome areas, structure starts and mobs. Numbers with fractions are kept as text and
     * read back by dbl.
     */
    private static CompoundTag saveWorld() {
        CompoundTag root = new CompoundTag();
        root.m_128356_("dayTime", server.dayTime());
        root.m_128356_("gameTime", server.gameTime());
        root.m_128379_("raining", server.isRaining());
        root.m_128379_("thundering", server.isThundering());
        root.m_128359_("difficulty", server.difficulty().m_19036_());
        if (StandInGame.player() != null) savedPlayer = writePlayer(StandInGame.player());
        if (savedPlayer != null) root.m_128365_("player", savedPlayer);
        CompoundTag dims = new CompoundTag();
        for (ServerLevel level : server.m_129785_()) dims.m_128365_(level.m_46472_().m_135782_().toString(), saveLevel(level));
        root.m_128365_("dimensions", dims);
        return root;
    }

    private static CompoundTag saveLevel(ServerLevel level) {
        CompoundTag t = new CompoundTag();
        ListTag blocks = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : level.placedBlocks().entrySet()) {
            CompoundTag b = new CompoundTag();
            b.m_128405_("x", e.getKey().m_123341_());
            b.m_128405_("y", e.getKey().m_123342_());
            b.m_128405_("z", e.getKey().m_123343_());
            b.m_128359_("id", e.getValue().toString());
            blocks.add(b);
        }
        t.m_128365_("blocks", blocks);
        ListTag biomes = new ListTag();
        for (Level.BiomeArea a : level.biomeAreas()) {
            CompoundTag b = new CompoundTag();
            b.m_128405_("x1", a.x1());
            b.m_128405_("z1", a.z1());
            b.m_128405_("x2", a.x2());
            b.m_128405_("z2", a.z2());
            b.m_128359_("id", a.biome().toString());
            biomes.add(b);
        }
        t.m_128365_("biomes", biomes);
        ListTag structures = new ListTag();
        for (StructureStart s : level.structureStarts()) {
            CompoundTag st = new CompoundTag();
            st.m_128359_("id", String.valueOf(BuiltInRegistries.STRUCTURES.m_7981_(s.m_226861_())));
            ListTag pieces = new ListTag();
            for (StructurePiece p : s.m_73602_()) {
                CompoundTag pt = new CompoundTag();
                pt.m_128359_("box", p.m_73547_().toString());
                pt.m_128359_("type", String.valueOf(BuiltInRegistries.f_257014_.m_7981_(p.m_210000_())));
                if (p instanceof PoolElementStructurePiece pool && pool.m_209918_() instanceof SinglePoolElement single)
                    pt.m_128359_("template", single.templateId().toString());
                pieces.add(pt);
            }
            st.m_128365_("pieces", pieces);
            structures.add(st);
        }
        t.m_128365_("structures", structures);
        ListTag mobs = new ListTag();
        for (Entity e : level.entities()) if (e instanceof Mob mob && !mob.m_213877_()) mobs.add(saveMob(mob));
        t.m_128365_("mobs", mobs);
        return t;
    }

    /**
     * Only these fields of a mob survive a stop and a new start, while the game saves an entity's
     * full NBT. Other state of a mob is lost, and entities that are not mobs, such as dropped
     * items or the player entity itself, are not saved in the mob list at all.
     */
    private static CompoundTag saveMob(Mob mob) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("type", mob.m_6095_().id());
        t.m_128362_("uuid", mob.m_20148_());
        putDouble(t, "x", mob.m_20185_());
        putDouble(t, "y", mob.m_20186_());
        putDouble(t, "z", mob.m_20189_());
        putDouble(t, "yaw", mob.yRot());
        putDouble(t, "health", mob.m_21223_());
        t.m_128379_("noAi", mob.m_21525_());
        t.m_128379_("persistent", mob.isPersistenceRequired());
        if (mob.getCustomName() != null) t.m_128359_("name", mob.getCustomName().getString());
        ListTag tags = new ListTag();
        for (String s : mob.getTags()) tags.add(StringTag.m_129297_(s));
        t.m_128365_("tags", tags);
        t.m_128365_("data", mob.getPersistentData());
        ListTag attrs = new ListTag();
        for (Map.Entry<Attribute, AttributeInstance> e : mob.attributes().entrySet()) {
            CompoundTag a = new CompoundTag();
            a.m_128359_("id", String.valueOf(BuiltInRegistries.ATTRIBUTES.m_7981_(e.getKey())));
            putDouble(a, "base", e.getValue().m_22115_());
            ListTag mods = new ListTag();
            for (AttributeModifier m : e.getValue().modifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("uuid", m.id());
                mt.m_128359_("name", m.name());
                putDouble(mt, "amount", m.amount());
                mt.m_128359_("op", m.operation().name());
                mods.add(mt);
            }
            a.m_128365_("modifiers", mods);
            attrs.add(a);
        }
        t.m_128365_("attributes", attrs);
        ListTag effects = new ListTag();
        for (MobEffectInstance e : mob.getActiveEffectsMap().values()) {
            CompoundTag et = new CompoundTag();
            et.m_128359_("id", String.valueOf(BuiltInRegistries.f_256974_.m_7981_(e.effect())));
            et.m_128405_("duration", e.duration());
            et.m_128405_("amplifier", e.amplifier());
            effects.add(et);
        }
        t.m_128365_("effects", effects);
        CompoundTag equipment = new CompoundTag();
        mob.equipment().forEach((slot, stack) -> {
            if (!stack.m_41619_()) equipment.m_128365_(slot.name(), writeStack(stack));
        });
        t.m_128365_("equipment", equipment);
        return t;
    }

    private static void loadWorld(CompoundTag root) {
        server.setDayTime(root.m_128454_("dayTime"));
        server.setGameTime(root.m_128454_("gameTime"));
        server.setWeather(root.m_128471_("raining"), root.m_128471_("thundering"));
        Difficulty d = Difficulty.byName(root.m_128461_("difficulty"));
        if (d != null) server.setDifficulty(d);
        CompoundTag p = root.m_128469_("player");
        savedPlayer = p.m_128431_().isEmpty() ? null : p;
        CompoundTag dims = root.m_128469_("dimensions");
        for (String dim : dims.m_128431_()) {
            ServerLevel level = levelOf(dim);
            if (level != null) loadLevel(level, dims.m_128469_(dim));
        }
    }

    private static void loadLevel(ServerLevel level, CompoundTag t) {
        for (Tag x : t.m_128437_("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) x;
            ResourceLocation rl = ResourceLocation.m_135820_(b.m_128461_("id"));
            if (rl != null && BuiltInRegistries.f_256975_.m_7804_(rl))
                level.setBlock(new BlockPos(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z")), BuiltInRegistries.f_256975_.m_7745_(rl).m_49966_());
        }
        for (Tag x : t.m_128437_("biomes", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) x;
            ResourceLocation rl = ResourceLocation.m_135820_(b.m_128461_("id"));
            if (rl != null) level.setBiome(new Level.BiomeArea(b.m_128451_("x1"), b.m_128451_("z1"), b.m_128451_("x2"), b.m_128451_("z2"), rl));
        }
        for (Tag x : t.m_128437_("structures", Tag.TAG_COMPOUND)) {
            CompoundTag st = (CompoundTag) x;
            Structure structure = BuiltInRegistries.STRUCTURES.m_6612_(ResourceLocation.m_135820_(st.m_128461_("id"))).orElse(null);
            if (structure == null) continue;
            List<StructurePiece> pieces = new ArrayList<>();
            for (Tag y : st.m_128437_("pieces", Tag.TAG_COMPOUND)) {
                CompoundTag pt = (CompoundTag) y;
                String[] c = pt.m_128461_("box").split(" ");
                BoundingBox box = new BoundingBox(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]),
                        Integer.parseInt(c[3]), Integer.parseInt(c[4]), Integer.parseInt(c[5]));
                StructurePieceType type = BuiltInRegistries.f_257014_.m_7745_(ResourceLocation.m_135820_(pt.m_128461_("type")));
                String template = pt.m_128461_("template");
                pieces.add(template.isEmpty() ? new StructurePiece(type, box)
                        : new PoolElementStructurePiece(type, box, new SinglePoolElement(ResourceLocation.m_135820_(template))));
            }
            level.structureStarts().add(new StructureStart(structure, pieces));
        }
        for (Tag x : t.m_128437_("mobs", Tag.TAG_COMPOUND)) {
            Mob mob = loadMob(level, (CompoundTag) x);
            if (mob != null) level.loadEntity(mob);
        }
    }

    private static Mob loadMob(ServerLevel level, CompoundTag t) {
        ResourceLocation typeId = ResourceLocation.m_135820_(t.m_128461_("type"));
        if (typeId == null || !BuiltInRegistries.f_256780_.m_7804_(typeId)) return null;
        if (!(BuiltInRegistries.f_256780_.m_7745_(typeId).m_20615_(level) instanceof Mob mob)) return null;
        mob.setUUID(t.m_128342_("uuid"));
        mob.m_7678_(dbl(t, "x"), dbl(t, "y"), dbl(t, "z"), (float) dbl(t, "yaw"), 0.0f);
        mob.m_21557_(t.m_128471_("noAi"));
        if (t.m_128471_("persistent")) mob.m_21530_();
        if (!t.m_128461_("name").isEmpty()) mob.m_6593_(Component.m_237113_(t.m_128461_("name")));
        ListTag tags = t.m_128437_("tags", Tag.TAG_STRING);
        for (int i = 0; i < tags.size(); i++) mob.m_20049_(tags.m_128778_(i));
        mob.setPersistentData(t.m_128469_("data"));
        for (Tag x : t.m_128437_("attributes", Tag.TAG_COMPOUND)) {
            CompoundTag a = (CompoundTag) x;
            Attribute attr = BuiltInRegistries.ATTRIBUTES.m_6612_(ResourceLocation.m_135820_(a.m_128461_("id"))).orElse(null);
            AttributeInstance inst = attr == null ? null : mob.m_21051_(attr);
            if (inst == null) continue;
            inst.m_22100_(dbl(a, "base"));
            for (Tag y : a.m_128437_("modifiers", Tag.TAG_COMPOUND)) {
                CompoundTag m = (CompoundTag) y;
                inst.m_22125_(new AttributeModifier(m.m_128342_("uuid"), m.m_128461_("name"), dbl(m, "amount"),
                        AttributeModifier.Operation.valueOf(m.m_128461_("op"))));
            }
        }
        for (Tag x : t.m_128437_("effects", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) x;
            MobEffect effect = BuiltInRegistries.f_256974_.m_6612_(ResourceLocation.m_135820_(e.m_128461_("id"))).orElse(null);
            if (effect != null) mob.m_7292_(new MobEffectInstance(effect, e.m_128451_("duration"), e.m_128451_("amplifier")));
        }
        CompoundTag equipment = t.m_128469_("equipment");
        for (String slot : equipment.m_128431_()) mob.m_8061_(EquipmentSlot.valueOf(slot), readStack(equipment.m_128469_(slot)));
        mob.m_21153_((float) dbl(t, "health"));
        return mob;
    }
}
