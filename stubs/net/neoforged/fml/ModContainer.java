// Stand-in for NeoForge's ModContainer: only what More Aero Links calls.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        ModList.get().mods.put(modId, this);
    }

    public String getModId() { return modId; }


    /**
     * Only stores the config, unlike NeoForge, which also registers it for loading.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, new ModConfig(type, spec, modId)); }

}
