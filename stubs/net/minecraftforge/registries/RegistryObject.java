// Stand-in for Forge's RegistryObject: the mod only holds it.
package net.minecraftforge.registries;

public final class RegistryObject<T> {}
