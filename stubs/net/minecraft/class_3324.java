// Stand-in (stubs/) for Minecraft's PlayerManager: the online players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Finds players by UUID, or by name ignoring case; else null.
 */
public class class_3324 {
    public final List<class_3222> players = new ArrayList<>();

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14566(String name) {
        return players.stream().filter(player -> player.method_5477().getString().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }
}
