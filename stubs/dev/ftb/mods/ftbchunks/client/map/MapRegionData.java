// Stand-in for FTB Chunks' MapRegionData: only what More Aero Links calls.
package dev.ftb.mods.ftbchunks.client.map;

import java.util.Arrays;

// Heights of the 512x512 columns of a region, index (z & 511) * 512 + (x & 511); Short.MIN_VALUE = never seen.
public class MapRegionData {
    public final short[] height = new short[512 * 512];

    public MapRegionData() { Arrays.fill(height, Short.MIN_VALUE); }
}
