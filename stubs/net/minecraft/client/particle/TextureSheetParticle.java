// Stand-in for Minecraft's TextureSheetParticle: only what More Aero Links calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) { super(level, x, y, z, xd, yd, zd); }
    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }
    public void setSpriteFromAge(SpriteSet sprites) { if (!removed) setSprite(sprites.get(age, lifetime)); }
    /**
     * Draws nothing in this stub, unlike Minecraft, which emits a camera-facing textured quad.
     */
    @Override public void render(VertexConsumer buffer, Camera camera, float partialTick) {}
}
