/*
 * On every twentieth server tick, passes to AdminCommands.endRental each rental whose renter's
 * name is missing from the claim's Co-Owner group; the shop stays and becomes available.
 */
package com.example.flan_rent.events;

import com.example.flan_rent.commands.AdminCommands;
import com.example.flan_rent.data.RentalShopData;
import com.example.flan_rent.util.ClaimHelper;

import io.github.flemmli97.flan.claim.Claim;

import java.util.ArrayList;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ends the rental of a renter whom the claim's owner took out of the Co-Owner group, checked once
 * a second.
 */
public class CoOwnerRemovalListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");
    private static int ticks = 0;

    public static void onServerTick(MinecraftServer server) {
        if (++ticks % 20 != 0) {
            return;
        }
        for (RentalShopData shop : new ArrayList<>(AdminCommands.rentalShops.values())) {
            // Shops with no renterName are available and have no rental to end.
            if (shop.renterName == null) {
                continue;
            }
            Claim claim = ClaimHelper.getClaimOrSubclaim(shop.getLevel(server), shop.getPosition());
            // Membership is compared by name, not by UUID, using the renterName stored when the
            // shop was taken; a shop whose claim is gone is skipped here and left to
            // ClaimDeletionListener.
            if (claim != null && !claim.playersFromGroup(server, AdminCommands.CO_OWNER_GROUP).contains(shop.renterName)) {
                LOGGER.info("Flan Rent: {} is no longer a Co-Owner of '{}'; the rental ends", shop.renterName, shop.name);
                AdminCommands.endRental(server, shop);
            }
        }
    }
}
