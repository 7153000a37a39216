package com.example.flan_rent;

import com.example.flan_rent.commands.AdminCommands;

/**
 * Server-side components set up at every server start.
 */
public class FlanRentServerInitializer {
    public static void init() {
        // Shops of an earlier server in the same JVM are dropped; this server loads its own.
        AdminCommands.rentalShops.clear();
        CurrencyModCompat.resetDetection();
        CurrencyModCompat.detectCurrencyMod();
    }
}
