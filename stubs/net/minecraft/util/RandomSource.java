// Stand-in for the game's RandomSource; the console's trades use none.
package net.minecraft.util;

public interface RandomSource {}
