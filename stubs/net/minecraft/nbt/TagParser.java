// Stand-in for the Minecraft/Forge host (stubs/): reads SNBT text (as in `give <player> <item>{...}`) into a compound.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Plain: parses one compound such as {Units:2004,Name:"Alice",Id:[I;1,2,3,4],Flag:1b,List:[{a:1}]}. */
    public static CompoundTag parseTag(String text) {
        // Errors come as IllegalArgumentException, where the game's parseTag throws the checked
        // CommandSyntaxException.
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.compound();
        parser.skipSpace();
        if (parser.pos != text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (!peekAfterSpace('}')) {
            do {
                String key = string();
                expect(':');
                tag.m_128365_(key, value());
            } while (accept(','));
        }
        expect('}');
        return tag;
    }

    private Tag value() {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == '{') return compound();
        if (pos < text.length() && text.charAt(pos) == '[') return listOrArray();
        boolean quoted = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
        String word = string();
        return quoted ? StringTag.m_129297_(word) : scalar(word);
    }

    /** An unquoted word: a number with an optional b/L suffix, true/false, else a string. */
    private static Tag scalar(String word) {
        // Unlike the game, short (s), float (f), double (d) and decimal values such as 1.5 come
        // back as strings, and only lower-case true and false become bytes.
        try {
            if (word.matches("[-+]?\\d+[bB]")) return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            if (word.matches("[-+]?\\d+[lL]")) return LongTag.valueOf(Long.parseLong(word.substring(0, word.length() - 1)));
            if (word.matches("[-+]?\\d+")) return IntTag.valueOf(Integer.parseInt(word));
        } catch (NumberFormatException e) {
            return StringTag.m_129297_(word);
        }
        if (word.equals("true") || word.equals("false")) return ByteTag.valueOf(word.equals("true"));
        return StringTag.m_129297_(word);
    }

    private Tag listOrArray() {
        expect('[');
        // Only [I; and [B; arrays are known here, so [L; fails, and any numeric element is
        // converted where the game rejects an element of the wrong type.
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "IB".indexOf(text.charAt(pos)) >= 0) {
            char kind = text.charAt(pos);
            pos += 2;
            List<Long> numbers = new ArrayList<>();
            if (!peekAfterSpace(']')) {
                do {
                    Tag element = value();
                    if (!(element instanceof NumericTag number)) throw error("Expected a number in the array");
                    numbers.add(number.getAsLong());
                } while (accept(','));
            }
            expect(']');
            if (kind == 'I') return new IntArrayTag(numbers.stream().mapToInt(Long::intValue).toArray());
            byte[] bytes = new byte[numbers.size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = numbers.get(i).byteValue();
            return new ByteArrayTag(bytes);
        }
        ListTag list = new ListTag();
        if (!peekAfterSpace(']')) {
            do {
                try {
                    list.add(value());
                } catch (UnsupportedOperationException e) {
                    throw error("Mixed element types in a list");
                }
            } while (accept(','));
        }
        expect(']');
        return list;
    }

    /** A quoted string (with \ escapes) or an unquoted word of [A-Za-z0-9_.+-]. */
    private String string() {
        skipSpace();
        if (pos >= text.length()) throw error("Expected a value");
        char quote = text.charAt(pos);
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            pos++;
            while (pos < text.length() && text.charAt(pos) != quote) {
                char c = text.charAt(pos++);
                // Any escaped character is taken as is, while the game allows only a backslash or
                // the quote after a backslash.
                if (c == '\\' && pos < text.length()) c = text.charAt(pos++);
                out.append(c);
            }
            expect(quote);
            return out.toString();
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) {
            out.append(text.charAt(pos++));
        }
        if (out.length() == 0) throw error("Expected a value");
        return out.toString();
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean peekAfterSpace(char c) {
        skipSpace();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private boolean accept(char c) {
        if (!peekAfterSpace(c)) return false;
        pos++;
        return true;
    }

    private void expect(char c) {
        if (!accept(c)) throw error("Expected '" + c + "'");
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }
}
