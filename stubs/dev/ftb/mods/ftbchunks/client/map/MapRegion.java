// Stand-in for FTB Chunks' MapRegion: only what More Aero Links calls.
package dev.ftb.mods.ftbchunks.client.map;

import dev.ftb.mods.ftblibrary.math.XZ;

public class MapRegion {
    private final XZ pos;
    private MapRegionData data;

    public MapRegion(XZ pos) { this.pos = pos; }

    // null until some chunk of the region has been seen
    public MapRegionData getData() { return data; }

    public MapRegionData getOrCreateData() {
        if (data == null) data = new MapRegionData();
        return data;
    }
}
