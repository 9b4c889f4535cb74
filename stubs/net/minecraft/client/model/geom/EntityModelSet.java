// Stand-in for Minecraft's EntityModelSet: only what More Aero Links calls.
package net.minecraft.client.model.geom;

public class EntityModelSet {}
