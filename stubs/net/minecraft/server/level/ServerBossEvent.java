// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to players; prints "[bossbar] ..." when shown, changed or hidden.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private int shownPercent = -1;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    private int percent() {
        return Math.round(progress * 100.0f);
    }

    private String line() {
        return name.getString() + " " + percent() + "% (" + color.name().toLowerCase(java.util.Locale.ROOT) + ")";
    }

    /**
     * A progress change prints only when the rounded whole percent changes and someone is shown
     * the bar, unlike vanilla, which sends any change in progress.
     */
    @Override
    public void m_142711_(float progress) {
        super.m_142711_(progress);
        if (!players.isEmpty() && percent() != shownPercent) {
            shownPercent = percent();
            standin.StandInGame.print("[bossbar] " + line());
        }
    }

    public void m_6543_(ServerPlayer player) {
        if (players.add(player)) {
            shownPercent = percent();
            standin.StandInGame.print("[bossbar] show " + line());
        }
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player) && online(player)) standin.StandInGame.print("[bossbar] hide " + name.getString());
    }

    public void m_7706_() {
        if (players.stream().anyMatch(ServerBossEvent::online)) standin.StandInGame.print("[bossbar] hide " + name.getString());
        players.clear();
    }

    /** Only a player still online sees the bar go. */
    private static boolean online(ServerPlayer p) {
        return p.m_20194_().m_6846_().m_11314_().contains(p);
    }

    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableSet(players);
    }
}
