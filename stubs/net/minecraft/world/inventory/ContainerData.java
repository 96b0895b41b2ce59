// Stand-in for Minecraft's ContainerData: only what this mod calls.
package net.minecraft.world.inventory;

/** Numbers a menu keeps in sync with its screen. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
