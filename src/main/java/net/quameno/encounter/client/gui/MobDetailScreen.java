/*
 * Shows one mob's name, id, category, labels and simple-rule status, with buttons that route back
 * into the owning browser's rule and label methods. Everything displayed is read from the browser
 * during each draw or setup, so changes made through toggle or openForm show without state kept
 * here. The third button toggles a block only when the browser's toggle would act, and otherwise
 * opens the full rule editor.
 */
package net.quameno.encounter.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.config.SpawnRule;

/** Read-only mob facts plus shortcuts to edit its rule, edit its labels, or block/unblock it. */
public final class MobDetailScreen extends DirectorScreen {
    /**
     * Owns the rule session; rule queries and edits go through it, and Back returns to this same
     * instance.
     */
    private final MobBrowserScreen parent;
    private final MobBrowserScreen.MobInfo mob;
    private Layout layout;
    public MobDetailScreen(MobBrowserScreen parent, MobBrowserScreen.MobInfo mob) {
        super(Component.m_237113_("Mob details"));
        this.parent = parent; this.mob = mob;
    }
    protected void m_7856_() {
        layout = Layout.of(f_96543_, f_96544_, 400, 0);
        // Buttons start 74 pixels below the content top, under the four text lines drawn at 8, 22,
        // 36 and 50.
        Layout l = layout; int x = l.innerX(), w = l.innerW(), y = l.contentTop() + 74;
        m_142416_(FlatButton.normal(Component.m_237113_("Edit spawn rule"), b -> parent.openForm(mob.id())).bounds(x, y, w, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Edit labels"), b -> {
            if (f_96541_ != null) f_96541_.m_91152_(new MobLabelEditScreen(this, parent.labels(), mob.id()));
        }).bounds(x, y + 26, w, 20).build());
        // Text is chosen once per setup: no simple rule gives "Block mob", an enabled DENY rule
        // "Unblock mob", any other simple rule "Edit existing rule"; toggling runs setup again so
        // the text follows.
        m_142416_(FlatButton.normal(Component.m_237113_(!canToggle() ? "Edit existing rule" : blocked() ? "Unblock mob" : "Block mob"), b -> {
            if (canToggle()) { parent.toggle(mob.id()); m_232761_(); } else parent.openForm(mob.id());
        }).bounds(x, y + 52, w, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Back"), b -> m_7379_()).bounds(l.right() - 82, l.footerY() + 5, 74, 20).build());
    }
    private boolean blocked() { var rule = parent.findSimple(mob.id()); return rule != null && rule.enabled && rule.action == SpawnRule.Action.DENY; }
    /**
     * Same condition as the browser's toggle and its B key: true with no simple rule or an enabled
     * DENY one.
     */
    private boolean canToggle() { var rule = parent.findSimple(mob.id()); return rule == null || blocked(); }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g); Layout l = layout; if (l == null) return;
        Style.panel(g, l.x(), l.y(), l.w(), l.h()); Style.header(g, f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, f_96539_, null);
        int x = l.innerX(), y = l.contentTop() + 8;
        Style.clipped(g, f_96547_, mob.name().getString(), x, y, l.innerW(), Style.TEXT);
        Style.clipped(g, f_96547_, mob.id() + " · " + mob.category(), x, y + 14, l.innerW(), Style.TEXT_DIM);
        var labels = parent.labels().forMob(mob.id());
        Style.clipped(g, f_96547_, labels.isEmpty() ? "Labels: none" : "Labels: #" + String.join(" #", labels),
                x, y + 28, l.innerW(), Style.ACCENT);
        SpawnRule rule = parent.findSimple(mob.id());
        // An enabled simple rule shows its action name; a disabled one shows as disabled whatever
        // its action.
        String status = rule == null ? "No direct rule" : rule.enabled ? rule.action.name() : "Rule disabled";
        if (parent.hasOtherRule(mob.id())) status += " · additional rules";
        Style.clipped(g, f_96547_, status, x, y + 42, l.innerW(), Style.TEXT_DIM);
        Style.clipped(g, f_96547_, "Labels save locally; Save rules in Mobs to apply spawn changes.", x, y + 154,
                l.innerW(), Style.TEXT_FAINT);
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }
    /** Return to the existing browser instance. */
    @Override public void m_7379_() { if (f_96541_ != null) f_96541_.m_91152_(parent); }
}
