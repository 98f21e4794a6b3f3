// Stand-in for Forge's ModLoadingContext: the configs the mod being loaded registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    protected static ModLoadingContext current;
    public final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() { return current; }

    /**
     * The type is ignored here, while Forge files the config under it.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(spec, fileName));
    }
}
