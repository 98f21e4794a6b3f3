// Stand-in for Forge's registry: ids to values and back, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public V register(String id, V value) {
        values.put(new ResourceLocation(id), value);
        keys.put(value, new ResourceLocation(id));
        return value;
    }

    public ResourceLocation getKey(V value) { return keys.get(value); }
    /**
     * An unknown id gives null here for every registry, whereas Forge's defaulted registries, such
     * as items, give their default entry, air.
     */
    public V getValue(ResourceLocation id) { return values.get(id); }
    public Collection<V> getValues() { return values.values(); }
}
