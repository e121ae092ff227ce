// Stand-in for the Minecraft/Forge host (stubs/): what a component holds: literal text or a translation key with args.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

/**
 * Only literal text and translation keys can be held here, whereas Minecraft's contents also
 * include keybind, score, selector and NBT kinds. These sinks return nothing, so a visit cannot be
 * stopped early, unlike Minecraft's visitors, which end the walk by returning a value.
 */
public sealed interface ComponentContents permits ComponentContents.Literal, ComponentContents.Translatable {
    /** Feeds this content's runs with the given (already inherited) style. */
    void visit(Style style, BiConsumer<Style, String> sink);

    record Literal(String text) implements ComponentContents {
        public static final Literal EMPTY = new Literal("");

        @Override
        public void visit(Style style, BiConsumer<Style, String> sink) {
            // Empty text is skipped here, whereas Minecraft's literal contents pass even empty
            // text to the visitor.
            if (!text.isEmpty()) sink.accept(style, text);
        }
    }

    /** Resolved through Language when visited; %s, %n$s and %% are substituted, Component args keep their style. */
    record Translatable(String key, Object[] args) implements ComponentContents {
        private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

        @Override
        public void visit(Style style, BiConsumer<Style, String> sink) {
            String format = Language.getInstance().getOrDefault(key);
            List<Object> parts;
            try {
                parts = decompose(format);
            } catch (IllegalArgumentException malformed) {
                parts = List.of(format);
            }
            for (Object part : parts) {
                if (part instanceof Component component) {
                    component.visitStyled(style, sink);
                } else {
                    String text = String.valueOf(part);
                    if (!text.isEmpty()) sink.accept(style, text);
                }
            }
        }

        private List<Object> decompose(String format) {
            List<Object> parts = new ArrayList<>();
            Matcher matcher = FORMAT.matcher(format);
            int next = 0;
            int position = 0;
            while (matcher.find(position)) {
                int start = matcher.start();
                int end = matcher.end();
                if (start > position) parts.add(format.substring(position, start));
                String conversion = matcher.group(2);
                if ("%".equals(conversion) && "%%".equals(format.substring(start, end))) {
                    parts.add("%");
                } else if ("s".equals(conversion)) {
                    String index = matcher.group(1);
                    int argument = index != null ? Integer.parseInt(index) - 1 : next++;
                    if (argument < 0 || argument >= args.length) {
                        throw new IllegalArgumentException("Missing argument " + argument + " for " + key);
                    }
                    Object value = args[argument];
                    parts.add(value instanceof Component ? value : String.valueOf(value));
                } else {
                    throw new IllegalArgumentException("Unsupported format '" + format.substring(start, end) + "'");
                }
                position = end;
            }
            if (position < format.length()) parts.add(format.substring(position));
            return parts;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Translatable translatable && key.equals(translatable.key)
                    && Arrays.equals(args, translatable.args);
        }

        @Override
        public int hashCode() {
            return key.hashCode() * 31 + Arrays.hashCode(args);
        }

        @Override
        public String toString() {
            return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        }
    }
}
