// Stand-in for Minecraft's GuiGraphics: only what More Aero Links calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Draws nothing: fill, blit, outline, scissor, item and tooltip calls have empty bodies, and the
 * string calls only return the end x, whereas Minecraft renders all of them.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void enableScissor(int minX, int minY, int maxX, int maxY) {}
    public void disableScissor() {}
    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return text == null ? 0 : x + font.width(text) + (dropShadow ? 1 : 0); }
    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void blit(ResourceLocation atlas, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {}
}
