// Stand-in for Brigadier's CommandSyntaxException: a checked parse error with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's exception is built from an exception type and a message object, not from a plain
     * string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
