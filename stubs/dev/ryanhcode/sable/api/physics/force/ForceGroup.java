// Stand-in for Sable's ForceGroup: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.network.chat.Component;

public record ForceGroup(Component name, Component description, int color, boolean shownByDefault) {
}
