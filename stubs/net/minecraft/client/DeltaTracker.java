// Stand-in for Minecraft's DeltaTracker: only what More Aero Links calls.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    final class Timer implements DeltaTracker {
        private float partialTick;

        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
    }
}
