/*
 * Keeps two corner positions picked on the client and writes them into an EncounterDefinition as
 * its dimension and zone bounds. select discards both stored corners whenever it sees a different
 * connection object or dimension string. Because of that reset, apply never combines corners from
 * two connections or dimensions.
 */
package net.quameno.encounter.scenario.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.scenario.EncounterDefinition;

public final class ZoneSelection {
    private static BlockPos first;
    private static BlockPos second;
    private static String dimension;
    private static Object connection;

    private ZoneSelection() {}

    public static void select(boolean pos1) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        String dim = mc.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        if (connection != mc.m_91403_() || !dim.equals(dimension)) {
            first = second = null;
        }
        dimension = dim;
        connection = mc.m_91403_();
        if (pos1) first = mc.f_91074_.m_20183_();
        else second = mc.f_91074_.m_20183_();
        mc.f_91074_.m_5661_(Component.m_237113_(
                "Encounter zone " + (pos1 ? "pos1: " + first : "pos2: " + second)), false);
    }

    public static boolean apply(EncounterDefinition d) {
        // Returns false without changing d if either corner is unset, or if the connection object
        // differs from the one recorded by select.
        if (first == null || second == null
                || connection != Minecraft.m_91087_().m_91403_()) return false;
        d.dimension = dimension;
        // Each min takes the smaller coordinate and each max is one past the larger. For example,
        // corners at x 3 and x 1 give minX 1 and maxX 4.
        d.zone.minX = Math.min(first.m_123341_(), second.m_123341_());
        d.zone.maxX = Math.max(first.m_123341_(), second.m_123341_()) + 1;
        d.zone.minY = Math.min(first.m_123342_(), second.m_123342_());
        d.zone.maxY = Math.max(first.m_123342_(), second.m_123342_()) + 1;
        d.zone.minZ = Math.min(first.m_123343_(), second.m_123343_());
        d.zone.maxZ = Math.max(first.m_123343_(), second.m_123343_()) + 1;
        return true;
    }
}
