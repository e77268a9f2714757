/*
 * Round-trips network payloads through their stream codecs on an unpooled Netty buffer. One test
 * encodes a full OpenRules payload and checks that the decoded copy has the same Gson JSON and
 * leaves no unread bytes. The other builds a string list codec capped at two elements and checks
 * that both decoding and encoding refuse sizes past the cap.
 */
package net.quameno.encounter.network.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;
import net.quameno.encounter.network.Payloads;

import org.junit.jupiter.api.Test;

class ByteBufCodecsTest {
    /** The rule classes have no equals, so two payloads are compared by their JSON form. */
    private static final Gson JSON = new Gson();

    @Test
    void openRulesComesBackEqual() {
        SpawnRule deny = new SpawnRule("minecraft:zombie", SpawnRule.Action.DENY);
        deny.note = "no zombies on the surface";
        deny.minY = 40;
        deny.biome = "minecraft:plains";
        SpawnRule rate = new SpawnRule("minecraft:*", SpawnRule.Action.RATE);
        rate.rate = 25;
        rate.maxCount = 8;
        SpawnerRule spawner = new SpawnerRule("minecraft:skeleton", "minecraft:overworld");
        spawner.chancePerCheck = 0.5f;
        spawner.maxNearby = 4;
        LootRule loot = new LootRule();
        loot.mobId = "minecraft:zombie";
        loot.drops.add(new LootRule.Drop("minecraft:diamond"));
        // The last list is empty, so the round trip covers an empty list as well.
        Payloads.OpenRules sent = new Payloads.OpenRules(List.of(deny, rate), List.of(spawner), List.of(loot),
                List.of("minecraft:village_plains", "minecraft:ancient_city"), List.of("minecraft:ancient_city"), List.of());

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        Payloads.OpenRules.CODEC.encode(buf, sent);
        Payloads.OpenRules read = Payloads.OpenRules.CODEC.decode(buf);

        // With no bytes left over, decode read exactly what encode wrote, with no field skipped or
        // read twice.
        assertEquals(0, buf.readableBytes());
        assertEquals(JSON.toJson(sent), JSON.toJson(read));
    }

    @Test
    void listRefusesMoreThanItsMax() {
        // The element codec is built from the buffer's own string write and read methods, and
        // list(2) turns it into a list codec allowing at most two elements.
        StreamCodec<FriendlyByteBuf, List<String>> codec = StreamCodec
                .<FriendlyByteBuf, String>of((buf, s) -> buf.m_130070_(s), FriendlyByteBuf::m_130277_)
                .apply(ByteBufCodecs.list(2));

        FriendlyByteBuf tooMany = new FriendlyByteBuf(Unpooled.buffer());
        // The buffer holds only the value 3 where the list size is read, one past the cap, so
        // decode must fail before reading any element.
        tooMany.m_130130_(3);
        assertThrows(DecoderException.class, () -> codec.decode(tooMany));
        FriendlyByteBuf negative = new FriendlyByteBuf(Unpooled.buffer());
        // A negative size is refused too.
        negative.m_130130_(-1);
        assertThrows(DecoderException.class, () -> codec.decode(negative));

        // Encoding three elements fails on the write side as well, so an oversized list is never
        // written.
        assertThrows(EncoderException.class,
                () -> codec.encode(new FriendlyByteBuf(Unpooled.buffer()), List.of("a", "b", "c")));
        FriendlyByteBuf two = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(two, List.of("a", "b"));
        assertEquals(List.of("a", "b"), codec.decode(two));
    }
}
