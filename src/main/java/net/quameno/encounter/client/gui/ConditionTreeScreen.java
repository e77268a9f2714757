/*
 * Edits a rule's condition tree as an indented, paged list of rows on the left and an edit panel
 * for the selected row on the right. A rule with no tree gets one on opening, built from its flat
 * condition list. Each layout pass clears the widgets, flattens the tree into rows and builds
 * buttons for the visible page and the selected node. Every control that changes the tree, the
 * page or the selection writes straight into the rule's ConditionNode and ConditionSpec objects,
 * then calls m_232761_ so the widgets are laid out again from the changed state.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.gameplay.ConditionNode;
import net.quameno.encounter.gameplay.ConditionSpec;
import net.quameno.encounter.gameplay.GameplayRule;

public final class ConditionTreeScreen extends DirectorScreen {
    private final Screen parent;
    private final GameplayRule rule;
    private final List<Row> rows = new ArrayList<>();
    private int selected;
    private int page;

    public ConditionTreeScreen(Screen parent, GameplayRule rule) {
        super(Component.m_237113_("Condition Logic"));
        this.parent = parent;
        this.rule = rule;
        // The flat list is moved into an ALL group of copies and then cleared, so from here on the
        // tree alone holds the conditions. An empty list still yields one blank condition, so the
        // tree is never an empty group.
        if (rule.conditionTree == null) {
            ConditionNode root = ConditionNode.group(ConditionNode.Kind.ALL);
            for (ConditionSpec condition : rule.conditions) root.children.add(ConditionNode.condition(condition.copy()));
            if (root.children.isEmpty()) root.children.add(ConditionNode.condition(new ConditionSpec()));
            rule.conditionTree = root;
            rule.conditions.clear();
        }
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        rows.clear();
        flatten(rule.conditionTree, null, 0);
        if (rows.isEmpty()) return;
        // Deletes can shrink the row list, so the selection is clamped back into range before it
        // is used as an index.
        selected = Math.max(0, Math.min(selected, rows.size() - 1));
        // The list takes half the width, held between 190 and 360 pixels: a 500-wide screen gives
        // 250, and a 900-wide one gives 360.
        int listW = Math.min(360, Math.max(190, this.f_96543_ / 2));
        // Each row takes 22 pixels below a 100-pixel margin, with at least three rows per page: a
        // height of 300 gives (300 - 100) / 22 = 9 rows.
        int visible = Math.max(3, (this.f_96544_ - 100) / 22);
        // Deletes or a taller window can leave the page past the last row, so it is clamped.
        page = Math.min(page, (rows.size() - 1) / visible);
        int start = page * visible;
        int y = 36;
        for (int i = start; i < Math.min(rows.size(), start + visible); i++) {
            // The loop counter changes, so each button's handler captures its own copy of the row
            // index.
            int index = i;
            Row row = rows.get(i);
            // Indentation stops at eight levels so deep trees don't push labels off the button.
            // Leaves get a bullet and groups a triangle.
            String branch = "  ".repeat(Math.min(8, row.depth)) + (row.node.kind == ConditionNode.Kind.CONDITION ? "• " : "▾ ");
            this.m_142416_(FlatButton.normal(Component.m_237113_((selected == i ? "▶ " : "") + branch + label(row.node)), b -> { selected = index; this.m_232761_(); }).bounds(10, y, listW - 20, 20).build());
            y += 22;
        }
        int x = listW + 6;
        int w = Math.max(100, this.f_96543_ - x - 10);
        // Only the selected row gets editing controls; their top matches the list's first row at y
        // = 36.
        editPanel(rows.get(selected), x, 36, w);
        this.m_142416_(FlatButton.normal(Component.m_237113_("Previous"), b -> { if (page > 0) { page--; this.m_232761_(); }}).bounds(10, this.f_96544_ - 54, 72, 20).build());
        // Next moves only while a later page has rows: with 20 rows and 9 per page, page 2 (rows
        // 18 to 19) is the last.
        this.m_142416_(FlatButton.normal(Component.m_237113_("Next"), b -> { if ((page + 1) * visible < rows.size()) { page++; this.m_232761_(); }}).bounds(86, this.f_96544_ - 54, 54, 20).build());
        // Done goes through m_7379_, which switches back to the parent screen.
        this.m_142416_(FlatButton.primary(Component.m_237113_("Done"), b -> this.m_7379_()).bounds(this.f_96543_ - 90, this.f_96544_ - 28, 80, 20).build());
    }

    private void editPanel(Row row, int x, int y, int w) {
        ConditionNode node = row.node;
        // This is the default top of the shared node buttons, below the type, operator, key, value
        // and number controls. BLOCK and LIGHT conditions add rows and move it further down.
        int controlsY = y + 142;
        if (node.kind == ConditionNode.Kind.CONDITION) {
            // A leaf with no spec gets a blank one here, so the controls below always have an
            // object to write into.
            ConditionSpec c = node.condition == null ? (node.condition = new ConditionSpec()) : node.condition;
            this.m_142416_(FlatButton.normal(Component.m_237113_("Condition: " + c.type.name()), b -> { c.type = cycle(ConditionSpec.Type.values(), c.type); this.m_232761_(); }).bounds(x, y, Math.min(190, w), 20).build());
            this.m_142416_(FlatButton.normal(Component.m_237113_("Operator: " + c.operator.name()), b -> { c.operator = cycle(ConditionSpec.Operator.values(), c.operator); this.m_232761_(); }).bounds(x, y + 26, Math.min(190, w), 20).build());
            EditBox key = box(x, y + 52, Math.min(190, w), c.key, "Variable key");
            key.m_94151_(v -> c.key = v); this.m_142416_(key);
            EditBox value;
            if (c.type == ConditionSpec.Type.BLOCK) {
                // BLOCK conditions take a block id, so their value field suggests ids from the
                // block registry, turned into strings and sorted.
                AutoCompleteEditBox picker = new AutoCompleteEditBox(f_96547_, Math.min(260, w), 20, Component.m_237113_("Block id"), () -> BuiltInRegistries.f_256975_.m_6566_().stream().map(Object::toString).sorted().toList());
                picker.m_252865_(x); picker.m_253211_(y + 78); picker.m_257771_(Component.m_237113_("Block id")); value = picker;
            } else value = box(x, y + 78, Math.min(260, w), c.value, "Expected value");
            value.m_94151_(v -> c.value = v);
            // Both kinds of value field get the current text here, with a null value shown as
            // empty.
            value.m_94144_(c.value == null ? "" : c.value);
            this.m_142416_(value);
            EditBox number = box(x, y + 104, Math.min(130, w), Double.toString(c.number), "Numeric value");
            // Text that doesn't parse is ignored and the last good number stays: typing "1.5x"
            // leaves c.number unchanged.
            number.m_94151_(v -> { try { c.number = Double.parseDouble(v); } catch (NumberFormatException ignored) { } });
            this.m_142416_(number);
            if (c.type == ConditionSpec.Type.BLOCK) {
                this.m_142416_(FlatButton.normal(Component.m_237113_("Position: " + c.blockPosition.name()), b -> { c.blockPosition = cycle(ConditionSpec.BlockPosition.values(), c.blockPosition); this.m_232761_(); }).bounds(x, y + 130, Math.min(170, w), 20).build());
                // OFFSET positions edit three numbers as "x,y,z"; the other positions edit a
                // single distance.
                EditBox offset = box(x, y + 156, Math.min(170, w), c.blockPosition == ConditionSpec.BlockPosition.OFFSET ? c.offsetX + "," + c.offsetY + "," + c.offsetZ : Integer.toString(c.offset), c.blockPosition == ConditionSpec.BlockPosition.OFFSET ? "X,Y,Z offset" : "Distance");
                offset.m_94151_(v -> blockOffset(c, v)); this.m_142416_(offset); controlsY = y + 184;
            } else if (c.type == ConditionSpec.Type.LIGHT) {
                this.m_142416_(FlatButton.normal(Component.m_237113_("Light: " + c.lightType.name()), b -> { c.lightType = cycle(ConditionSpec.LightType.values(), c.lightType); this.m_232761_(); }).bounds(x, y + 130, Math.min(170, w), 20).build());
                controlsY = y + 158;
            }
        } else {
            this.m_142416_(FlatButton.normal(Component.m_237113_("Group: " + node.kind.name()), b -> {
                // The toggle only swaps ALL and ANY; for a NOT node the click leaves the kind as
                // it is and only refreshes.
                if (node.kind == ConditionNode.Kind.ALL) node.kind = ConditionNode.Kind.ANY;
                else if (node.kind == ConditionNode.Kind.ANY) node.kind = ConditionNode.Kind.ALL;
                this.m_232761_();
            }).bounds(x, y, Math.min(190, w), 20).build());
        }
        int buttonsY = controlsY;
        // targetGroup may add a wrapper group or a new root before returning, so the add always
        // lands in a group that can hold it.
        this.m_142416_(FlatButton.normal(Component.m_237113_("Add condition"), b -> { targetGroup(row).children.add(ConditionNode.condition(new ConditionSpec())); this.m_232761_(); }).bounds(x, buttonsY, Math.min(112, w), 20).build());
        this.m_142416_(FlatButton.normal(Component.m_237113_("Add ALL"), b -> addGroup(row, ConditionNode.Kind.ALL)).bounds(x, buttonsY + 26, Math.min(80, w), 20).build());
        this.m_142416_(FlatButton.normal(Component.m_237113_("Add ANY"), b -> addGroup(row, ConditionNode.Kind.ANY)).bounds(x + 84, buttonsY + 26, Math.min(80, Math.max(40, w - 84)), 20).build());
        this.m_142416_(FlatButton.normal(Component.m_237113_("Wrap in NOT"), b -> wrapNot(row)).bounds(x, buttonsY + 52, Math.min(112, w), 20).build());
        Button delete = this.m_142416_(FlatButton.danger(Component.m_237113_("Delete node"), b -> delete(row)).bounds(x, buttonsY + 78, Math.min(112, w), 20).build());
        // The delete button is active only for rows with a parent; delete() also does nothing for
        // the root.
        delete.f_93623_ = row.parent != null;
    }

    /**
     * Picks the group that new children go into. For a group, that is the group itself. For a NOT,
     * it is its child group, which is created if needed (an empty NOT takes the entry itself). For
     * a leaf, it is the leaf's parent, or a new ALL group where the leaf is a NOT's child or the
     * root.
     */
    private ConditionNode targetGroup(Row row) {
        if (row.node.kind == ConditionNode.Kind.ALL || row.node.kind == ConditionNode.Kind.ANY) return row.node;
        if (row.node.kind == ConditionNode.Kind.NOT && row.node.children != null && !row.node.children.isEmpty()) {
            ConditionNode child = row.node.children.get(0);
            if (child.kind == ConditionNode.Kind.ALL || child.kind == ConditionNode.Kind.ANY) return child;
            // A NOT holds a single child, so wrap it in an ALL group to accept new entries.
            ConditionNode all = ConditionNode.group(ConditionNode.Kind.ALL);
            all.children.add(child);
            row.node.children.set(0, all);
            return all;
        }
        // An empty NOT takes the new entry as its one child.
        if (row.node.kind == ConditionNode.Kind.NOT) return row.node;
        // A leaf under a NOT is that NOT's one child, so it is wrapped in an ALL group as above.
        if (row.parent != null && row.parent.kind == ConditionNode.Kind.NOT) return targetGroup(new Row(row.parent, null, row.depth - 1));
        // A leaf at the root is wrapped in an ALL group, which becomes the new root.
        if (row.parent == null) {
            ConditionNode all = ConditionNode.group(ConditionNode.Kind.ALL);
            all.children.add(row.node);
            rule.conditionTree = all;
            return all;
        }
        // A leaf inside an ALL or ANY group gets its new sibling added to that same group.
        return row.parent;
    }

    private void addGroup(Row row, ConditionNode.Kind kind) {
        ConditionNode group = ConditionNode.group(kind);
        // A new group starts with one blank condition, so it never shows up empty.
        group.children.add(ConditionNode.condition(new ConditionSpec()));
        targetGroup(row).children.add(group);
        this.m_232761_();
    }

    private void wrapNot(Row row) {
        ConditionNode wrapper = ConditionNode.group(ConditionNode.Kind.NOT);
        wrapper.children.add(row.node);
        if (row.parent == null) rule.conditionTree = wrapper;
        else {
            // The node is found by its position in the parent's children and replaced by the
            // wrapper there. If it isn't found, the tree is left unchanged.
            int index = row.parent.children.indexOf(row.node);
            if (index >= 0) row.parent.children.set(index, wrapper);
        }
        this.m_232761_();
    }

    private void delete(Row row) {
        if (row.parent != null) {
            row.parent.children.remove(row.node);
            // Moving the selection up one lands it on the row above the deleted one. The layout
            // pass clamps it if it ends up past the end.
            selected = Math.max(0, selected - 1);
            this.m_232761_();
        }
    }

    /**
     * A depth-first, parent-before-children walk, so the row order matches the tree as read top to
     * bottom. Each row records its parent (null for the root) and its depth from 0 at the root.
     */
    private void flatten(ConditionNode node, ConditionNode parentNode, int depth) {
        if (node == null) return;
        rows.add(new Row(node, parentNode, depth));
        if (node.children != null) for (ConditionNode child : node.children) flatten(child, node, depth + 1);
    }

    private static void blockOffset(ConditionSpec condition, String raw) {
        try {
            if (condition.blockPosition == ConditionSpec.BlockPosition.OFFSET) {
                // Anything other than exactly three comma parts is ignored: "1, -2,3" sets 1, -2
                // and 3, and "1,2" changes nothing. A bad later part leaves the earlier parts
                // already written.
                String[] p = raw.split(","); if (p.length != 3) return;
                condition.offsetX = Integer.parseInt(p[0].trim());
                condition.offsetY = Integer.parseInt(p[1].trim());
                condition.offsetZ = Integer.parseInt(p[2].trim());
            } else condition.offset = Math.max(1, Integer.parseInt(raw.trim()));
        } catch (NumberFormatException ignored) { }
    }

    private static String label(ConditionNode node) {
        if (node.kind != ConditionNode.Kind.CONDITION) return switch (node.kind) { case ALL -> "ALL OF"; case ANY -> "ANY OF"; case NOT -> "NOT"; default -> node.kind.name(); };
        ConditionSpec c = node.condition;
        // A leaf shows its type, operator and value separated by two spaces; a null value prints
        // as "null".
        return c == null ? "Invalid condition" : c.type.name() + "  " + c.operator.name() + "  " + c.value;
    }

    private EditBox box(int x, int y, int w, String text, String hint) {
        EditBox b = new EditBox(f_96547_, x, y, w, 20, Component.m_237113_(hint));
        // A null start value shows as empty, and the same hint text is passed to both the
        // constructor and m_257771_.
        b.m_94144_(text == null ? "" : text); b.m_257771_(Component.m_237113_(hint)); return b;
    }

    /**
     * Steps to the next constant and wraps: with three values, index 2 goes to 0. A value not in
     * the array gives index -1, so the first constant is picked.
     */
    private static <T> T cycle(T[] values, T current) { int i = Arrays.asList(values).indexOf(current); return values[(i + 1) % values.length]; }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The title is drawn after the superclass render, centred near the top.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, -1);
    }

    /**
     * A full-screen fill, then an inner panel that stops 34 pixels above the bottom edge, where
     * the Done button sits.
     */
    @Override public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000); g.m_280509_(4, 4, this.f_96543_ - 4, this.f_96544_ - 34, 0xE0181920); }
    @Override public void m_7379_() { if (this.f_96541_ != null) this.f_96541_.m_91152_(parent); }
    /**
     * A flattened tree entry; parent is null only for the root.
     */
    private record Row(ConditionNode node, ConditionNode parent, int depth) { }
}
