package com.example.flan_rent.events;

import com.example.flan_rent.CurrencyModCompat;
import com.example.flan_rent.commands.AdminCommands;
import com.example.flan_rent.data.RentalShopData;

import java.util.ArrayList;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Charges each rented shop its daily rent for every full 24 hours of real time since the rent was
 * last paid up, days while the server was down included. A failed charge counts one missed rent;
 * the next paid one clears the count.
 */
public class RentCollectionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** The shops load at tick 200; rent is collected then and once a minute after. */
    private static final int FIRST_COLLECTION_TICK = 200;
    private static final int COLLECTION_INTERVAL_TICKS = 1200;
    private static int ticksAfterServerStart = 0;

    public static void onServerStarted(MinecraftServer server) {
        ticksAfterServerStart = 0;
    }

    public static void onServerTick(MinecraftServer server) {
        ticksAfterServerStart++;
        if (ticksAfterServerStart >= FIRST_COLLECTION_TICK
                && (ticksAfterServerStart - FIRST_COLLECTION_TICK) % COLLECTION_INTERVAL_TICKS == 0) {
            collectRent(server, System.currentTimeMillis());
        }
    }

    static void collectRent(MinecraftServer server, long now) {
        for (RentalShopData shop : new ArrayList<>(AdminCommands.rentalShops.values())) {
            if (shop.renterUUID == null) {
                continue;
            }
            boolean changed = false;
            // Rent for the day after lastRentPayment and each missed day is due in turn.
            while (now >= shop.lastRentPayment + (shop.missedRents + 1L) * DAY_MILLIS) {
                String error = CurrencyModCompat.transfer(server, shop.getRenterAccount(), shop.getPayeeAccount(), shop.rentCost);
                if (error == null) {
                    shop.lastRentPayment += (shop.missedRents + 1L) * DAY_MILLIS;
                    shop.missedRents = 0;
                } else {
                    shop.missedRents++;
                    LOGGER.info("Flan Rent: Rent for '{}' could not be collected from {}: {}", shop.name, shop.renterName, error);
                }
                changed = true;
            }
            if (changed) {
                AdminCommands.shopChanged(shop.getLevel(server), shop);
            }
        }
    }
}
