// Stand-in (stubs/) for Minecraft's ServerCommandSource: a player or the console.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean method_9259(int level) {
        return player == null || server.getPermissionLevel(player) >= level;
    }

    /**
     * broadcastToOps is ignored here; in Minecraft a true value also relays the message to the
     * other operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get().getString());
    }

    public void method_9213(class_2561 error) {
        send("Error: " + error.getString());
    }

    private void send(String text) {
        if (player != null) {
            player.method_43496(class_2561.method_43470(text));
        } else {
            server.print(text);
        }
    }

    public class_3218 method_9225() {
        return player != null ? player.world : server.method_30002();
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
