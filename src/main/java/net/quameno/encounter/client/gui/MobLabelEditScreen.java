/*
 * Edits the labels of one mob id as a single comma-separated text field, writing the result into
 * the shared MobLabels and then returning to the parent screen. Init builds the field, prefilled
 * with the current labels joined by ", ", plus save and cancel buttons in the footer. Save
 * validates through MobLabels.set, then writes the file, and puts the previous labels back if the
 * write fails so memory and disk agree. Any validation or I/O message is stored in error and drawn
 * over the form on every frame.
 */
package net.quameno.encounter.client.gui;

import java.io.IOException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class MobLabelEditScreen extends DirectorScreen {
    private final Screen parent;
    private final MobLabels labels;
    private final String mobId;
    private EditBox field;
    private Layout layout;
    private String error = "";

    public MobLabelEditScreen(Screen parent, MobLabels labels, String mobId) {
        super(Component.m_237115_("gui.encounterdirector.browser.labels.title"));
        this.parent = parent;
        this.labels = labels;
        this.mobId = mobId;
    }

    @Override
    protected void m_7856_() {
        layout = Layout.of(this.f_96543_, this.f_96544_, 420, 0);
        Layout l = layout;
        // The field sits 48 px below the content top, under the mob id drawn at +8 and the help
        // text at +28 by the background renderer.
        field = new EditBox(this.f_96547_, l.innerX(), l.contentTop() + 48, l.innerW(), 20,
                Component.m_237115_("gui.encounterdirector.browser.labels.title"));
        field.m_94199_(512);
        field.m_94144_(String.join(", ", labels.forMob(mobId)));
        field.m_257771_(Component.m_237115_("gui.encounterdirector.browser.labels.hint"));
        m_142416_(field);
        int y = l.footerY() + 5;
        m_142416_(FlatButton.primary(Component.m_237115_("gui.encounterdirector.save"), b -> save())
                .bounds(l.right() - 164, y, 74, 20).build());
        m_142416_(FlatButton.normal(CommonComponents.f_130656_, b -> m_7379_())
                .bounds(l.right() - 82, y, 74, 20).build());
        m_264313_(field);
    }

    private void save() {
        // The old labels are captured before set, because set replaces this mob's entry in place.
        String previous = String.join(", ", labels.forMob(mobId));
        // A non-null result is a validation message. set has already left the labels unchanged,
        // and the screen stays open to show the message.
        String validation = labels.set(mobId, field.m_94155_());
        if (validation != null) {
            error = validation;
            return;
        }
        try {
            labels.save();
            m_7379_();
        } catch (IOException e) {
            // The rollback string came from labels that already passed validation, so this set
            // succeeds and restores the in-memory state to what is still on disk.
            labels.set(mobId, previous);
            error = "Could not save mob labels: " + e.getMessage();
        }
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Layout l = layout;
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, this.f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, this.f_96539_, null);
        Style.clipped(g, this.f_96547_, mobId, l.innerX(), l.contentTop() + 8, l.innerW(), Style.ACCENT);
        Style.clipped(g, this.f_96547_, Component.m_237115_("gui.encounterdirector.browser.labels.help").getString(),
                l.innerX(), l.contentTop() + 28, l.innerW(), Style.TEXT_DIM);
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        Style.formError(g, this.f_96547_, layout, error);
    }

    @Override
    public void m_7379_() {
        // Closing goes back to the parent screen instead of closing the GUI entirely.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }
}
