/*
 * Checks ConditionMatcher.matches with a new server built over a temporary folder before each
 * test, and every rule is aimed at minecraft:zombie so that only its conditions vary. The helper
 * at() builds the position and calls the matcher on the current level field, so a test can move
 * the check into another dimension by reassigning level. The helper mob() creates entities through
 * the registry and records them in added, and the after-each hook passes each of them to
 * m_146870_. Each test changes one rule's fields in sequence and asserts after each change, so the
 * order of the assignments matters.
 */
package net.quameno.encounter.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.quameno.encounter.config.SpawnRule;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A rule's conditions against the stand-in world: dimension, position, world state and the density cap. */
class ConditionMatcherTest {
    /**
     * JUnit gives each test a new folder, and the server's world folder is resolved under it.
     */
    @TempDir
    Path dir;
    MinecraftServer server;
    ServerLevel level;
    /**
     * Holds every entity placed by mob(), in the order placed; only clear() reads it.
     */
    final List<Entity> added = new ArrayList<>();

    @BeforeEach
    void world() {
        // Each test gets a new server object over a new folder, so world settings changed through
        // server in one test are made on a different object from the next test's.
        server = new MinecraftServer(dir.resolve("world"));
        level = server.m_129783_();
    }

    @AfterEach
    void clear() {
        added.forEach(Entity::m_146870_);
    }

    /**
     * Each rule starts as a DENY for minecraft:zombie, and tests then set only the fields they
     * check.
     */
    static SpawnRule rule() {
        return new SpawnRule("minecraft:zombie", SpawnRule.Action.DENY);
    }

    /**
     * Asks whether r holds at (x, y, z) for a zombie in whatever level currently holds.
     */
    boolean at(SpawnRule r, int x, int y, int z) {
        return ConditionMatcher.matches(r, level, new BlockPos(x, y, z), "minecraft:zombie");
    }

    /**
     * Looks the type up in the registry, passes x, 64, z and two zeros to m_7678_, adds the entity
     * to level and records it in added.
     */
    void mob(String type, double x, double z) {
        Entity e = BuiltInRegistries.entityType(type).m_20615_(level);
        e.m_7678_(x, 64, z, 0, 0);
        level.addEntity(e);
        added.add(e);
    }

    @Test
    void densityCapMatchesOnceTheScopeHoldsTheCountOfThatMob() {
        SpawnRule r = rule();
        // There are three zombies, two near (3.5, 3.5) and (4.5, 4.5) and one at x 20.5 in another
        // chunk, plus a skeleton that must not count.
        mob("zombie", 20.5, 3.5);
        mob("skeleton", 3.5, 3.5);
        mob("zombie", 3.5, 3.5);
        mob("zombie", 4.5, 4.5);
        // Radius scope (blank) reaches the zombie in the next chunk.
        r.maxCount = 3;
        // With radius 20 around (5, 64, 5), the far zombie is 15.5 blocks off in x and still
        // counts, so three zombies reach maxCount 3 and the rule matches.
        r.countRadius = 20;
        assertTrue(at(r, 5, 64, 5));
        // Radius 4 leaves only the two near zombies, below the cap of 3, and the skeleton beside
        // them does not make up the difference.
        r.countRadius = 4;
        assertFalse(at(r, 5, 64, 5));
    }

    @Test
    void dimensionTakesFullIdOrPathWithSurroundingSpaces() {
        SpawnRule r = rule();
        for (String dim : new String[] {"minecraft:overworld", "overworld", " minecraft:overworld "}) {
            r.dimension = dim;
            assertTrue(at(r, 0, 64, 0), dim);
        }
        // A path naming another dimension fails while level is still the overworld.
        r.dimension = "the_nether";
        assertFalse(at(r, 0, 64, 0));
        // Looking up the nether level by its resource key and using it makes the same rule match,
        // so the check reads the level passed in.
        level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether")));
        assertTrue(at(r, 0, 64, 0));
    }

    @Test
    void yBandIsInclusiveAndBiomeAndStructureTakeIdsOrTags() {
        SpawnRule r = rule();
        r.minY = 60;
        r.maxY = 64;
        // Both bounds are inclusive: 60 and 64 match, while 59 and 65 do not.
        assertEquals(List.of(false, true, true, false), List.of(at(r, 0, 59, 0), at(r, 0, 60, 0), at(r, 0, 64, 0), at(r, 0, 65, 0)));
        r = rule();
        // A leading # makes the value a tag, and the badlands area set below covers (15, 15) but
        // not x 25.
        r.biome = "#minecraft:is_badlands";
        level.setBiome(new Level.BiomeArea(10, 10, 20, 20, new ResourceLocation("minecraft", "badlands")));
        assertEquals(List.of(true, false), List.of(at(r, 15, 64, 15), at(r, 25, 64, 15)));
        r.biome = "minecraft:badlands";
        // A plain id matches too, here at the corner point (10, 20) of the area.
        assertTrue(at(r, 10, 64, 20));
        r = rule();
        Structure village = BuiltInRegistries.STRUCTURES.m_7745_(new ResourceLocation("minecraft", "village_desert"));
        // One desert village start is added, whose only piece spans x and z from -5 to 5 and y
        // from 60 to 70.
        level.structureStarts().add(new StructureStart(village,
                List.of(new StructurePiece(village.defaultPieceType(), new BoundingBox(-5, 60, -5, 5, 70, 5)))));
        for (String s : new String[] {"#minecraft:village", "minecraft:village_desert"}) {
            r.structure = s;
            // The tag and the exact id give the same answer: (5, 64, 5) on the box edge is inside,
            // while (6, 64, 5) one block past it is not.
            assertEquals(List.of(true, false), List.of(at(r, 5, 64, 5), at(r, 6, 64, 5)), s);
        }
        r.structure = "minecraft:village_plains";
        // Another village type's id does not match, even at the centre of the piece.
        assertFalse(at(r, 0, 64, 0));
    }

    @Test
    void worldStateConditionsFollowTheLevel() {
        SpawnRule r = rule();
        r.difficulty = "hard";
        r.time = "night";
        r.weather = "rain";
        r.seeSky = "yes";
        r.maxLight = 7;
        // All five conditions are set before any world state changes, and the new server does not
        // meet all of them, so the rule fails.
        assertFalse(at(r, 0, 64, 0));
        server.setDifficulty(Difficulty.HARD);
        // Day time 18000 is midnight in the game's 24000-tick day.
        server.setDayTime(18000);
        server.setWeather(true, false);
        // Hard difficulty, night and rain now all hold, and (0, 64, 0) also passes seeSky yes and
        // maxLight 7, so the rule matches.
        assertTrue(at(r, 0, 64, 0));
        r.seeSky = "no";
        // seeSky no fails at the same spot that passed with yes.
        assertFalse(at(r, 0, 64, 0));
        r.seeSky = "";
        r.weather = "clear";
        // With seeSky blank, the failure comes from asking for clear weather while it rains.
        assertFalse(at(r, 0, 64, 0));
    }
}
