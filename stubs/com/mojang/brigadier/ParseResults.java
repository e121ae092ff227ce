// Stand-in for the Minecraft/Forge host (stubs/): outcome of CommandDispatcher.parse (a runnable context or the error).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import javax.annotation.Nullable;

public class ParseResults<S> {
    /**
     * Brigadier returns a never-null CommandContextBuilder here and keeps its errors per node in a
     * map.
     */
    @Nullable private final CommandContext<S> context;
    private final StringReader reader;
    @Nullable private final CommandSyntaxException exception;

    public ParseResults(@Nullable CommandContext<S> context, StringReader reader, @Nullable CommandSyntaxException exception) {
        this.context = context;
        this.reader = reader;
        this.exception = exception;
    }

    /** The parsed command, ready to run; null when parsing failed. */
    @Nullable
    public CommandContext<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    /** Why parsing failed, or null on success. */
    @Nullable
    public CommandSyntaxException getException() {
        return exception;
    }
}
