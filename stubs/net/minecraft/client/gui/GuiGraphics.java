// Stand-in for the Minecraft/Forge host (stubs/): renders nothing; records every draw call of a frame
// (texts with position and colour, fills, outlines, blits, items, tooltips) so a program can print them.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    /**
     * A text as it lands on screen: position after the pose transform, the transform's x scale, and
     * whether it lies wholly outside the scissor area active when drawn.
     */
    public record DrawnText(String text, int x, int y, int color, boolean shadow, float scale, boolean clipped) {
    }

    /** A filled rectangle, corners in screen coordinates (x1,y1 inclusive, x2,y2 exclusive). */
    public record DrawnFill(int x1, int y1, int x2, int y2, int color) {
    }

    public record DrawnOutline(int x, int y, int width, int height, int color) {
    }

    public record DrawnBlit(ResourceLocation texture, int x, int y, int width, int height) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    public record DrawnTooltip(List<String> lines, int x, int y) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private PoseStack pose = new PoseStack();
    // Each entry is {x1, y1, x2, y2}, already intersected with the one below it.
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnFill> fills = new ArrayList<>();
    private final List<DrawnOutline> outlines = new ArrayList<>();
    private final List<DrawnBlit> blits = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<DrawnTooltip> tooltips = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** Plain: forgets everything recorded and resets the pose and scissor stacks, for a new frame. */
    public void clear() {
        pose = new PoseStack();
        scissors.clear();
        texts.clear();
        fills.clear();
        outlines.clear();
        blits.clear();
        items.clear();
        tooltips.clear();
    }

    // ---- plain accessors for the program ----

    public List<DrawnText> texts() {
        return Collections.unmodifiableList(texts);
    }

    public List<DrawnFill> fills() {
        return Collections.unmodifiableList(fills);
    }

    public List<DrawnOutline> outlines() {
        return Collections.unmodifiableList(outlines);
    }

    public List<DrawnBlit> blits() {
        return Collections.unmodifiableList(blits);
    }

    public List<DrawnItem> items() {
        return Collections.unmodifiableList(items);
    }

    public List<DrawnTooltip> tooltips() {
        return Collections.unmodifiableList(tooltips);
    }

    // ---- host API ----

    /** guiWidth */
    public int m_280182_() {
        return guiWidth;
    }

    /** guiHeight */
    public int m_280206_() {
        return guiHeight;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Fills, outlines, blits and items are recorded whatever scissor area is active. The game
        // would clip them to it, so only texts carry a clipped flag.
        int[] a = at(x1, y1);
        int[] b = at(x2, y2);
        fills.add(new DrawnFill(Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                Math.max(a[0], b[0]), Math.max(a[1], b[1]), color));
    }

    /** fill with an explicit render type (drawn like any fill) */
    public void m_285944_(RenderType type, int x1, int y1, int x2, int y2, int color) {
        m_280509_(x1, y1, x2, y2, color);
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
        int[] a = at(x, y);
        float scale = scale();
        outlines.add(new DrawnOutline(a[0], a[1], Math.round(width * scale), Math.round(height * scale), color));
    }

    /** blit: a texture region scaled into width x height */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // The texture region (u, v, uWidth, vHeight) and the texture size are ignored. Only the
        // target rectangle is recorded.
        blit(texture, x, y, width, height);
    }

    /** Plain: records a texture drawn at x, y with the given size (used by PlayerFaceRenderer too). */
    public void blit(ResourceLocation texture, int x, int y, int width, int height) {
        int[] a = at(x, y);
        float scale = scale();
        blits.add(new DrawnBlit(texture, a[0], a[1], Math.round(width * scale), Math.round(height * scale)));
    }

    /** drawString(String) */
    public int m_280056_(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        return text(font, text, x, y, color, shadow);
    }

    /** drawString(Component) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, color, shadow);
    }

    /** drawString(FormattedCharSequence) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, Font.plainText(text), x, y, color, shadow);
    }

    /** drawCenteredString(String), shadowed */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(Component), shadowed */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String plain = text.getString();
        text(font, plain, centerX - font.m_92895_(plain) / 2, y, color, true);
    }

    /** drawWordWrap: the text split to width, one line per line height */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            m_280649_(font, line, x, y, color, false);
            y += font.f_43364_;
        }
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        int[] a = at(x, y);
        items.add(new DrawnItem(stack, a[0], a[1]));
    }

    /** renderItemDecorations: the stack count in the slot's lower right corner when not 1 */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        // Only the count is recorded. The game also draws the durability bar and the cooldown
        // overlay here.
        if (stack == null || stack.m_41619_() || stack.m_41613_() == 1) {
            return;
        }
        String count = String.valueOf(stack.m_41613_());
        text(font, count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFFFF, true);
    }

    /** renderTooltip(Component) at the mouse */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        recordTooltip(List.of(text.getString()), mouseX, mouseY);
    }

    /** renderTooltip(ItemStack) at the mouse: the stack's tooltip lines (as Screen.getTooltipFromItem) */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.m_91087_();
        List<String> lines = new ArrayList<>();
        // The flag is always NORMAL. The game picks the advanced flag when advanced tooltips are
        // switched on in the options.
        for (Component line : stack.m_41651_(minecraft == null ? null : minecraft.f_91074_, TooltipFlag.NORMAL)) {
            lines.add(line.getString());
        }
        recordTooltip(lines, mouseX, mouseY);
    }

    /** Plain: records a tooltip of the given lines for the mouse position (widgets' hover tooltips). */
    public void recordTooltip(List<String> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        // The offset is recorded as is. The game's tooltip positioner would also flip or clamp the
        // box to keep it on screen.
        int[] a = at(mouseX + 12, mouseY - 12);
        tooltips.add(new DrawnTooltip(List.copyOf(lines), a[0], a[1]));
    }

    /** enableScissor: raw screen coordinates; nested areas intersect */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] area = {x1, y1, x2, y2};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            area = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]),
                Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.addLast(area);
    }

    /** disableScissor */
    public void m_280618_() {
        // Popping an empty stack does nothing here. The game throws an IllegalStateException for a
        // scissor stack underflow.
        scissors.pollLast();
    }

    // ---- recording helpers ----

    private int text(Font font, String text, int x, int y, int color, boolean shadow) {
        int width = font.m_92895_(text);
        if (text.isEmpty()) {
            return x;
        }
        if ((color & 0xFC000000) == 0) {
            // Text colours given without alpha are drawn opaque.
            color |= 0xFF000000;
        }
        int[] a = at(x, y);
        float scale = scale();
        boolean clipped = false;
        int[] area = scissors.peekLast();
        if (area != null) {
            int right = a[0] + Math.round(width * scale);
            int bottom = a[1] + Math.round(font.f_43364_ * scale);
            // A text counts as clipped only when it lies wholly outside the area. Partly covered
            // text is recorded whole, not cut at the edge.
            clipped = right <= area[0] || a[0] >= area[2] || bottom <= area[1] || a[1] >= area[3];
        }
        texts.add(new DrawnText(text, a[0], a[1], color, shadow, scale, clipped));
        return x + width + (shadow ? 1 : 0);
    }

    private Matrix4f matrix() {
        return pose.m_85850_().m_252922_();
    }

    private int[] at(float x, float y) {
        Vector3f point = matrix().transformPosition(new Vector3f(x, y, 0.0F));
        return new int[] {Math.round(point.x), Math.round(point.y)};
    }

    private float scale() {
        return matrix().getScale(new Vector3f()).x;
    }
}
