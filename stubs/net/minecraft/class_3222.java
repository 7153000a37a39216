// Stand-in (stubs/) for Minecraft's ServerPlayerEntity. Like the CobbleDollars mod's mixin, it
// carries the player's CobbleDollars balance, which the server keeps in the player's saved file.
package net.minecraft;

import fr.harmex.cobbledollars.common.client.ICobbleDollarsData;

import java.util.UUID;

public class class_3222 extends class_1657 implements ICobbleDollarsData {
    private int cobbleDollars;

    public class_3222(UUID uuid, String name, class_3218 world, class_2338 pos) {
        super(uuid, name, world, pos);
    }

    public void method_43496(class_2561 message) {
        world.method_8503().print("[to " + method_5477().getString() + "] " + message.getString());
    }

    @Override
    public int getCobbleDollars() {
        return cobbleDollars;
    }

    @Override
    public void setCobbleDollars(int amount) {
        cobbleDollars = amount;
    }
}
