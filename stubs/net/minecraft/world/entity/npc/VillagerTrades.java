// Stand-in for the game's VillagerTrades: a listing makes a villager's offer.
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    public interface ItemListing {
        /** getOffer: null for no offer. */
        MerchantOffer m_213663_(Entity entity, RandomSource random);
    }
}
