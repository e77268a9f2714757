// Stand-in for Brigadier's ArgumentBuilder: the shared part of the literal and argument node builders.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    /** Adds a child node. */
    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    /** Sets what the node runs when the command ends here. */
    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Only sources passing the test can see and use the node. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    protected void buildChildren(CommandNode<S> node) {
        for (ArgumentBuilder<S, ?> child : children) node.addChild(child.build());
    }

    public abstract CommandNode<S> build();
}
