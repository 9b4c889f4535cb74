/*
 * Plays the particle effect for one warp arrival decoded from NBT. Each tick call returns true
 * once the effect is over.
 */
package com.welrelia.more_aero_links.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class WarpArrival {
    /**
     * received is wall-clock milliseconds, and start stays -1 until the effect begins.
     */
    final UUID id; final WarpConvoy convoy; final boolean aboard; final long received=System.nanoTime()/1_000_000; long start=-1;

    WarpArrival(CompoundTag tag) { id=tag.getUUID("Id"); convoy=new WarpConvoy(tag); aboard=tag.getBoolean("Onboard"); }

    boolean tick(long now,int frame) {
        if(start<0) {
            // wait for the local player's tunnel to end, but give up after a minute
            if(aboard&&id.equals(WarpClient.tunnelId)&&WarpClient.tunnelActive()) return now-received>60_000;
            start=now;
        }
        // The effect lasts 4000 ms and spawns particles on even frames only. At t .5, fade is .25,
        // so 54 * .25 rounds up to 14 particles.
        double t=(now-start)/4000.; if(t>=1) return true; if(frame%2!=0) return false;
        float fade=(float)((1-t)*(1-t)); AABB box=convoy.bounds(1); Vec3 c=box.getCenter();
        int count=(int)Math.ceil((Minecraft.getInstance().options.particles().get()==ParticleStatus.MINIMAL?14:54)*fade);
        for(int k=0;k<count;k++){
            double a=k*2.399963+t*2.5,rx=box.getXsize()*.55+1.5,rz=box.getZsize()*.55+1.5,y=box.minY+.3+(box.getYsize()+1.5)*((k*.381966+t*.35)%1);
            WarpClient.spawn(c.x+Math.cos(a)*rx,y,c.z+Math.sin(a)*rz,Math.cos(a)*.015,.02,Math.sin(a)*.015,12+(int)(fade*18),.045f+fade*.04f,false,a,0);
        }
        return false;
    }
}
