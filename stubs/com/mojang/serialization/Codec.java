// Stand-in for DataFixerUpper's Codec: decodes a value from a JSON object of the mod's data.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Supplier;

public interface Codec<A> {
    A decode(JsonObject json);

    /** A codec that reads no fields and makes a new instance each time. */
    static <A> Codec<A> unit(Supplier<A> factory) {
        return json -> factory.get();
    }
}
