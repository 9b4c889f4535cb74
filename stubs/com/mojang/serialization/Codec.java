// Stand-in for Mojang DataFixerUpper's Codec: only what More Aero Links calls.
package com.mojang.serialization;

// Only the STRING codec is named (a Sable ticket type's key codec); nothing encodes through it here.
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {};
}
