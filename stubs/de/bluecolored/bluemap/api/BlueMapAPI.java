// Stand-in (stubs/) for the BlueMap API: one map for each world of the server, enable listeners,
// and the marker sets of each map. The stand-in server enables it after start.
package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public class BlueMapAPI {
    private static final List<Consumer<BlueMapAPI>> ENABLE_LISTENERS = new ArrayList<>();
    private static BlueMapAPI instance;
    private final Map<class_3218, BlueMapWorld> worlds = new LinkedHashMap<>();

    private BlueMapAPI(MinecraftServer server) {
        for (class_3218 level : server.method_3738()) {
            String id = level.method_27983().method_29177().toString();
            worlds.put(level, new BlueMapWorld(List.of(new BlueMapMap(id.substring(id.indexOf(':') + 1), id))));
        }
    }

    /** Called by the stand-in server: a new instance for the server, then the enable listeners. */
    public static synchronized void enable(MinecraftServer server) {
        instance = new BlueMapAPI(server);
        ENABLE_LISTENERS.forEach(listener -> listener.accept(instance));
    }

    /** Called by the stand-in server when it stops. */
    public static synchronized void disable() {
        instance = null;
    }

    public static synchronized void onEnable(Consumer<BlueMapAPI> listener) {
        ENABLE_LISTENERS.add(listener);
        if (instance != null) {
            listener.accept(instance);
        }
    }

    public static synchronized Optional<BlueMapAPI> getInstance() {
        return Optional.ofNullable(instance);
    }

    public Optional<BlueMapWorld> getWorld(Object world) {
        return Optional.ofNullable(worlds.get(world));
    }

    public Collection<BlueMapMap> getMaps() {
        return worlds.values().stream().flatMap(world -> world.getMaps().stream()).toList();
    }
}
