// Stand-in for the host's brigadier ParseResults: how far a command line was read, and why it stopped.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public class ParseResults<S> {
    final String input;
    final S source;
    final CommandNode<S> node;
    final int cursor;
    final Map<String, Object> arguments;
    final CommandSyntaxException error;

    ParseResults(String input, S source, CommandNode<S> node, int cursor, Map<String, Object> arguments,
                 CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.node = node;
        this.cursor = cursor;
        this.arguments = arguments;
        this.error = error;
    }
}
