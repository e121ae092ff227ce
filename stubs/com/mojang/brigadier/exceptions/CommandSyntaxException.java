// Stand-in for the Minecraft/Forge host (stubs/): a command parse/run error with the input position it refers to.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;
import javax.annotation.Nullable;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    public static final int CONTEXT_AMOUNT = 10;
    private static final CommandExceptionType GENERIC = new CommandExceptionType() {
    };

    private final CommandExceptionType type;
    private final Message message;
    @Nullable private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, @Nullable String input, int cursor) {
        // Stack traces are never recorded here, unlike Brigadier, which records them while its
        // static ENABLE_COMMAND_STACK_TRACES switch is on, as it is by default.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** An error at the reader's current position. */
    public static CommandSyntaxException at(StringReader reader, String message) {
        // Brigadier's class has no such factory.
        return new CommandSyntaxException(GENERIC, new LiteralMessage(message), reader.getString(), reader.getCursor());
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    public CommandExceptionType getType() {
        return type;
    }

    @Nullable
    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    /** Up to 10 characters before the cursor followed by "<--[HERE]", or null without input. */
    @Nullable
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(input.length(), cursor);
        StringBuilder builder = new StringBuilder();
        if (end > CONTEXT_AMOUNT) builder.append("...");
        builder.append(input, Math.max(0, end - CONTEXT_AMOUNT), end);
        return builder.append("<--[HERE]").toString();
    }
}
