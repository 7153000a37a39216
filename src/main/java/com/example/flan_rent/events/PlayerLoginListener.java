/*
 * Detects joins by comparing each tick's online players with the set kept from the previous tick,
 * and sends each newly seen renter one message per shop of theirs with missed rents.
 */
package com.example.flan_rent.events;

import com.example.flan_rent.commands.AdminCommands;
import com.example.flan_rent.data.RentalShopData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Tells a renter who joins while behind on payments which shops and how many rents were missed.
 */
public class PlayerLoginListener {
    private static final Set<UUID> onlinePlayers = new HashSet<>();

    public static void onServerStarted() {
        // Cleared at server start so players tracked on an earlier server in the same JVM count as
        // joining again.
        onlinePlayers.clear();
    }

    public static void onServerTick(MinecraftServer server) {
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            online.add(player.method_5667());
            // Players already online last tick are skipped, so the message comes once per join;
            // leaving and rejoining repeats it.
            if (onlinePlayers.contains(player.method_5667())) {
                continue;
            }
            for (RentalShopData shop : AdminCommands.rentalShops.values()) {
                if (player.method_5667().equals(shop.renterUUID) && shop.isBehindOnPayments()) {
                    player.method_43496(class_2561.method_43470("Your rental shop '" + shop.name + "' is behind on payments: "
                            + shop.getMissedRentCount() + " missed rent(s)"));
                }
            }
        }
        // The set is rebuilt from this tick's list, which drops players who have left.
        onlinePlayers.clear();
        onlinePlayers.addAll(online);
    }
}
