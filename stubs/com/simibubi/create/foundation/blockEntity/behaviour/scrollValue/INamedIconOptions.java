// Stand-in for Create's INamedIconOptions: only what More Aero Links calls.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.gui.AllIcons;

public interface INamedIconOptions {
    AllIcons getIcon();

    String getTranslationKey();
}
