// Stand-in for the Minecraft/Forge host (stubs/): a small brigadier dispatcher: literal/argument tree, requires, executes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds (or merges) a top-level literal command. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // This only rethrows the parse error and runs the single command. Brigadier's execute also
        // follows redirects and forks and reports results to a result consumer. It chooses between
        // its unknown-command and unknown-argument errors by how far the reader got.
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> context = parse.getContext();
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        StringReader reader = new StringReader(command);
        Attempt<S> attempt = parseNodes(root, reader, source, new LinkedHashMap<>(), new ArrayList<>());
        if (attempt.context != null) return new ParseResults<>(attempt.context, attempt.reader, null);
        return new ParseResults<>(null, attempt.reader, attempt.error);
    }

    private record Attempt<S>(CommandContext<S> context, StringReader reader, CommandSyntaxException error) {
    }

    /** Depth-first: reader sits just after node's own token. */
    private Attempt<S> parseNodes(CommandNode<S> node, StringReader reader, S source,
                                  Map<String, Object> arguments, List<CommandNode<S>> path) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return new Attempt<>(new CommandContext<>(source, reader.getString(), arguments, node.getCommand(), path),
                        reader, null);
            }
            return new Attempt<>(null, reader, CommandSyntaxException.at(reader,
                    node == root ? "Unknown command" : "Unknown or incomplete command"));
        }
        int start = reader.getCursor();
        if (node != root) {
            if (reader.peek() != ARGUMENT_SEPARATOR) {
                return new Attempt<>(null, reader, CommandSyntaxException.at(reader,
                        "Expected whitespace to end one argument, but found trailing data"));
            }
            reader.skip();
            start = reader.getCursor();
        }
        List<CommandNode<S>> candidates = relevantChildren(node, reader, source);
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : candidates) {
            StringReader branch = new StringReader(reader);
            Map<String, Object> branchArguments = new LinkedHashMap<>(arguments);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    branch.setCursor(branch.getCursor() + literal.getLiteral().length());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    branchArguments.put(argument.getName(), argument.getType().parse(branch));
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                if (firstError == null) {
                    // Brigadier reports a runtime failure of an argument parser as "Could not
                    // parse command: ..." instead.
                    firstError = e instanceof CommandSyntaxException syntax ? syntax
                            : CommandSyntaxException.at(branch, "Incorrect argument for command: " + e.getMessage());
                }
                continue;
            }
            if (branch.canRead() && branch.peek() != ARGUMENT_SEPARATOR) {
                if (firstError == null) {
                    firstError = CommandSyntaxException.at(branch, "Expected whitespace to end one argument, but found trailing data");
                }
                continue;
            }
            List<CommandNode<S>> branchPath = new ArrayList<>(path);
            branchPath.add(child);
            Attempt<S> result = parseNodes(child, branch, source, branchArguments, branchPath);
            // This stops at the first branch that reaches a node with a command. Brigadier parses
            // every candidate and keeps the best one by whether it consumed all input and whether
            // it failed. It checks for a command only at execute, so it can pick a branch that
            // then fails there.
            if (result.context != null) return result;
            if (firstError == null) firstError = result.error;
        }
        if (firstError != null) return new Attempt<>(null, reader, firstError);
        reader.setCursor(start);
        return new Attempt<>(null, reader, CommandSyntaxException.at(reader,
                node == root ? "Unknown command" : "Incorrect argument for command"));
    }

    /** A literal matching the next word wins; otherwise every argument child. Requirements filter both. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader, S source) {
        String remaining = reader.getRemaining();
        int space = remaining.indexOf(ARGUMENT_SEPARATOR);
        String word = space < 0 ? remaining : remaining.substring(0, space);
        List<CommandNode<S>> result = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S>) {
            if (literal.canUse(source)) result.add(literal);
            return result;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> && child.canUse(source)) result.add(child);
        }
        return result;
    }

    /** "name <arg> ..." lines for every command the source may use below node. */
    public List<String> getAllUsage(CommandNode<S> node, S source) {
        List<String> result = new ArrayList<>();
        collectUsage(node, source, "", result);
        return result;
    }

    private void collectUsage(CommandNode<S> node, S source, String prefix, List<String> result) {
        if (!node.canUse(source)) return;
        if (node != root && node.getCommand() != null) result.add(prefix);
        for (CommandNode<S> child : node.getChildren()) {
            String text = prefix.isEmpty() ? child.getUsageText() : prefix + ARGUMENT_SEPARATOR + child.getUsageText();
            collectUsage(child, source, text, result);
        }
    }
}
