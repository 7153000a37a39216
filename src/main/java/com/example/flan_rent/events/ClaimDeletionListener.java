/*
 * On every twentieth server tick, passes to AdminCommands.deleteShop each shop whose world
 * resolves but that has no claim at the shop's position.
 */
package com.example.flan_rent.events;

import com.example.flan_rent.commands.AdminCommands;
import com.example.flan_rent.data.RentalShopData;
import com.example.flan_rent.util.ClaimHelper;

import java.util.ArrayList;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes a shop whose claim no longer exists, checked once a second.
 */
public class ClaimDeletionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");
    private static int ticks = 0;

    public static void onServerTick(MinecraftServer server) {
        if (++ticks % 20 != 0) {
            return;
        }
        // Iterates over a copy because deleteShop removes entries from rentalShops, which would
        // break iteration over the live map.
        for (RentalShopData shop : new ArrayList<>(AdminCommands.rentalShops.values())) {
            class_3218 level = shop.getLevel(server);
            // A null level, from a stored dimension that does not resolve, skips the shop so it is
            // not deleted.
            if (level != null && ClaimHelper.getClaimOrSubclaim(level, shop.getPosition()) == null) {
                LOGGER.info("Flan Rent: The claim of rental shop '{}' is gone; deleting the shop", shop.name);
                AdminCommands.deleteShop(server, shop);
            }
        }
    }
}
