/*
 * Shows a searchable list of string ids, grouped into collapsible folders, and reports the chosen
 * id through onPick before switching back to the parent screen. The ids are read once from the
 * supplier, sorted, and passed to StringList. StringList rebuilds all of its rows whenever the
 * query changes or a folder is toggled. A folder key is the namespace plus the first path segment.
 * The screen and the list each keep a copy of the query so that the view can be rebuilt without
 * losing the search. An optional Decorator adds icons and display names, and the dimmed set puts a
 * tag on matching rows.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class RegistryPickerScreen extends DirectorScreen {
    private final Screen parent;
    private final Supplier<List<String>> source;
    private final Consumer<String> onPick;
    private final String current;
    /**
     * Rows lowercase their id before looking it up here, so only lowercase entries in this set can
     * ever match.
     */
    private final Set<String> dimmed;
    private final String dimTag;
    private final Decorator decorator;
    /**
     * The public constructors that don't take this flag end up passing true.
     */
    private final boolean allowClear;

    /**
     * This stays null until the first build and is then reused, so a later rebuild does not call
     * the supplier again.
     */
    private List<String> allIds;
    private Layout layout;
    private EditBox searchBox;
    private StringList list;
    /**
     * Keeping the query on the screen lets a rebuild refill the search box and reapply the same
     * filter.
     */
    private String lastQuery = "";

    public RegistryPickerScreen(Screen parent, Component title, String current, Supplier<List<String>> source,
                                Consumer<String> onPick) {
        // Passing an empty set and an empty tag means no row is dimmed and no tag is drawn.
        this(parent, title, current, source, onPick, Set.of(), "", null);
    }

    public RegistryPickerScreen(Screen parent, Component title, String current, Supplier<List<String>> source,
                                Consumer<String> onPick, Decorator decorator) {
        this(parent, title, current, source, onPick, Set.of(), "", decorator);
    }

    /** Picker with an optional decorator; allowClear decides whether the
     *  "Clear" button is shown. */
    public RegistryPickerScreen(Screen parent, Component title, String current, Supplier<List<String>> source,
                                Consumer<String> onPick, Decorator decorator, boolean allowClear) {
        this(parent, title, current, source, onPick, Set.of(), "", decorator, allowClear);
    }

    public RegistryPickerScreen(Screen parent, Component title, String current, Supplier<List<String>> source,
                                Consumer<String> onPick, Set<String> dimmed, String dimTag) {
        this(parent, title, current, source, onPick, dimmed, dimTag, null);
    }

    public RegistryPickerScreen(Screen parent, Component title, String current, Supplier<List<String>> source,
                                Consumer<String> onPick, Set<String> dimmed, String dimTag,
                                Decorator decorator) {
        this(parent, title, current, source, onPick, dimmed, dimTag, decorator, true);
    }

    /**
     * Null values for current, dimmed and dimTag are replaced with empty values here, so later
     * code can use them without null checks.
     */
    private RegistryPickerScreen(Screen parent, Component title, String current, Supplier<List<String>> source,
                                 Consumer<String> onPick, Set<String> dimmed, String dimTag,
                                 Decorator decorator, boolean allowClear) {
        super(title);
        this.decorator = decorator;
        this.allowClear = allowClear;
        this.parent = parent;
        this.current = current == null ? "" : current;
        this.source = source;
        this.onPick = onPick;
        this.dimmed = dimmed == null ? Set.of() : dimmed;
        this.dimTag = dimTag == null ? "" : dimTag;
    }

    /** Optional row decorator: item icon + display name. */
    public interface Decorator {
        ItemStack icon(String id);
        String name(String id);
    }

    @Override
    protected void m_7856_() {
        // Any Throwable from the supplier leaves an empty list, which later shows the empty-state
        // message. The sort is String.compareTo, so it is case-sensitive, and it sets the member
        // order that is used when no search is active.
        if (allIds == null) {
            List<String> loaded;
            try { loaded = source.get(); } catch (Throwable t) { loaded = List.of(); }
            allIds = new ArrayList<>(loaded);
            allIds.sort(String::compareTo);
        }

        layout = Layout.of(f_96543_, f_96544_, 380, 0);
        Layout l = layout;

        searchBox = new EditBox(f_96547_, l.innerX(), l.contentTop() + 6, l.innerW(), 18,
                Component.m_237115_("gui.encounterdirector.picker.hint"));
        searchBox.m_257771_(Component.m_237113_("Name, ID, or @mod; words combine"));
        // The saved query is set before the responder is attached, so this does not filter yet.
        // That happens below, once the list exists.
        searchBox.m_94144_(lastQuery);
        // Both copies of the query are updated before filtering, because toggleGroup refilters
        // using the list's own copy.
        searchBox.m_94151_(q -> { lastQuery = q; if (list != null) { list.lastQuery = q; list.filter(q); }});
        m_142416_(searchBox);
        m_264313_(searchBox);

        int listTop = l.contentTop() + 30;
        // Decorated rows are 20 px tall so the 16 px icon fits with 2 px above and below.
        // Undecorated rows need only 14 px.
        list = new StringList(f_96541_, l.contentW(), l.footerY() - listTop, listTop, decorator == null ? 14 : 20);
        list.m_93507_(l.contentX());
        list.setDimmed(dimmed, dimTag);
        list.setDecorator(decorator);
        // setIds clears the list's query and filters with an empty one, preselecting current. The
        // saved query is reapplied on the next line.
        list.setIds(allIds, current);
        if (!lastQuery.isEmpty()) { list.lastQuery = lastQuery; list.filter(lastQuery); }
        m_142416_(list);
        int y = l.footerY() + 5;
        int bw = 74;
        // The buttons are right-aligned with bw 74. Cancel sits at right-82, and Select at
        // right-160, which ends at right-86 and leaves a 4 px gap.
        m_142416_(FlatButton.normal(CommonComponents.f_130656_, b -> m_7379_())
                .bounds(l.right() - bw - 8, y, bw, 20).build());
        m_142416_(FlatButton.primary(Component.m_237115_("gui.encounterdirector.picker.select"), b -> confirm())
                .bounds(l.right() - bw * 2 - 12, y, bw, 20).build());
        if (allowClear) {
            // Clear sends an empty string no matter what is selected, then closes.
            m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.picker.clear"), b -> {
                onPick.accept("");
                m_7379_();
            }).bounds(l.x() + 8, y, bw, 20).build());
        }
    }

    /**
     * If nothing is selected, or a folder header is selected, onPick is not called, but the screen
     * still closes.
     */
    private void confirm() {
        StringList.StringEntry sel = list == null ? null : list.m_93511_();
        if (sel != null && !(sel instanceof StringList.GroupEntry)) onPick.accept(sel.id);
        m_7379_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Both Enter keys confirm, even while the search box has focus, and the superclass never
        // sees them.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { confirm(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // This covers drawing that happens before the build has created the layout and loaded the
        // ids.
        if (layout == null || allIds == null) return;
        // Empty / no-match states draw as a centered, wrapped message so
        // long hints don't run off the panel.
        if (!allIds.isEmpty() && list != null && list.getVisibleCount() != 0) return;
        Layout l = layout;
        Component why = allIds.isEmpty()
                ? Component.m_237115_("gui.encounterdirector.picker.empty.none")
                : Component.m_237113_("No matches. Try a name, ID, or @modid.");
        var lines = f_96547_.m_92923_(why, l.innerW());
        // The text block is centred between contentTop and footerY at 10 px per line. For example,
        // with contentTop 40, footerY 240 and three lines: 40 + 100 − 15 = 125, so the lines are
        // drawn at 125, 135 and 145.
        int y = l.contentTop() + (l.footerY() - l.contentTop()) / 2 - lines.size() * 10 / 2;
        for (var line : lines) {
            g.m_280649_(f_96547_, line, l.innerX(), y, Style.TEXT_DIM, false);
            y += 10;
        }
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Layout l = layout;
        if (l == null) return;
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        // The header count shows matches over the total, for example "12 / 340". It is omitted
        // until the list and the ids exist.
        Style.header(g, f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, f_96539_,
                list == null || allIds == null ? null
                        : Component.m_237113_(list.getVisibleCount() + " / " + allIds.size()));
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    @Override public void m_7379_() {
        // Closing, whether by Cancel, Select or Clear, switches back to parent. The picked value
        // is delivered only through onPick.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    /**
     * Row objects are rebuilt on every filter call. The name and icon caches persist across
     * filters and are cleared only by setDecorator.
     */
    public static class StringList extends ObjectSelectionList<StringList.StringEntry> {
        /** Group key shared by all `#`-prefixed (tag) ids; sorted first. */
        static final String TAG_GROUP = "#:tags";
        private final List<String> all = new ArrayList<>();
        private final Map<String, String> displayNames = new HashMap<>();
        private final Map<String, ItemStack> icons = new HashMap<>();
        /**
         * This counts the matching ids only, not the folder headers, and it includes members of
         * collapsed folders.
         */
        private int visibleCount;
        private String preselect = "";
        /**
         * The set holds group keys. It survives refiltering but is ignored while a search is
         * active.
         */
        private final Set<String> collapsed = new HashSet<>();
        private Set<String> dimmed = Set.of();
        private String dimTag = "";
        private Decorator decorator;

        void setDecorator(Decorator decorator) {
            this.decorator = decorator;
            displayNames.clear();
            icons.clear();
        }

        void setDimmed(Set<String> dimmed, String dimTag) {
            this.dimmed = dimmed == null ? Set.of() : dimmed;
            this.dimTag = dimTag == null ? "" : dimTag;
        }

        public StringList(Minecraft mc, int width, int height, int y, int itemHeight) {
            super(mc, width, mc.m_91268_().m_85446_(), y, y + height, itemHeight);
            // Selected rows are marked by Style.row instead.
            m_93488_(false);
            m_93496_(false);
            this.f_93394_ = false;
        }

        @Override public int m_5759_() { return Layout.listRowWidth(f_93388_); }
        @Override protected int m_5756_() { return Layout.scrollbarX(getLeft(), f_93388_); }
        /** Click the bar to jump straight to that position. */
        @Override public boolean m_6375_(double mx, double my, int button) {
            Layout.jumpScroll(this, mx, my, button);
            // The scrollbar jump runs first, and the normal click handling still happens
            // afterwards.
            return super.m_6375_(mx, my, button);
        }

        public int getVisibleCount() { return visibleCount; }

        /**
         * The ids are copied into the list's own collection. The query is reset so that
         * toggleGroup later refilters with an empty search.
         */
        public void setIds(List<String> ids, String preselect) {
            all.clear();
            all.addAll(ids);
            this.preselect = preselect == null ? "" : preselect;
            this.lastQuery = "";
            filter("");
        }

        public void filter(String query) {
            m_93516_();
            visibleCount = 0;
            // The query is trimmed and lowercased, and matches lowercases the text it searches, so
            // matching ignores case. For example, "  Green  DYE " becomes the terms green and dye.
            String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            StringEntry toSelect = null;
            boolean searching = !q.isEmpty();

            // Group the visible ids by "namespace:topDir" (folder browse).
            Map<String, List<String>> groups = new LinkedHashMap<>();
            for (String id : all) {
                if (!matches(id, q)) continue;
                // Because the ids are read in sorted order, members within each folder keep that
                // order unless a search reorders them.
                groups.computeIfAbsent(groupOf(id), k -> new ArrayList<>()).add(id);
            }
            // Only the bare key "minecraft" gets rank 1. For example, the keys #:tags,
            // create:block, minecraft and minecraft:worldgen end up ordered #:tags, minecraft,
            // create:block, minecraft:worldgen.
            List<String> keys = new ArrayList<>(groups.keySet());
            // Tag group first, then minecraft, then the rest A–Z; while
            // searching, each group's members sort by match tightness below.
            keys.sort(Comparator.comparingInt(StringList::groupRank)
                    .thenComparing(Comparator.naturalOrder()));

            for (String key : keys) {
                List<String> members = groups.get(key);
                // For the query "stone", minecraft:stone scores 2 through the post-namespace
                // prefix, or 0 if its display name is "Stone".
                if (searching) members.sort(Comparator.comparingInt((String id) -> score(id, q))
                        .thenComparing(Comparator.naturalOrder()));
                visibleCount += members.size();
                // Toggling a folder during a search still changes the collapsed set, but the
                // effect only appears once the query is empty.
                boolean open = searching || !collapsed.contains(key);
                // A header row is added even for a closed folder, and it carries the full count of
                // matching members.
                m_7085_(new GroupEntry(this, key, members.size(), open));
                if (!open) continue;
                for (String id : members) {
                    StringEntry e = new StringEntry(this, id);
                    m_7085_(e);
                    // Only rows that were actually added can be preselected, so an id inside a
                    // collapsed folder stays unselected.
                    if (toSelect == null && id.equals(preselect)) toSelect = e;
                }
            }
            // Select and center on the preselected id; otherwise start at the top.
            this.m_6987_(toSelect);
            if (toSelect != null) this.m_93494_(toSelect);
            else this.m_93410_(0.0);
        }

        /** Sort rank of a group header: tags, minecraft, then the rest. */
        private static int groupRank(String group) {
            return TAG_GROUP.equals(group) ? 0 : group.equals("minecraft") ? 1 : 2;
        }

        /** Id -> decorator display name, cached ("" when none). */
        private String displayName(String id) {
            // This returns null when there is no decorator, and "" when the decorator has no name.
            // Callers treat both as having no name.
            if (decorator == null) return null;
            return displayNames.computeIfAbsent(id, k -> {
                String n = decorator.name(k);
                return n == null ? "" : n;
            });
        }

        private ItemStack icon(String id) {
            if (decorator == null) return ItemStack.f_41583_;
            return icons.computeIfAbsent(id, k -> {
                ItemStack s = decorator.icon(k);
                return s == null ? ItemStack.f_41583_ : s;
            });
        }

        /** Space = AND: every term must appear in the id OR its name
         *  ("green dye" -> minecraft:green_dye); a term prefixed with @
         *  filters by namespace. */
        private boolean matches(String id, String query) {
            if (query.isEmpty()) return true;
            String name = displayName(id);
            String hay = (id + " " + (name == null ? "" : name)).toLowerCase(Locale.ROOT);
            // Tag ids take the namespace "#" here because their group is #:tags, so "@minecraft"
            // drops every tag. Ids without a colon count as minecraft. Matching is a substring
            // test, so "@mine" matches minecraft, and a bare "@" matches every namespace.
            String namespace = groupOf(id).split(":", 2)[0];
            for (String term : query.split("\\s+")) {
                if (term.startsWith("@")) {
                    if (!namespace.contains(term.substring(1))) return false;
                } else if (!hay.contains(term)) return false;
            }
            return true;
        }

        /** Tightness rank (lower wins): exact id or name hit -> full-id or
         *  name prefix -> post-namespace prefix -> anything else. */
        private int score(String id, String query) {
            String name = displayName(id);
            String lid = id.toLowerCase(Locale.ROOT);
            String lname = name == null ? "" : name.toLowerCase(Locale.ROOT);
            // Score runs only with a non-empty query, so an empty name can never equal the query
            // or be a prefix of it.
            if (lid.equals(query) || lname.equals(query)) return 0;
            if (lid.startsWith(query) || lname.startsWith(query)) return 1;
            int colon = lid.indexOf(':');
            if (colon >= 0 && lid.substring(colon + 1).startsWith(query)) return 2;
            return 3;
        }

        /**
         * Examples: "minecraft:worldgen/biome/plains" gives minecraft:worldgen, "create:cogwheel"
         * gives create, and "stone" gives minecraft. "a:/b" gives a, because a slash at position 0
         * is not treated as a folder.
         */
        private String groupOf(String id) {
            // Tag ids ("#ns:path") all group under the synthetic TAG_GROUP.
            if (id.startsWith("#")) return TAG_GROUP;
            int colon = id.indexOf(':');
            String ns = colon > 0 ? id.substring(0, colon) : "minecraft";
            String path = colon >= 0 ? id.substring(colon + 1) : id;
            int slash = path.indexOf('/');
            return slash > 0 ? ns + ":" + path.substring(0, slash) : ns;
        }

        /** Flip a group's expanded state and rebuild, holding the scroll. */
        void toggleGroup(String key) {
            // remove returns false when the key is absent, so the key is then added and the folder
            // collapses.
            if (!collapsed.remove(key)) collapsed.add(key);
            // The scroll position is saved because filter resets it, either centring on the
            // preselected id or jumping to the top.
            double scroll = m_93517_();
            // filter also selects the preselected id, so the user's pick is selected again when
            // its row is still shown.
            StringEntry picked = m_93511_();
            filter(lastQuery);
            // The rows are new objects, so the pick is found again by id. If its folder is now
            // closed, the selection stays as filter left it.
            if (picked != null) for (StringEntry e : m_6702_()) if (!(e instanceof GroupEntry) && e.id.equals(picked.id)) m_6987_(e);
            m_93410_(scroll);
        }

        /**
         * The screen sets this field, setIds clears it, and toggleGroup reuses it.
         */
        String lastQuery = "";

        /** Folder header row — clicking toggles its folder. */
        public static class GroupEntry extends StringEntry {
            private final int count;
            private final boolean open;

            GroupEntry(StringList parent, String key, int count, boolean open) {
                super(parent, key);
                this.count = count;
                this.open = open;
            }

            /**
             * Clicking toggles the folder and consumes the click without selecting the header. The
             * rebuild throws this entry away.
             */
            @Override public boolean m_6375_(double mx, double my, int button) {
                parent.toggleGroup(id);
                return true;
            }

            @Override
            public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                                int mouseX, int mouseY, boolean hovering, float partialTick) {
                Font font = Minecraft.m_91087_().f_91062_;
                g.m_280509_(left, top, left + width, top + height, 0xE0181820);
                if (hovering) g.m_280509_(left, top, left + width, top + height, Style.ROW_HOVER);
                int y = top + (height - 8) / 2;
                // A downward triangle marks an open folder and a rightward one a closed folder.
                g.m_280056_(font, open ? "▾" : "▸", left + 4, y, hovering ? Style.TEXT : Style.TEXT_DIM, false);
                String label = TAG_GROUP.equals(id)
                        ? Component.m_237115_("gui.encounterdirector.picker.tags").getString()
                        : id;
                // The label is clipped at width−40, leaving space for the right-aligned count.
                Style.clipped(g, font, label, left + 14, y, width - 40, Style.ACCENT);
                String n = String.valueOf(count);
                // The count's right edge sits 6 px inside the row.
                g.m_280056_(font, n, left + width - font.m_92895_(n) - 6, y, Style.TEXT_FAINT, false);
                g.m_280509_(left, top + height - 1, left + width, top + height, Style.RULE);
            }
        }

        public static class StringEntry extends ObjectSelectionList.Entry<StringEntry> {
            public final String id;
            final StringList parent;

            public StringEntry(StringList parent, String id) {
                this.parent = parent;
                this.id = id;
            }

            @Override public Component m_142172_() { return Component.m_237113_(id); }

            @Override
            public boolean m_6375_(double mx, double my, int button) {
                // Clicking only selects the row. Select or Enter is still needed to deliver it.
                parent.m_6987_(this);
                return true;
            }

            @Override
            public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                                int mouseX, int mouseY, boolean hovering, float partialTick) {
                Font font = Minecraft.m_91087_().f_91062_;
                Style.row(g, left, top, width, height, index, parent.m_93511_() == this, hovering);
                // The lowercased id is used for the lookup, so the dimmed set has to be lowercase.
                boolean dim = parent.dimmed.contains(id.toLowerCase(Locale.ROOT));
                int x = left + 4;
                int room = width - 8;
                Decorator d = parent.decorator;

                // The icon is drawn centred vertically, and the text moves 20 px to the right of
                // it.
                if (d != null) {
                    ItemStack icon = parent.icon(id);
                    if (!icon.m_41619_()) SafeItemIcon.render(g, icon, x, top + (height - 16) / 2);
                    x += 20;
                    room -= 20;
                }
                // Dim tag, right-aligned.
                if (dim && !parent.dimTag.isEmpty()) {
                    // The tag takes its text width plus 6 px. Another 6 px is subtracted from the
                    // room left for text.
                    int tw = font.m_92895_(parent.dimTag) + 6;
                    Style.tag(g, font, left + width - tw - 4, top + 2, parent.dimTag, Style.BAD);
                    room -= tw + 6;
                }
                // Decorated rows lead with the display name, then the muted
                // raw id; undecorated rows show the bright id alone.
                String name = d == null ? null : parent.displayName(id);
                if (name != null && name.isEmpty()) name = null;
                int ty = top + (height - 8) / 2;
                if (name != null) {
                    // The name gets its text width plus 8, capped at the larger of 40 or half the
                    // room. For example, with room 300: a 90 px name gets 98, a 200 px name gets
                    // 150. With room 60, a long name gets 40.
                    int nameW = Math.min(font.m_92895_(name) + 8, Math.max(40, room / 2));
                    Style.clipped(g, font, name, x, ty, nameW, dim ? Style.TEXT_FAINT : Style.TEXT);
                    x += nameW;
                    room -= nameW;
                }
                // The id always gets at least 20 px, even when the room has gone negative. It is
                // drawn bright only when there is no name and the row is not dimmed.
                Style.clipped(g, font, id, x, ty, Math.max(20, room),
                        name == null && !dim ? Style.TEXT : Style.TEXT_FAINT);
            }
        }
    }
}
