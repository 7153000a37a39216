// Stand-in (stubs/) for Minecraft's Entity: uuid, name, position and world.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final String name;
    /**
     * Unlike Minecraft's Entity, the position and world are public fields here.
     */
    public class_2338 pos;
    public class_3218 world;

    protected class_1297(UUID uuid, String name, class_3218 world, class_2338 pos) {
        this.uuid = uuid;
        this.name = name;
        this.world = world;
        this.pos = pos;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_2338 method_24515() {
        return pos;
    }

    public class_1937 method_37908() {
        return world;
    }
}
