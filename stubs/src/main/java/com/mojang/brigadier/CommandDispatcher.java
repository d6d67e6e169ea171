// Stand-in for the host's brigadier CommandDispatcher: parses, runs and completes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.cursor < parse.input.length()) {
            // Here the first recorded error is thrown whenever one exists; Brigadier throws a
            // recorded error only when exactly one node failed, and otherwise reports an unknown
            // command or argument.
            if (parse.error != null) throw parse.error;
            throw StringReader.error(parse.node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) throw StringReader.error("Unknown or incomplete command");
        return command.run(new CommandContext<>(parse.source, parse.arguments));
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, command, 0, source, new LinkedHashMap<>());
    }

    /** Among the readings of the next word, one that reads the line to its end wins. */
    private ParseResults<S> parseNodes(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> args) {
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getRelevantNodes(input, cursor)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                child.parse(reader, childArgs);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw StringReader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
                continue;
            }
            ParseResults<S> result = reader.getCursor() + 1 < input.length()
                    ? parseNodes(child, input, reader.getCursor() + 1, source, childArgs)
                    : new ParseResults<>(input, source, child, reader.getCursor(), childArgs, null);
            // A later reading replaces the first only by reading to the end; Brigadier also ranks
            // readings with no errors ahead of those with errors.
            if (best == null || best.cursor < input.length() && result.cursor == input.length()) best = result;
        }
        return best != null ? best : new ParseResults<>(input, source, node, cursor, args, error);
    }

    /** Completions for the last word of the line, offered by the node that the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int start = parse.input.lastIndexOf(' ') + 1;
        ParseResults<S> before = start == 0
                ? new ParseResults<>(parse.input, parse.source, root, 0, Map.of(), null)
                : parseNodes(root, parse.input.substring(0, start - 1), 0, parse.source, new LinkedHashMap<>());
        SuggestionsBuilder builder = new SuggestionsBuilder(parse.input, start);
        if (start > 0 && before.cursor < start - 1) return builder.buildFuture();
        CommandContext<S> context = new CommandContext<>(parse.source, before.arguments);
        for (CommandNode<S> child : before.node.getChildren()) {
            if (!child.canUse(parse.source)) continue;
            try {
                child.listSuggestions(context, builder).join();
            } catch (CommandSyntaxException ignored) {
                // no completion from this node
            }
        }
        return builder.buildFuture();
    }
}
