/*
 * Forge bus event describing one lifecycle step of an encounter run. It is identified by run id
 * and encounter id and carries the phase id, a reason string, the level and the origin position.
 * All fields are final and set only by the constructor.
 */
package net.quameno.encounter.scenario;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.Event;

public final class EncounterLifecycleEvent extends Event {
    public enum Kind { STARTED, PHASE_STARTED, PHASE_COMPLETED, COMPLETED, ABORTED }

    public final Kind kind;
    public final UUID runId;
    public final String encounterId;
    public final String phaseId;
    public final String reason;
    public final ServerLevel level;
    public final BlockPos origin;

    public EncounterLifecycleEvent(Kind kind, UUID runId, String encounterId, String phaseId,
                                   String reason, ServerLevel level, BlockPos origin) {
        this.kind = kind;
        this.runId = runId;
        this.encounterId = encounterId;
        this.phaseId = phaseId;
        this.reason = reason;
        this.level = level;
        this.origin = origin;
    }
}
