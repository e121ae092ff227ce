// Stand-in for the Minecraft/Forge host (stubs/): receives styled code points from a FormattedCharSequence.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Return false to stop the iteration. */
    boolean accept(int position, Style style, int codePoint);
}
