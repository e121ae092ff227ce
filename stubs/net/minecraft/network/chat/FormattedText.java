// Stand-in for the Minecraft/Forge host (stubs/): text that can be measured/wrapped (plain string plus styled runs).
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

/**
 * EMPTY here feeds one empty run to visitStyled, unlike Minecraft's, whose visit calls nothing.
 */
public interface FormattedText {
    FormattedText EMPTY = of("");

    /** The plain text. */
    String getString();

    /** Feeds the text as (style, run) pairs, in order; the default is one unstyled run. */
    default void visitStyled(BiConsumer<Style, String> sink) {
        sink.accept(Style.EMPTY, getString());
    }

    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override
            public String getString() {
                return text;
            }

            @Override
            public void visitStyled(BiConsumer<Style, String> sink) {
                sink.accept(style, text);
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
