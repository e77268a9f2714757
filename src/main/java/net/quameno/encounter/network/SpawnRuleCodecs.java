/*
 * Converts spawn, spawner and loot rules, string lists and probe lines to and from a
 * FriendlyByteBuf, with each codec pairing an encoder lambda and a decoder lambda that must match
 * call for call. Spawner and loot rules share one condition block through writeConditions and
 * readConditions, while RULE writes the same fields inline. Null strings become "" and nullable
 * Integers use a presence flag, so decoded objects never hold null text. Count-prefixed
 * collections are capped on decode so a bad count throws DecoderException.
 */
package net.quameno.encounter.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.RuleBase;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;
import net.quameno.encounter.engine.RuleProbe;
import net.quameno.encounter.network.port.ByteBufCodecs;
import net.quameno.encounter.network.port.StreamCodec;

/**
 * Binary codecs for {@link SpawnRule}s, spawner and loot rules, string lists
 * and probe result lines.
 */
public final class SpawnRuleCodecs {
    private SpawnRuleCodecs() {}

    /** A whole rule. Text fields are written as strings (null as empty);
     *  nullable numeric bounds use a presence flag. */
    public static final StreamCodec<FriendlyByteBuf, SpawnRule> RULE =
            StreamCodec.of(
            (buf, r) -> {
                // Fields go out in one fixed sequence that the decoder mirrors. Adding or moving a
                // field needs the same edit in both lambdas, or every later field is misread.
                buf.m_130070_(nz(r.id)); buf.m_130130_(r.priority); buf.m_130070_(nz(r.note));
                buf.writeBoolean(r.enabled); buf.m_130070_(nz(r.mobId)); buf.m_130070_(nz(r.spawnType));
                buf.m_130070_(nz(r.dimension)); buf.m_130070_(nz(r.biome)); buf.m_130070_(nz(r.structure)); buf.m_130070_(nz(r.setpiece));
                // Each bound is a flag followed by an int only when present, so a rule with minY
                // null and maxY 64 writes false, then true and 64.
                writeNullableInt(buf, r.minY); writeNullableInt(buf, r.maxY);
                buf.m_130070_(nz(r.difficulty)); buf.m_130070_(nz(r.time)); buf.m_130070_(nz(r.weather));
                buf.m_130070_(nz(r.seeSky));
                writeNullableInt(buf, r.minLight); writeNullableInt(buf, r.maxLight);
                writeNullableInt(buf, r.maxCount); buf.m_130070_(nz(r.countScope)); buf.m_130130_(r.countRadius);
                // A null action is sent as DENY, so the receiver always gets a concrete value.
                buf.m_130068_(r.action == null ? SpawnRule.Action.DENY : r.action);
                buf.m_130130_(r.rate);
            },
            buf -> {
                // Reads in exactly the writer's order. Text that was null on the sender arrives as
                // "" because nz replaced it, so isBlank below cannot hit null.
                SpawnRule r = new SpawnRule();
                r.id = buf.m_130277_(); r.priority = buf.m_130242_(); r.note = buf.m_130277_();
                r.enabled = buf.readBoolean(); r.mobId = buf.m_130277_(); r.spawnType = buf.m_130277_();
                r.dimension = buf.m_130277_(); r.biome = buf.m_130277_(); r.structure = buf.m_130277_(); r.setpiece = buf.m_130277_();
                r.minY = readNullableInt(buf); r.maxY = readNullableInt(buf);
                r.difficulty = buf.m_130277_(); r.time = buf.m_130277_(); r.weather = buf.m_130277_();
                r.seeSky = buf.m_130277_();
                r.minLight = readNullableInt(buf); r.maxLight = readNullableInt(buf);
                r.maxCount = readNullableInt(buf); r.countScope = buf.m_130277_(); r.countRadius = buf.m_130242_();
                r.action = buf.m_130066_(SpawnRule.Action.class);
                r.rate = buf.m_130242_();
                if (r.id.isBlank()) r.id = SpawnRule.newId(); // blank ids get a fresh one
                return r;
            });

    /** Upper bound on list sizes so a corrupt or hostile packet causes a
     *  bounded decode, not a gigantic allocation. */
    private static final int RULES_MAX = 4096;

