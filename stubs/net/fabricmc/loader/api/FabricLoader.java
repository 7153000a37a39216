// Stand-in (stubs/) for Fabric Loader: answers from the mods and the folder the stand-in server
// was started with.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Set<String> mods = Set.of();
    private Path configDir = Path.of("config");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void launch(Set<String> mods, Path configDir) {
        this.mods = mods;
        this.configDir = configDir;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public Path getConfigDir() {
        return configDir;
    }
}
