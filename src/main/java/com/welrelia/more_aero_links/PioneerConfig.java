/*
 * Builds a config spec with three bounded values in a pioneerLaser section: damage per powder
 * pulse, damage per heavy-beam hit, and laser range. Damage accepts 0 to 100000 with defaults of
 * 12 and 30, and range accepts 8 to 256 with a default of 128. Each value carries a translation
 * key. The static block assigns every field once, and pop comes before build so the section is
 * closed.
 */
package com.welrelia.more_aero_links;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class PioneerConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue POWDER_DAMAGE;
    public static final ModConfigSpec.DoubleValue BEAM_DAMAGE;
    public static final ModConfigSpec.IntValue RANGE;
    static {
        var builder = new ModConfigSpec.Builder();
        builder.push("pioneerLaser");
        POWDER_DAMAGE = builder
                .comment("Damage per redstone-dust pulse. Each shot consumes one dust and completes a six-tick pulse. Held redstone repeats shots.")
                .translation("config.more_aero_links.powderDamage").defineInRange("powderDamage", 12d, 0d, 100000d);
        BEAM_DAMAGE = builder.comment("Damage per heavy-beam hit, every 5 ticks. One block buys a 20-tick beam after 20-tick charge.")
                .translation("config.more_aero_links.beamDamage").defineInRange("beamDamage", 30d, 0d, 100000d);
        RANGE = builder.comment("Maximum laser range; the ray stops at solid blocks and unloaded terrain.")
                .translation("config.more_aero_links.laserRange").defineInRange("range", 128, 8, 256);
        builder.pop(); SPEC = builder.build();
    }
    private PioneerConfig() {}
}