    /**
     * RULE_LIST, SPAWNER_LIST and LOOT_LIST all share the RULES_MAX cap of 4096.
     */
    public static final StreamCodec<FriendlyByteBuf, List<SpawnRule>> RULE_LIST =
            RULE.apply(ByteBufCodecs.list(RULES_MAX));
    public static final StreamCodec<FriendlyByteBuf, SpawnerRule> SPAWNER =
            StreamCodec.of((buf, r) -> {
                // Unlike RULE and LOOT, there is no priority field between id and note.
                buf.m_130070_(nz(r.id)); buf.m_130070_(nz(r.note)); buf.writeBoolean(r.enabled);
                // The condition block sits after mobId here. RULE writes the same fields inline, in
                // the same order, but after spawnType and with fields of its own around them. The
                // two layouts are not interchangeable.
                buf.m_130070_(nz(r.mobId)); writeConditions(buf, r);
                buf.m_130130_(r.intervalSeconds); buf.writeFloat(r.chancePerCheck); buf.m_130130_(r.attempts);
                buf.m_130130_(r.groupMin); buf.m_130130_(r.groupMax); buf.m_130130_(r.minDistance); buf.m_130130_(r.maxDistance);
                writeNullableInt(buf, r.maxNearby);
                buf.writeBoolean(r.validSpawn); buf.writeBoolean(r.onGround);
            }, buf -> {
                SpawnerRule r = new SpawnerRule();
                r.id = buf.m_130277_(); r.note = buf.m_130277_(); r.enabled = buf.readBoolean(); r.mobId = buf.m_130277_();
                // readConditions must run exactly between mobId and intervalSeconds, matching
                // where writeConditions sits on the write side.
                readConditions(buf, r); r.intervalSeconds = buf.m_130242_(); r.chancePerCheck = buf.readFloat(); r.attempts = buf.m_130242_();
                r.groupMin = buf.m_130242_(); r.groupMax = buf.m_130242_(); r.minDistance = buf.m_130242_(); r.maxDistance = buf.m_130242_();
                r.maxNearby = readNullableInt(buf); r.validSpawn = buf.readBoolean(); r.onGround = buf.readBoolean();
                // A blank id gets a fresh one, as in RULE.
                if (r.id.isBlank()) r.id = SpawnRule.newId();
                return r;
            });
    public static final StreamCodec<FriendlyByteBuf, List<SpawnerRule>> SPAWNER_LIST =
            SPAWNER.apply(ByteBufCodecs.list(RULES_MAX));
    public static final StreamCodec<FriendlyByteBuf, List<String>> STRING_LIST =
            StreamCodec.of((buf, list) -> {
                // Writes the count, then each string, with null entries written as "".
                buf.m_130130_(list.size());
                for (String s : list) buf.m_130070_(nz(s));
            }, buf -> {
                int n = buf.m_130242_();
                // Rejects negative counts and counts above 8192 before any allocation.
                if (n < 0 || n > 8192) throw new DecoderException("id list too long: " + n);
                // The initial capacity is capped at 256, so a claimed count of 8192 starts small
                // and grows only as strings are actually read.
                List<String> out = new ArrayList<>(Math.min(n, 256));
                for (int i = 0; i < n; i++) out.add(buf.m_130277_());
                return out;
            });
    public static final StreamCodec<FriendlyByteBuf, LootRule> LOOT =
            StreamCodec.of((buf, r) -> {
                buf.m_130070_(nz(r.id)); buf.m_130130_(r.priority); buf.m_130070_(nz(r.note));
                buf.writeBoolean(r.enabled); buf.m_130070_(nz(r.mobId));
                // A null loot action is sent as ADD, unlike DENY for spawn rules.
                buf.m_130068_(r.action == null ? LootRule.Action.ADD : r.action);
                // Drops are a count followed by item, min and max for each drop, in the same order
                // the decoder reads them.
                buf.m_130130_(r.drops.size()); for (LootRule.Drop d : r.drops) { buf.m_130070_(nz(d.item)); buf.m_130130_(d.min); buf.m_130130_(d.max); }
                buf.m_130130_(r.chance); buf.writeBoolean(r.playerKillOnly); writeConditions(buf, r);
            }, buf -> {
                LootRule r = new LootRule();
                r.id = buf.m_130277_(); r.priority = buf.m_130242_(); r.note = buf.m_130277_(); r.enabled = buf.readBoolean();
                r.mobId = buf.m_130277_(); r.action = buf.m_130066_(LootRule.Action.class);
                int dropCount = buf.m_130242_();
                // Decoding throws for a count below 0 or above 256, so a rule with 300 drops is
                // rejected on the receiving side.
                if (dropCount < 0 || dropCount > 256) throw new DecoderException("loot rule has " + dropCount + " drops");
                // The capacity starts at most at 16 and grows as drops are read.
                r.drops = new ArrayList<>(Math.min(dropCount, 16));
                for (int i = 0; i < dropCount; i++) { LootRule.Drop d = new LootRule.Drop(); d.item = buf.m_130277_(); d.min = buf.m_130242_(); d.max = buf.m_130242_(); r.drops.add(d); }
                r.chance = buf.m_130242_(); r.playerKillOnly = buf.readBoolean(); readConditions(buf, r);
                // A blank id is replaced with RuleBase.newId() before the rule is returned.
                if (r.id.isBlank()) r.id = RuleBase.newId(); return r;
            });
    public static final StreamCodec<FriendlyByteBuf, List<LootRule>> LOOT_LIST =
            LOOT.apply(ByteBufCodecs.list(RULES_MAX));
    /**
     * The shared condition block used by SPAWNER and LOOT. It writes the same fields in the same
     * order as RULE's inline sequence.
     */
    private static void writeConditions(FriendlyByteBuf b, RuleBase r) { b.m_130070_(nz(r.dimension)); b.m_130070_(nz(r.biome)); b.m_130070_(nz(r.structure)); b.m_130070_(nz(r.setpiece)); writeNullableInt(b, r.minY); writeNullableInt(b, r.maxY); b.m_130070_(nz(r.difficulty)); b.m_130070_(nz(r.time)); b.m_130070_(nz(r.weather)); b.m_130070_(nz(r.seeSky)); writeNullableInt(b, r.minLight); writeNullableInt(b, r.maxLight); writeNullableInt(b, r.maxCount); b.m_130070_(nz(r.countScope)); b.m_130130_(r.countRadius); }
    /**
     * Must read the fields in exactly writeConditions' order; any change there needs the same
     * change here.
     */
    private static void readConditions(FriendlyByteBuf b, RuleBase r) { r.dimension = b.m_130277_(); r.biome = b.m_130277_(); r.structure = b.m_130277_(); r.setpiece = b.m_130277_(); r.minY = readNullableInt(b); r.maxY = readNullableInt(b); r.difficulty = b.m_130277_(); r.time = b.m_130277_(); r.weather = b.m_130277_(); r.seeSky = b.m_130277_(); r.minLight = readNullableInt(b); r.maxLight = readNullableInt(b); r.maxCount = readNullableInt(b); r.countScope = b.m_130277_(); r.countRadius = b.m_130242_(); }

