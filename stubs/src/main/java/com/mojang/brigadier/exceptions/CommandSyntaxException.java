// Stand-in for the host's brigadier CommandSyntaxException.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(CommandExceptionType type, Message message) {
        // The type is ignored; Brigadier keeps it for getType.
        super(message.getString(), null, false, false);
    }
}
