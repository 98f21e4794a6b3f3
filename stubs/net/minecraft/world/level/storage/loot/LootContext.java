// Stand-in for the game's LootContext; the console's loot rolls know nothing of a world.
package net.minecraft.world.level.storage.loot;

public class LootContext {}
