// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);

    record Fixed(float partialTick) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
            return partialTick;
        }
    }
}
