// Stand-in for the Minecraft/Forge host (stubs/): chat/GUI text: literal or translatable, with style and siblings.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

/**
 * Minecraft's Component declares no append or withStyle of its own, since only MutableComponent
 * has them, and it allows keybind, score, selector and NBT contents; this stub adds the four as
 * defaults and holds only literal and translatable contents.
 */
public interface Component extends Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** Feeds (style, run) pairs: own contents, then siblings, each inheriting from parent. */
    default void visitStyled(Style parent, BiConsumer<Style, String> sink) {
        Style style = getStyle().applyTo(parent);
        getContents().visit(style, sink);
        for (Component sibling : getSiblings()) sibling.visitStyled(style, sink);
    }

    @Override
    default void visitStyled(BiConsumer<Style, String> sink) {
        visitStyled(Style.EMPTY, sink);
    }

    /** Plain text, translations resolved (Component args recursively). */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder();
        visitStyled((style, text) -> out.append(text));
        return out.toString();
    }

    /** getVisualOrderText: the styled runs as a char sequence. */
    default FormattedCharSequence m_7532_() {
        java.util.ArrayList<FormattedCharSequence> runs = new java.util.ArrayList<>();
        visitStyled((style, text) -> runs.add(FormattedCharSequence.forward(text, style)));
        return FormattedCharSequence.composite(runs);
    }

    /** A shallow copy (same contents, style and sibling list copy). */
    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents()).setStyle(getStyle());
        copy.getSiblings().addAll(getSiblings());
        return copy;
    }

    /** withStyle(ChatFormatting) on a copy (MutableComponent changes itself instead). */
    default MutableComponent m_130940_(ChatFormatting formatting) {
        return copy().m_130940_(formatting);
    }

    /** withStyle(UnaryOperator<Style>) on a copy (MutableComponent changes itself instead). */
    default MutableComponent m_130938_(UnaryOperator<Style> change) {
        return copy().m_130938_(change);
    }

    /** append(Component) on a copy (MutableComponent changes itself instead). */
    default MutableComponent m_7220_(Component sibling) {
        return copy().m_7220_(sibling);
    }

    /** append(String) on a copy (MutableComponent changes itself instead). */
    default MutableComponent m_130946_(String text) {
        return copy().m_130946_(text);
    }

    /** literal. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new ComponentContents.Literal(text));
    }

    /**
     * translatable(key). Declared as Component (not MutableComponent): the mod collects
     * Stream.map(Component::m_237115_).toList() into a List<Component>, which only compiles with this
     * return type; the append/withStyle calls chained on it are declared on Component below.
     */
    static Component m_237115_(String key) {
        return new MutableComponent(new ComponentContents.Translatable(key, new Object[0]));
    }

    /** translatable(key, args): args may be Components, numbers or strings. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new ComponentContents.Translatable(key, args.clone()));
    }

    /** empty. */
    static MutableComponent m_237119_() {
        return new MutableComponent(ComponentContents.Literal.EMPTY);
    }

    /** JSON form of components (the text-component format). */
    class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        private Serializer() {
        }

        /** toJson. */
        public static String m_130703_(Component component) {
            return GSON.toJson(toJsonTree(component));
        }

        /**
         * This writer covers only colour, the five flags, font, translate with its arguments, text
         * and extra, whereas Minecraft's serializer also writes click and hover events, insertion
         * and the other content kinds.
         */
        public static JsonElement toJsonTree(Component component) {
            JsonObject json = new JsonObject();
            Style style = component.getStyle();
            if (style.getColor() != null) {
                json.addProperty("color", style.getColorName() != null ? style.getColorName()
                        : String.format("#%06X", style.getColor()));
            }
            if (style.rawBold() != null) json.addProperty("bold", style.rawBold());
            if (style.rawItalic() != null) json.addProperty("italic", style.rawItalic());
            if (style.rawUnderlined() != null) json.addProperty("underlined", style.rawUnderlined());
            if (style.rawStrikethrough() != null) json.addProperty("strikethrough", style.rawStrikethrough());
            if (style.rawObfuscated() != null) json.addProperty("obfuscated", style.rawObfuscated());
            if (style.rawFont() != null) json.addProperty("font", style.rawFont().toString());
            if (component.getContents() instanceof ComponentContents.Translatable translatable) {
                json.addProperty("translate", translatable.key());
                if (translatable.args().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : translatable.args()) {
                        with.add(arg instanceof Component argument ? toJsonTree(argument)
                                : new JsonPrimitive(String.valueOf(arg)));
                    }
                    json.add("with", with);
                }
            } else if (component.getContents() instanceof ComponentContents.Literal literal) {
                json.addProperty("text", literal.text());
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(toJsonTree(sibling));
                json.add("extra", extra);
            }
            return json;
        }
    }
}
