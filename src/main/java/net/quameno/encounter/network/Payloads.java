/*
 * Defines the records exchanged between client and server, each pairing a Type id with a binary
 * codec built by StreamCodec.of or StreamCodec.unit. Payloads that carry rules delegate to the
 * list and rule codecs in SpawnRuleCodecs, while the gameplay payloads carry whole JSON documents
 * as single strings. The save payloads carry a long requestId, and the two save-result records
 * have a long requestId field as well. Every decoder reads fields in exactly the order its encoder
 * writes them, because the stream carries no field names.
 */
package net.quameno.encounter.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;
import net.quameno.encounter.engine.RuleProbe;
import net.quameno.encounter.network.port.CustomPacketPayload;
import net.quameno.encounter.network.port.StreamCodec;

/**
 * Typed payloads exchanged between client and server. Each payload has a
 * {@code TYPE} and a binary {@code CODEC}.
 */
public final class Payloads {
    private Payloads() {}

    /**
     * Builds each Type's identifier under the fixed "encounterdirector" namespace, so every path
     * passed here must be distinct within this class; for example, id("open_rules") names
     * OpenRules.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("encounterdirector", path);
    }

    /** client -> server: asks for the current rules. */
    public record RequestRules() implements CustomPacketPayload {
        /**
         * RequestRules has no components, so its codec is built around one shared instance and
         * only its TYPE sets it apart from the other fieldless requests.
         */
        public static final Type<RequestRules> TYPE = new Type<>(id("request_rules"));
        public static final StreamCodec<FriendlyByteBuf, RequestRules> CODEC = StreamCodec.unit(new RequestRules());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** server -> client: the full current rule set. */
    public record OpenRules(List<SpawnRule> rules, List<SpawnerRule> spawners, List<LootRule> loot,
                            List<String> structures, List<String> disabledStructures, List<String> setpieces) implements CustomPacketPayload {
        public static final Type<OpenRules> TYPE = new Type<>(id("open_rules"));
        /**
         * The wire order is rules, spawners, loot, then three STRING_LIST blocks. Java evaluates
         * constructor arguments left to right, so the three STRING_LIST.decode calls fill
         * structures, disabledStructures and setpieces in that order. Reordering the record
         * components without reordering the encoder would silently swap these lists.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenRules> CODEC = StreamCodec.of((buf, p) -> {
            SpawnRuleCodecs.RULE_LIST.encode(buf, p.rules);
            SpawnRuleCodecs.SPAWNER_LIST.encode(buf, p.spawners);
            SpawnRuleCodecs.LOOT_LIST.encode(buf, p.loot);
            SpawnRuleCodecs.STRING_LIST.encode(buf, p.structures);
            SpawnRuleCodecs.STRING_LIST.encode(buf, p.disabledStructures);
            SpawnRuleCodecs.STRING_LIST.encode(buf, p.setpieces);
        }, buf -> new OpenRules(SpawnRuleCodecs.RULE_LIST.decode(buf), SpawnRuleCodecs.SPAWNER_LIST.decode(buf), SpawnRuleCodecs.LOOT_LIST.decode(buf),
                SpawnRuleCodecs.STRING_LIST.decode(buf), SpawnRuleCodecs.STRING_LIST.decode(buf), SpawnRuleCodecs.STRING_LIST.decode(buf)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client -> server: test a rule. */
    public record TestRule(SpawnRule rule) implements CustomPacketPayload {
        public static final Type<TestRule> TYPE = new Type<>(id("test_rule"));
        /**
         * Delegates entirely to SpawnRuleCodecs.RULE, so a decoded rule whose id was blank arrives
         * with a fresh id, and text fields that were null arrive as "".
         */
        public static final StreamCodec<FriendlyByteBuf, TestRule> CODEC = StreamCodec.of((buf, p) -> SpawnRuleCodecs.RULE.encode(buf, p.rule),
                buf -> new TestRule(SpawnRuleCodecs.RULE.decode(buf)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** server -> client: the {@link RuleProbe} result lines. */
    public record TestResult(List<RuleProbe.Line> lines, String where) implements CustomPacketPayload {
        public static final Type<TestResult> TYPE = new Type<>(id("test_result"));
        /**
         * The probe lines go first and the where string second; the decoder's argument order reads
         * them back in that same sequence.
         */
        public static final StreamCodec<FriendlyByteBuf, TestResult> CODEC = StreamCodec.of((buf, p) -> {
            SpawnRuleCodecs.PROBE_LIST.encode(buf, p.lines);
            buf.m_130070_(p.where);
        }, buf -> new TestResult(SpawnRuleCodecs.PROBE_LIST.decode(buf), buf.m_130277_()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client -> server: full replacement rule set. */
    public record SaveRules(List<SpawnRule> rules, List<SpawnerRule> spawners, List<LootRule> loot, long requestId) implements CustomPacketPayload {
        public static final Type<SaveRules> TYPE = new Type<>(id("save_rules"));
        /**
         * The three lists use the same codecs and order as in OpenRules, but without the string
         * lists, and the long requestId is appended last.
         */
        public static final StreamCodec<FriendlyByteBuf, SaveRules> CODEC = StreamCodec.of((buf, p) -> {
            SpawnRuleCodecs.RULE_LIST.encode(buf, p.rules);
            SpawnRuleCodecs.SPAWNER_LIST.encode(buf, p.spawners);
            SpawnRuleCodecs.LOOT_LIST.encode(buf, p.loot);
            buf.writeLong(p.requestId);
        }, buf -> new SaveRules(SpawnRuleCodecs.RULE_LIST.decode(buf), SpawnRuleCodecs.SPAWNER_LIST.decode(buf), SpawnRuleCodecs.LOOT_LIST.decode(buf), buf.readLong()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** server -> client: result of a requested rules save. */
    public record RulesSaveResult(long requestId, boolean success, String error) implements CustomPacketPayload {
        public static final Type<RulesSaveResult> TYPE = new Type<>(id("rules_save_result"));
        /**
         * The number 1024 is passed to both m_130072_ and m_130136_; keep the two values equal
         * whenever one of them changes.
         */
        public static final StreamCodec<FriendlyByteBuf, RulesSaveResult> CODEC = StreamCodec.of((buf, p) -> {
            buf.writeLong(p.requestId);
            buf.writeBoolean(p.success);
            buf.m_130072_(p.error, 1024);
        }, buf -> new RulesSaveResult(buf.readLong(), buf.readBoolean(), buf.m_130136_(1024)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client -> server: asks for the current gameplay rules. */
    public record RequestGameplay() implements CustomPacketPayload {
        public static final Type<RequestGameplay> TYPE = new Type<>(id("request_gameplay"));
        /**
         * Has no components, like RequestRules; only the TYPE id tells it apart.
         */
        public static final StreamCodec<FriendlyByteBuf, RequestGameplay> CODEC = StreamCodec.unit(new RequestGameplay());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** server -> client: current gameplay rules as JSON. */
    public record OpenGameplay(String json) implements CustomPacketPayload {
        public static final Type<OpenGameplay> TYPE = new Type<>(id("open_gameplay"));
        /**
         * The JSON travels as one string, with 1_000_000 passed on both the write and the read
         * side. Changing only one side would make the two ends disagree.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenGameplay> CODEC = StreamCodec.of(
                (buf, p) -> buf.m_130072_(p.json, 1_000_000),
                buf -> new OpenGameplay(buf.m_130136_(1_000_000)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client -> server: full replacement gameplay rules. */
    public record SaveGameplay(long requestId, String json) implements CustomPacketPayload {
        public static final Type<SaveGameplay> TYPE = new Type<>(id("save_gameplay"));
        /**
         * The long comes before the JSON, matching the component order, and the 1_000_000 value
         * matches OpenGameplay on both sides.
         */
        public static final StreamCodec<FriendlyByteBuf, SaveGameplay> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeLong(p.requestId);
                    buf.m_130072_(p.json, 1_000_000);
                },
                buf -> new SaveGameplay(buf.readLong(), buf.m_130136_(1_000_000)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** server -> client: result of a requested gameplay save. */
    public record GameplaySaveResult(long requestId, boolean success, String error) implements CustomPacketPayload {
        public static final Type<GameplaySaveResult> TYPE = new Type<>(id("gameplay_save_result"));
        /**
         * Same layout and 1024 value as RulesSaveResult. The two save results differ only in their
         * TYPE id.
         */
        public static final StreamCodec<FriendlyByteBuf, GameplaySaveResult> CODEC = StreamCodec.of((buf, p) -> {
            buf.writeLong(p.requestId);
            buf.writeBoolean(p.success);
            buf.m_130072_(p.error, 1024);
        }, buf -> new GameplaySaveResult(buf.readLong(), buf.readBoolean(), buf.m_130136_(1024)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client -> server: test a gameplay rule given as JSON. */
    public record TestGameplay(String ruleJson) implements CustomPacketPayload {
        public static final Type<TestGameplay> TYPE = new Type<>(id("test_gameplay"));
        /**
         * Uses 256_000 on both sides, the same value as GameplayTestResult and below the 1_000_000
         * used for whole gameplay documents.
         */
        public static final StreamCodec<FriendlyByteBuf, TestGameplay> CODEC = StreamCodec.of(
                (buf, p) -> buf.m_130072_(p.ruleJson, 256_000),
                buf -> new TestGameplay(buf.m_130136_(256_000)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** server -> client: gameplay rule test result as JSON. */
    public record GameplayTestResult(String json) implements CustomPacketPayload {
        public static final Type<GameplayTestResult> TYPE = new Type<>(id("gameplay_test_result"));
        public static final StreamCodec<FriendlyByteBuf, GameplayTestResult> CODEC = StreamCodec.of(
                (buf, p) -> buf.m_130072_(p.json, 256_000),
                buf -> new GameplayTestResult(buf.m_130136_(256_000)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client -> server: reset the stats of a gameplay rule. */
    public record ResetGameplayStats(String ruleId) implements CustomPacketPayload {
        public static final Type<ResetGameplayStats> TYPE = new Type<>(id("reset_gameplay_stats"));
        /**
         * Uses the number 64 on both sides; a longer ruleId would have to change both calls
         * together.
         */
        public static final StreamCodec<FriendlyByteBuf, ResetGameplayStats> CODEC = StreamCodec.of(
                (buf, p) -> buf.m_130072_(p.ruleId, 64),
                buf -> new ResetGameplayStats(buf.m_130136_(64)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client -> server: request for the world inspector. */
    public record RequestWorldInspector() implements CustomPacketPayload {
        public static final Type<RequestWorldInspector> TYPE = new Type<>(id("request_world_inspector"));
        /**
         * Carries no data; receiving its TYPE alone is the whole message.
         */
        public static final StreamCodec<FriendlyByteBuf, RequestWorldInspector> CODEC = StreamCodec.unit(new RequestWorldInspector());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** server -> client: world inspector report lines. */
    public record OpenWorldInspector(List<String> lines) implements CustomPacketPayload {
        public static final Type<OpenWorldInspector> TYPE = new Type<>(id("open_world_inspector"));
        /**
         * Reuses STRING_LIST, so a report of more than 8192 lines fails to decode with a
         * DecoderException, and null lines arrive as "".
         */
        public static final StreamCodec<FriendlyByteBuf, OpenWorldInspector> CODEC = StreamCodec.of(
                (buf, p) -> SpawnRuleCodecs.STRING_LIST.encode(buf, p.lines),
                buf -> new OpenWorldInspector(SpawnRuleCodecs.STRING_LIST.decode(buf)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
