// Stand-in for Minecraft's Particle: only what More Aero Links calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F, bbHeight = 1.8F;
    protected int age, lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;
    protected float roll, oRoll;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.yd = yd + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.zd = zd + (Math.random() * 2.0 - 1.0) * 0.4F;
        double speed = (Math.random() + Math.random() + 1.0) * 0.15F;
        double length = Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd);
        this.xd = this.xd / length * speed * 0.4F;
        this.yd = this.yd / length * speed * 0.4F + 0.1F;
        this.zd = this.zd / length * speed * 0.4F;
    }

    /**
     * Lacks the game's extra horizontal damping of 0.7 while on the ground.
     */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /**
     * Unlike the game, hasPhysics is ignored: there is no block collision, so onGround is never
     * set and blocks never stop the motion.
     */
    public void move(double dx, double dy, double dz) {
        setBoundingBox(bb.move(dx, dy, dz));
        x += dx;
        y += dy;
        z += dz;
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    /**
     * Always 0 here; the game reads the level's packed light at the particle's position.
     */
    protected int getLightColor(float partialTick) { return 0; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2.0F;
        setBoundingBox(new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w));
    }

    protected void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
}
