/*
 * Reads terrain heights from the FTB Chunks client map through reflection, so this code needs no
 * compile-time link to that mod. The constructor looks up the map manager, its lock, the current
 * dimension, and the region, data and height members; if the manager is absent or a lookup fails,
 * height returns UNKNOWN (Integer.MIN_VALUE). height divides block coordinates into 512 by 512
 * regions and reads each region's short height array at most once per frame. beginFrame must be
 * called each frame so new map data is picked up.
 */
package com.welrelia.more_aero_links.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;

public final class WarpHistoryMap {
    public static final int UNKNOWN=Integer.MIN_VALUE;
    private Object dimension,manager; private Method regionFor,dataFor; private Constructor<?> xz; private Field height; private Object lock;
    private long lastKey=Long.MIN_VALUE; private short[] lastHeights; private final Map<Long,short[]> frame=new HashMap<>();
    private boolean available,failed;
    public WarpHistoryMap() { try {
        Class<?> managerType=Class.forName("dev.ftb.mods.ftbchunks.client.map.MapManager");
        // An empty Optional ends construction early with available still false.
        @SuppressWarnings("unchecked") Optional<Object> found=(Optional)managerType.getMethod("getInstance").invoke(null); if (found.isEmpty()) return;
        manager=found.get(); lock=managerType.getField("lock").get(manager);
        // The dimension is fixed to the level loaded at construction time.
        dimension=managerType.getMethod("getDimension",ResourceKey.class).invoke(manager,Minecraft.getInstance().level.dimension());
        Class<?> xzType=Class.forName("dev.ftb.mods.ftblibrary.math.XZ"); xz=xzType.getConstructor(int.class,int.class);
        regionFor=dimension.getClass().getMethod("getRegion",xzType); dataFor=Class.forName("dev.ftb.mods.ftbchunks.client.map.MapRegion").getMethod("getData");
        height=Class.forName("dev.ftb.mods.ftbchunks.client.map.MapRegionData").getField("height"); available=true;
    } catch (ReflectiveOperationException ignore) { failed=true; } }
    public boolean available() { return available && !failed; }
    /**
     * Dropping the cached arrays forces the next height calls to read the map again.
     */
    public void beginFrame() { frame.clear(); lastKey=Long.MIN_VALUE; lastHeights=null; }
    public int height(int x,int z) {
        // floorDiv keeps negative coordinates in the right region: x = -1 is in region -1, at
        // local x 511.
        if (!available()) return Integer.MIN_VALUE; int rx=Math.floorDiv(x,512), rz=Math.floorDiv(z,512);
        // Region key packs the 512x512 region coordinates into one long.
        long key=((long)rx<<32)^(rz&0xffffffffL); if (key==lastKey) return lastHeights==null?Integer.MIN_VALUE:(lastHeights[((z&511)*512+(x&511))]<=-32767?Integer.MIN_VALUE:lastHeights[((z&511)*512+(x&511))]);
        // The region lookup runs while holding the manager's lock; a region without data is stored
        // as null so it is not looked up again this frame. Any reflective failure sets failed, and
        // from then on every call returns UNKNOWN at once.
        try { if (!frame.containsKey(key)) { Object mapRegion; synchronized(lock) { mapRegion=regionFor.invoke(dimension,xz.newInstance(rx,rz)); } Object data=dataFor.invoke(mapRegion); frame.put(key,data==null?null:(short[])height.get(data)); }
            // Arrays are row-major by z: x = 513, z = 2 falls in region (1,0) at index 2*512+1 =
            // 1025. Values at or below -32767 mean no height is known.
            short[] data=frame.get(key); lastKey=key; lastHeights=data; if (data==null) return Integer.MIN_VALUE; short value=data[((z&511)*512+(x&511))]; return value<=-32767?Integer.MIN_VALUE:value;
        } catch (ReflectiveOperationException error) { failed=true; LogUtils.getLogger().warn("FTB history map adapter unavailable",error); return Integer.MIN_VALUE; }
    }
}
