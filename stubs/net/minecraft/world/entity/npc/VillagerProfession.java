// Stand-in for the game's VillagerProfession: known by its key in ForgeRegistries.VILLAGER_PROFESSIONS.
package net.minecraft.world.entity.npc;

public class VillagerProfession {}
