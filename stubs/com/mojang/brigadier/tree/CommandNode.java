// Stand-in for the Minecraft/Forge host (stubs/): a node of the command tree (children by name, requirement, command).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    @Nullable private Command<S> command;

    protected CommandNode(@Nullable Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    @Nullable
    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Adds a child; a child of the same name is merged (its command replaced, its children added). */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child");
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) existing.command = node.getCommand();
            for (CommandNode<S> grandchild : node.getChildren()) existing.addChild(grandchild);
        } else {
            children.put(node.getName(), node);
        }
    }

    public abstract String getName();

    public abstract String getUsageText();

    @Override
    public String toString() {
        // Prints e.g. LiteralCommandNode<tp>, unlike Brigadier, whose nodes print as <literal tp>,
        // <argument name:type> or <root>.
        return getClass().getSimpleName() + "<" + getName() + ">";
    }
}
