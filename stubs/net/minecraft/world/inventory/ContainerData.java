// Stand-in for Minecraft's ContainerData: only what More Aero Links calls.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);
    void set(int index, int value);
    int getCount();
}
