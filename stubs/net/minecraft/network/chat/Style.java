// Stand-in for the Minecraft/Forge host (stubs/): immutable text style (colour, flags, font); kept as data, not drawn.
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/**
 * This style holds only colour, five flags and font, whereas Minecraft's also carries click and
 * hover events and an insertion string. It keeps its colour as an Integer plus a colour name
 * instead of a TextColor.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);
    public static final ResourceLocation DEFAULT_FONT = new ResourceLocation("minecraft", "default");

    @Nullable private final Integer color;
    /** Name of a ChatFormatting colour when the colour came from one (for JSON), else null. */
    @Nullable private final String colorName;
    @Nullable private final Boolean bold;
    @Nullable private final Boolean italic;
    @Nullable private final Boolean underlined;
    @Nullable private final Boolean strikethrough;
    @Nullable private final Boolean obfuscated;
    @Nullable private final ResourceLocation font;

    private Style(@Nullable Integer color, @Nullable String colorName, @Nullable Boolean bold, @Nullable Boolean italic,
                  @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated,
                  @Nullable ResourceLocation font) {
        this.color = color;
        this.colorName = colorName;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.font = font;
    }

    /** RGB colour, or null when unset (inherits). */
    @Nullable
    public Integer getColor() {
        return color;
    }

    @Nullable
    public String getColorName() {
        return colorName;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public boolean isItalic() {
        return italic == Boolean.TRUE;
    }

    public boolean isUnderlined() {
        return underlined == Boolean.TRUE;
    }

    public boolean isStrikethrough() {
        return strikethrough == Boolean.TRUE;
    }

    public boolean isObfuscated() {
        return obfuscated == Boolean.TRUE;
    }

    public ResourceLocation getFont() {
        return font != null ? font : DEFAULT_FONT;
    }

    /**
     * Equality with EMPTY counts here, so any style with every field unset is empty, whereas
     * Minecraft's isEmpty checks identity with EMPTY.
     */
    public boolean isEmpty() {
        return this.equals(EMPTY);
    }

    /** withColor(rgb). */
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, null, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withColor(@Nullable ChatFormatting formatting) {
        if (formatting == null || !formatting.isColor()) {
            return new Style(null, null, bold, italic, underlined, strikethrough, obfuscated, font);
        }
        return new Style(formatting.getColor(), formatting.getName(), bold, italic, underlined, strikethrough, obfuscated, font);
    }

    /** withBold. */
    public Style m_131136_(@Nullable Boolean value) {
        return new Style(color, colorName, value, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withItalic(@Nullable Boolean value) {
        return new Style(color, colorName, bold, value, underlined, strikethrough, obfuscated, font);
    }

    /** withUnderlined. */
    public Style m_131162_(@Nullable Boolean value) {
        return new Style(color, colorName, bold, italic, value, strikethrough, obfuscated, font);
    }

    public Style withStrikethrough(@Nullable Boolean value) {
        return new Style(color, colorName, bold, italic, underlined, value, obfuscated, font);
    }

    public Style withObfuscated(@Nullable Boolean value) {
        return new Style(color, colorName, bold, italic, underlined, strikethrough, value, font);
    }

    /** withFont. */
    public Style m_131150_(@Nullable ResourceLocation value) {
        return new Style(color, colorName, bold, italic, underlined, strikethrough, obfuscated, value);
    }

    /** Applies a ChatFormatting code: colours set the colour, formats set their flag, RESET clears. */
    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> m_131136_(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> m_131162_(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(formatting);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return style;
    }

    /** This style with every unset field taken from parent (children inherit). */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        boolean ownColor = color != null;
        return new Style(ownColor ? color : parent.color, ownColor ? colorName : parent.colorName,
                bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, font != null ? font : parent.font);
    }

    // raw nullable flags, for serialisation
    @Nullable Boolean rawBold() { return bold; }
    @Nullable Boolean rawItalic() { return italic; }
    @Nullable Boolean rawUnderlined() { return underlined; }
    @Nullable Boolean rawStrikethrough() { return strikethrough; }
    @Nullable Boolean rawObfuscated() { return obfuscated; }
    @Nullable ResourceLocation rawFont() { return font; }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Style style && Objects.equals(color, style.color)
                && Objects.equals(bold, style.bold) && Objects.equals(italic, style.italic)
                && Objects.equals(underlined, style.underlined) && Objects.equals(strikethrough, style.strikethrough)
                && Objects.equals(obfuscated, style.obfuscated) && Objects.equals(font, style.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", bold=" + bold
                + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
                + ", obfuscated=" + obfuscated + ", font=" + font + "}";
    }
}