    /** One probe diagnostic line. */
    public static final StreamCodec<FriendlyByteBuf, RuleProbe.Line> PROBE =
            StreamCodec.of(
            (buf, l) -> { buf.m_130070_(nz(l.key())); buf.m_130070_(nz(l.wanted())); buf.m_130070_(nz(l.actual())); buf.writeBoolean(l.pass()); },
            buf -> new RuleProbe.Line(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.readBoolean()));
    /**
     * Caps a probe result at 32 lines, far below the rule-list cap.
     */
    public static final StreamCodec<FriendlyByteBuf, List<RuleProbe.Line>> PROBE_LIST =
            PROBE.apply(ByteBufCodecs.list(32));

    /** null-safe: a null string is written as &quot;&quot;. */
    private static String nz(String s) { return s == null ? "" : s; }

    /**
     * Writes a one-byte flag and then, only for a non-null value, a four-byte int; null costs one
     * byte and 7 costs five.
     */
    private static void writeNullableInt(FriendlyByteBuf buf, Integer v) {
        buf.writeBoolean(v != null);
        if (v != null) buf.writeInt(v);
    }

    /**
     * Returns null when the flag is false and reads no int, which keeps the stream aligned with
     * writeNullableInt.
     */
    private static Integer readNullableInt(FriendlyByteBuf buf) {
        return buf.readBoolean() ? buf.readInt() : null;
    }
}
