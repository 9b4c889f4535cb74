// Stand-in for Sable's SubLevelLoadingTicketType: only what More Aero Links calls.
package dev.ryanhcode.sable.api.sublevel.ticket;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

public final class SubLevelLoadingTicketType<T> {
    private final ResourceLocation id;
    private final Codec<T> codec;

    private SubLevelLoadingTicketType(ResourceLocation id, Codec<T> codec) { this.id = id; this.codec = codec; }

    public static <T> SubLevelLoadingTicketType<T> create(ResourceLocation id, Codec<T> codec) { return new SubLevelLoadingTicketType<>(id, codec); }

    public ResourceLocation id() { return id; }

    public Codec<T> codec() { return codec; }

    @Override public String toString() { return id.toString(); }
}
