// Stand-in for the host's brigadier CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public boolean canUse(S source) { return requirement.test(source); }
    /**
     * A child with a name already present replaces the old one and its children; Brigadier instead
     * keeps the old node, takes the new command if set and adds the new grandchildren.
     */
    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }

    public abstract String getName();

    /** Reads this node's text at the reader's cursor into the arguments. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;

    /** A literal that matches the next word is the only candidate; otherwise every argument is. */
    public Collection<CommandNode<S>> getRelevantNodes(String input, int cursor) {
        int end = input.indexOf(' ', cursor);
        CommandNode<S> literal = children.get(input.substring(cursor, end < 0 ? input.length() : end));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return children.values().stream().filter(n -> n instanceof ArgumentCommandNode).toList();
    }
}
