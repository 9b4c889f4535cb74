// Stand-in for Create's CreatePonderPlugin: only what More Aero Links calls.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;

public class CreatePonderPlugin implements PonderPlugin {
    @Override
    public String getModId() { return "create"; }
}
