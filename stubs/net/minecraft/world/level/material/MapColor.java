// Stand-in for Minecraft's MapColor: only what More Aero Links calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0), STONE = new MapColor(11, 0x707070), WOOD = new MapColor(13, 0x8F7748),
        METAL = new MapColor(6, 0xA7A7A7), COLOR_LIGHT_BLUE = new MapColor(17, 0x6699D8), COLOR_GREEN = new MapColor(27, 0x667F33),
        COLOR_PURPLE = new MapColor(24, 0x7F3FB2), COLOR_BLACK = new MapColor(29, 0x191919);
    public final int id, col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
