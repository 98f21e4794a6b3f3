// Stand-in for the game's Entity; the console has no villager to pass.
package net.minecraft.world.entity;

public abstract class Entity {}
