/*
 * Node of a boolean condition tree: a CONDITION leaf carries a ConditionSpec, while ALL, ANY and
 * NOT groups hold child nodes and no spec; copy deep-copies the whole subtree.
 */
package net.quameno.encounter.gameplay;

import java.util.ArrayList;
import java.util.List;

/** Boolean expression tree: leaf, all/and, any/or, and not. */
public final class ConditionNode {
    public enum Kind { CONDITION, ALL, ANY, NOT }

    public Kind kind = Kind.CONDITION;
    public ConditionSpec condition = new ConditionSpec();
    public List<ConditionNode> children = new ArrayList<>();

    public static ConditionNode condition(ConditionSpec spec) { ConditionNode n = new ConditionNode(); n.condition = spec; return n; }
    public static ConditionNode group(Kind kind) { ConditionNode n = new ConditionNode(); n.kind = kind; n.condition = null; return n; }

    public ConditionNode copy() {
        ConditionNode c = new ConditionNode();
        c.kind = kind;
        c.condition = condition == null ? null : condition.copy();
        // A null child list becomes an empty one, and the ArrayList wrapper keeps the copied list
        // mutable, because toList returns an unmodifiable list.
        c.children = children == null ? new ArrayList<>() : new ArrayList<>(children.stream().map(ConditionNode::copy).toList());
        return c;
    }
}
