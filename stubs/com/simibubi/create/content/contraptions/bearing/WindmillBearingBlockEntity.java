// Stand-in for Create's WindmillBearingBlockEntity: only what More Aero Links calls.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;
import com.simibubi.create.foundation.gui.AllIcons;
import java.util.Locale;

public class WindmillBearingBlockEntity {
    public enum RotationDirection implements INamedIconOptions {
        CLOCKWISE(AllIcons.I_REFRESH), COUNTER_CLOCKWISE(AllIcons.I_ROTATE_CCW);

        private final AllIcons icon;

        RotationDirection(AllIcons icon) { this.icon = icon; }

        @Override
        public AllIcons getIcon() { return icon; }

        @Override
        public String getTranslationKey() { return "generic." + name().toLowerCase(Locale.ROOT); }
    }
}
