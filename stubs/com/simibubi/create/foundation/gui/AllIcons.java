// Stand-in for Create's AllIcons: only what More Aero Links calls.
package com.simibubi.create.foundation.gui;

public class AllIcons {
    public static final AllIcons I_CONFIRM = new AllIcons(0, 1), I_REFRESH = new AllIcons(4, 1),
            I_ROTATE_CCW = new AllIcons(5, 1), I_ROTATE_PLACE = new AllIcons(0, 3), I_ROTATE_NEVER_PLACE = new AllIcons(2, 3);
    public final int iconX, iconY;

    public AllIcons(int x, int y) {
        iconX = x * 16;
        iconY = y * 16;
    }
}
