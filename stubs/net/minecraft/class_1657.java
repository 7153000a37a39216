// Stand-in (stubs/) for Minecraft's PlayerEntity.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1297 {
    protected class_1657(UUID uuid, String name, class_3218 world, class_2338 pos) {
        super(uuid, name, world, pos);
    }
}
