/*
 * Lets players rent, leave and inspect the shops held in AdminCommands.rentalShops. take decides
 * who pays, moves the purchase price to the shop's payee through CurrencyModCompat, and only after
 * a successful transfer records the renter, grants the Co-Owner group and calls shopChanged. leave
 * hands off to AdminCommands.endRental, while list and info only read shops. Unknown names and
 * failed checks all go through AdminCommands.fail and return 0.
 */
package com.example.flan_rent.commands;

import com.example.flan_rent.CurrencyModCompat;
import com.example.flan_rent.data.RentalShopData;
import com.example.flan_rent.util.ClaimHelper;
import com.example.flan_rent.util.LightmansCurrencyTeamBankHelper;
import com.example.flan_rent.util.LightmansCurrencyTeamBankHelper.BankAccount;
import com.example.flan_rent.util.RentalMarkerService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * /rent take, leave, list and info.
 */
public class PlayerCommands {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // take has an optional greedy bank argument naming an account to pay from; list and info
        // take no arguments, and info finds the shop from the player's position.
        dispatcher.register(class_2170.method_9247("rent")
                .then(class_2170.method_9247("take")
                        .then(class_2170.method_9244("shop", StringArgumentType.word())
                                .executes(context -> take(context, null))
                                .then(class_2170.method_9244("bank", StringArgumentType.greedyString())
                                        .executes(context -> take(context, StringArgumentType.getString(context, "bank"))))))
                .then(class_2170.method_9247("leave")
                        .then(class_2170.method_9244("shop", StringArgumentType.word())
                                .executes(PlayerCommands::leave)))
                .then(class_2170.method_9247("list").executes(PlayerCommands::list))
                .then(class_2170.method_9247("info").executes(PlayerCommands::info)));
    }

    private static int take(CommandContext<class_2168> context, String bank) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_3222 player = source.method_9207();
        MinecraftServer server = source.method_9211();
        RentalShopData shop = AdminCommands.rentalShops.get(StringArgumentType.getString(context, "shop"));
        if (shop == null) {
            return AdminCommands.fail(source, "No rental shop named '" + StringArgumentType.getString(context, "shop") + "'");
        }
        // A non-null renterName marks a rented shop, the same test that list and info use.
        if (shop.renterName != null) {
            return AdminCommands.fail(source, "'" + shop.name + "' is already rented");
        }
        // By default the player pays from their own account.
        BankAccount from = new BankAccount(BankAccount.Type.PLAYER, player.method_5667());
        if (bank != null) {
            from = AdminCommands.resolveAccount(bank, server);
            // A name that resolves to a player account is accepted only when it is the caller, so
            // no one pays from another player's account; a team account must also pass the access
            // check, called with true here.
            if (from == null || (from.type == BankAccount.Type.PLAYER && !player.method_5667().equals(from.value))) {
                return AdminCommands.fail(source, "'" + bank + "' is not a team bank you can pay from");
            }
            if (from.type == BankAccount.Type.TEAM
                    && !LightmansCurrencyTeamBankHelper.validateTeamBankAccess(player, (Long) from.value, true)) {
                return AdminCommands.fail(source, "You are not a member of that team");
            }
        }
        // transfer returns null on success and an error text otherwise; nothing on the shop
        // changes before it succeeds, so a failed payment leaves the shop available.
        String error = CurrencyModCompat.transfer(server, from, shop.getPayeeAccount(), shop.purchasePrice);
        if (error != null) {
            return AdminCommands.fail(source, "Could not rent '" + shop.name + "': " + error);
        }
        // With lastRentPayment set to now, RentCollectionListener first charges rentCost 24 hours
        // after the shop is taken.
        shop.renterUUID = player.method_5667();
        shop.renterName = player.method_5477().getString();
        // Recording the team lets getRenterAccount charge daily rent to the same team bank that
        // paid the price.
        shop.renterTeamID = from.type == BankAccount.Type.TEAM ? (Long) from.value : null;
        shop.lastRentPayment = System.currentTimeMillis();
        shop.missedRents = 0;
        class_3218 level = shop.getLevel(server);
        // renterUUID is already set at this point, which setRenterGroup needs, since it skips
        // shops without a renter.
        AdminCommands.setRenterGroup(level, shop, true);
        AdminCommands.shopChanged(level, shop);
        source.method_9226(() -> class_2561.method_43470("You now rent '" + shop.name + "' for "
                + RentalMarkerService.formatPrice(shop.purchasePrice, shop) + ". Daily rent: "
                + RentalMarkerService.formatPrice(shop.rentCost, shop)), false);
        return 1;
    }

    private static int leave(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_3222 player = source.method_9207();
        RentalShopData shop = AdminCommands.rentalShops.get(StringArgumentType.getString(context, "shop"));
        // A missing shop and a shop rented by someone else get the same message; renters are
        // compared by UUID, not by name.
        if (shop == null || !player.method_5667().equals(shop.renterUUID)) {
            return AdminCommands.fail(source, "You do not rent '" + StringArgumentType.getString(context, "shop") + "'");
        }
        AdminCommands.endRental(source.method_9211(), shop);
        source.method_9226(() -> class_2561.method_43470("You no longer rent '" + shop.name + "'"), false);
        return 1;
    }

    private static int list(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        // The result is 0 when there are no shops and otherwise the number of shops, one per line
        // sent.
        if (AdminCommands.rentalShops.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("There are no rental shops"), false);
            return 0;
        }
        // rentalShops is a TreeMap, so shops are listed in sorted name order.
        for (RentalShopData shop : AdminCommands.rentalShops.values()) {
            source.method_9226(() -> class_2561.method_43470(shop.name + ": price "
                    + RentalMarkerService.formatPrice(shop.purchasePrice, shop) + ", daily rent "
                    + RentalMarkerService.formatPrice(shop.rentCost, shop) + ", "
                    + (shop.renterName != null ? "RENTED by " + shop.renterName : "AVAILABLE")), false);
        }
        return AdminCommands.rentalShops.size();
    }

    private static int info(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_3222 player = source.method_9207();
        // The shop is found through the claim or subclaim at the player's block, not by name.
        RentalShopData shop = RentalMarkerService.getRentalShopForClaim(
                ClaimHelper.getClaimOrSubclaim((class_3218) player.method_37908(), player.method_24515()));
        if (shop == null) {
            return AdminCommands.fail(source, "You are not standing in a rental shop");
        }
        List<String> lines = new ArrayList<>();
        lines.add("Rental shop '" + shop.name + "': price " + RentalMarkerService.formatPrice(shop.purchasePrice, shop)
                + ", daily rent " + RentalMarkerService.formatPrice(shop.rentCost, shop));
        if (shop.renterName != null) {
            lines.add("Status: RENTED by " + shop.renterName);
            // Shows "Never" while lastRentPayment is 0.
            lines.add("Last payment: " + shop.getFormattedLastRentPaymentDate());
            lines.add("Missed rents: " + shop.getMissedRentCount());
        } else {
            lines.add("Status: AVAILABLE");
        }
        lines.add("Payee: " + AdminCommands.describePayee(shop));
        // Each line is sent as its own message, in the order added.
        lines.forEach(line -> source.method_9226(() -> class_2561.method_43470(line), false));
        return 1;
    }
}
