/*
 * A full-bright translucent mote that either drifts on a fixed velocity or, in tunnel mode, is
 * pinned in front of the camera on a ring and moves toward it. Its colour is chosen at random, and
 * its alpha rises and falls over its life.
 */
package com.welrelia.more_aero_links.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class WarpMoteParticle extends TextureSheetParticle {
    /**
     * Must be set before any mote is built, as the constructor reads sprite 0 from it.
     */
    public static SpriteSet sprites;
    private final boolean tunnel; private final double angle, ringRadius;
    public WarpMoteParticle(ClientLevel level,double x,double y,double z,double xd,double yd,double zd,int life,float size,boolean tunnel,double angle,double ringRadius){
        // The requested velocity is assigned after the superclass constructor so it replaces
        // whatever that set; zero gravity and friction 1 keep it constant.
        super(level,x,y,z,0,0,0); this.tunnel=tunnel; this.angle=angle; this.ringRadius=ringRadius; this.xd=xd; this.yd=yd; this.zd=zd; this.lifetime=life; this.quadSize=size; this.hasPhysics=false; this.gravity=0; this.friction=1;
        // Roughly 60% get the first colour, 25% the second and 15% the third.
        this.setSprite(sprites.get(0,1)); float r=random.nextFloat(); if(r<.6) setColor(.72f,.94f,.48f); else if(r<.85) setColor(.44f,.85f,.75f); else setColor(.89f,.83f,.57f);
    }
    /**
     * Tunnel motes vanish once System.nanoTime passes WarpClient.tunnelEnd. Alpha is
     * sin(π·age/lifetime): 0 at birth, 1 halfway, 0 at the end; age 10 of 40 gives about 0.71.
     */
    @Override public void tick(){super.tick();if(tunnel&&System.nanoTime()>WarpClient.tunnelEnd){remove();return;} alpha=(float)Math.sin(Math.PI*Math.min(1,(double)age/lifetime));}
    /**
     * Tunnel motes ignore their velocity: depth shrinks from 26.25 to 0.25 blocks over life along
     * the camera's forward axis (-z), and the ring offset is rotated into world space. Setting
     * both x and xo removes interpolation lag behind the camera.
     */
    @Override public void render(VertexConsumer buffer,Camera camera,float partial){if(tunnel){double depth=26*(1-(age+partial)/lifetime)+.25;Vector3f offset=new Vector3f((float)(Math.cos(angle)*ringRadius),(float)(Math.sin(angle)*ringRadius),(float)-depth).rotate(camera.rotation());Vec3 cam=camera.getPosition();x=xo=cam.x+offset.x;y=yo=cam.y+offset.y;z=zo=cam.z+offset.z;}super.render(buffer,camera,partial);}
    @Override public int getLightColor(float partial){return LightTexture.FULL_BRIGHT;}
    /**
     * Translucent sheet so the changing alpha shows.
     */
    @Override public ParticleRenderType getRenderType(){return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;}
}
