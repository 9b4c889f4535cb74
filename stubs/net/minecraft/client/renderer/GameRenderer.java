// Stand-in for Minecraft's GameRenderer: only what More Aero Links calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    // No frames are drawn: the camera is set at the local player's eyes whenever it is asked for
    public Camera getMainCamera() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) mainCamera.setup(minecraft.player);
        return mainCamera;
    }
}
