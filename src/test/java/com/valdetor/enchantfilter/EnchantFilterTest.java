package com.valdetor.enchantfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetor.enchantfilter.config.EFConfig;
import com.valdetor.enchantfilter.loot.StripBannedEnchantsModifier;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Console;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the stand-in game's console, as the loader joins the mod to it. */
class EnchantFilterTest {
    /**
     * JUnit gives each test a new empty directory, so every test starts without a config file.
     */
    @TempDir
    Path gameDir;

    /** Writes the config file; keys left out are corrected to their defaults on load. */
    private void config(String toml) throws Exception {
        // The path the loader writes on first start; the second test reads it back from here.
        Path file = gameDir.resolve("config/enchant_filter-common.toml");
        Files.createDirectories(file.getParent());
        // Replaces the whole file, so a later call must repeat each key it still needs, as the
        // table test does with sharpness.
        Files.writeString(file, "[general]\n" + toml + "\n");
    }

    private Console start() throws Exception {
        return new Console(new ModLoader(gameDir));
    }

    @Test
    void startLoadsTheModAndAnswersACommand() throws Exception {
        ModLoader loader = new ModLoader(gameDir);
        // assertSame: the registered codec must be this very instance, not an equal one.
        assertSame(StripBannedEnchantsModifier.CODEC, ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS
                .getValue(new ResourceLocation("enchant_filter:strip_banned_enchants")));
        assertTrue(loader.configs.stream().anyMatch(config -> config.getSpec() == EFConfig.SPEC));
        assertEquals("error: unknown command fly", new Console(loader).run("fly away"));
    }

    @Test
    void configIsWrittenOnFirstStartAndReloadedWhenEdited() throws Exception {
        Console console = start();
        // The file exists straight after start because loading filled in the defaults and their
        // comments.
        String written = Files.readString(gameDir.resolve("config/enchant_filter-common.toml"));
        for (String key : new String[] {"#List of banned", "bannedEnchantments", "debugLogging", "useMixinFilter", "fallbackLowerLevels"}) {
            assertTrue(written.contains(key), key);
        }
        assertEquals("no offer", console.run("trade librarian 1 enchanted_book{mending=1}"));

        // An entry that is no valid id bans nothing; the valid one still applies, without a restart.
        config("bannedEnchantments = [\"Minecraft:Mending!\", \"minecraft:unbreaking\"]");
        assertEquals("offer minecraft:enchanted_book{minecraft:mending=1}", console.run("trade librarian 1 enchanted_book{mending=1}"));
        assertEquals("no offer", console.run("trade librarian 1 enchanted_book{unbreaking=1}"));
    }

    @Test
    void tableNeverOffersABannedEnchantment() throws Exception {
        config("bannedEnchantments = [\"minecraft:sharpness\"]");
        Console console = start();
        // The filter removes sharpness from the game's offers; the answer with the filter turned
        // off shows it.
        assertEquals("offers minecraft:smite=1 minecraft:unbreaking=1", console.run("table 10 diamond_sword"));
        // Power 4 offers only sharpness; the retry at power 5 finds smite and unbreaking.
        assertEquals("offers minecraft:smite=1 minecraft:unbreaking=1", console.run("table 4 diamond_sword"));
        // Powers 1 to 4 offer only sharpness: no retry finds another.
        assertEquals("offers none", console.run("table 1 diamond_sword"));

        config("bannedEnchantments = [\"minecraft:sharpness\"]\nuseMixinFilter = false");
        assertEquals("offers minecraft:sharpness=1 minecraft:smite=1 minecraft:unbreaking=1", console.run("table 10 diamond_sword"));
    }

    @Test
    void anvilLeavesBannedEnchantmentsOffAndMergesTheRest() throws Exception {
        Console console = start();
        // The book's only enchantment is banned, so the event is canceled.
        assertEquals("canceled", console.run("anvil diamond_sword enchanted_book{mending=1}"));
        // Mending on the sword and swift sneak on the book are dropped; sharpness stays and
        // unbreaking 2 joins it.
        assertEquals("output minecraft:diamond_sword{RepairCost=1,minecraft:sharpness=1,minecraft:unbreaking=2} cost 1 material 1",
                console.run("anvil diamond_sword{mending=1,sharpness=1} enchanted_book{swift_sneak=1,unbreaking=2}"));
        // Equal levels merge one higher: 2 and 2 give 3.
        assertEquals("output minecraft:diamond_sword{RepairCost=1,minecraft:sharpness=3} cost 2 material 1",
                console.run("anvil diamond_sword{sharpness=2} enchanted_book{sharpness=2}"));
        // Capped at sharpness's maximum: 7 becomes 5.
        assertEquals("output minecraft:diamond_sword{RepairCost=1,minecraft:sharpness=5} cost 1 material 1",
                console.run("anvil diamond_sword enchanted_book{sharpness=7}"));
        // Smite shares sharpness's damage group, so it is left off.
        assertEquals("output minecraft:diamond_sword{RepairCost=1,minecraft:sharpness=1} cost 2 material 1",
                console.run("anvil diamond_sword{sharpness=1} enchanted_book{smite=1}"));
        // A repair: damage falls from 1000 to 452, and the higher prior RepairCost, 3, becomes 7.
        assertEquals("output minecraft:diamond_sword{Damage=452,RepairCost=7,minecraft:sharpness=2} cost 6 material 0",
                console.run("anvil diamond_sword{Damage=1000,RepairCost=3,sharpness=1} diamond_sword{Damage=1200,RepairCost=1,sharpness=1}"));
        // Nothing is banned, so no output is set and the console answers vanilla.
        assertEquals("vanilla", console.run("anvil diamond_sword diamond_pickaxe{unbreaking=2}"));
    }

    @Test
    void tradesCarryingABannedEnchantmentGiveNoOffer() throws Exception {
        Console console = start();
        // One banned enchantment drops the whole trade; trades are not stripped the way loot is.
        assertEquals("no offer", console.run("trade librarian 1 enchanted_book{unbreaking=1,mending=1}"));
        assertEquals("no offer", console.run("trade weaponsmith 3 diamond_sword{mending=1}"));
        assertEquals("offer minecraft:enchanted_book{minecraft:unbreaking=3}", console.run("trade librarian 2 enchanted_book{unbreaking=3}"));
        assertEquals("offer minecraft:diamond_pickaxe{minecraft:efficiency=2}", console.run("trade toolsmith 5 diamond_pickaxe{efficiency=2}"));
    }

    @Test
    void lootLosesBannedEnchantments() throws Exception {
        // Books left with no allowed enchantment become plain books and keep their count of 3; an
        // empty enchanted book is untouched.
        assertEquals("loot minecraft:diamond_sword{minecraft:sharpness=2} minecraft:book*3 minecraft:enchanted_book{minecraft:unbreaking=3}"
                        + " minecraft:enchanted_book",
                start().run("loot diamond_sword{sharpness=2,mending=1} enchanted_book{mending=1,swift_sneak=2}*3"
                        + " enchanted_book{mending=1,unbreaking=3} enchanted_book"));
    }
}
