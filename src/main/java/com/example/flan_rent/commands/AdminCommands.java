/*
 * Holds the shop registry shared by every command and listener, registers the /rentadmin tree, and
 * provides the changes that keep a shop's claim group, map markers and the shops file in step.
 * Create and delete read the caller's position and arguments, change rentalShops, then refresh
 * markers and rewrite the file. Other classes end rentals and delete shops through endRental,
 * deleteShop and shopChanged, so the same order of claim, marker and save steps is used there too.
 */
package com.example.flan_rent.commands;

import com.example.flan_rent.CurrencyModCompat;
import com.example.flan_rent.data.RentalShopData;
import com.example.flan_rent.data.RentalShopDataManager;
import com.example.flan_rent.util.BlueMapMarkerManager;
import com.example.flan_rent.util.ClaimHelper;
import com.example.flan_rent.util.LightmansCurrencyTeamBankHelper;
import com.example.flan_rent.util.LightmansCurrencyTeamBankHelper.BankAccount;
import com.example.flan_rent.util.RentalMarkerService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.flemmli97.flan.claim.Claim;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * /rentadmin create and delete, and the shop changes that the commands and listeners share.
 */
public class AdminCommands {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");
    public static final String CO_OWNER_GROUP = "Co-Owner";
    /**
     * Maps shop name to shop; being a TreeMap, it iterates sorted by name, so /rent list and
     * marker rebuilds go in name order. saveData writes this whole map.
     */
    public static final Map<String, RentalShopData> rentalShops = new TreeMap<>();

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires predicate guards the root, so a source failing it reaches neither create
        // nor delete; the optional payee is a greedy string, so it takes the rest of the line,
        // spaces included.
        dispatcher.register(class_2170.method_9247("rentadmin")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("shop", StringArgumentType.word())
                                .then(class_2170.method_9244("purchasePrice", LongArgumentType.longArg(0))
                                        .then(class_2170.method_9244("dailyRent", LongArgumentType.longArg(0))
                                                .executes(context -> create(context, null))
                                                .then(class_2170.method_9244("payee", StringArgumentType.greedyString())
                                                        .executes(context -> create(context,
                                                                StringArgumentType.getString(context, "payee"))))))))
                .then(class_2170.method_9247("delete")
                        .then(class_2170.method_9244("shop", StringArgumentType.word())
                                .executes(AdminCommands::delete))));
    }

    private static int create(CommandContext<class_2168> context, String payee) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_3222 admin = source.method_9207();
        MinecraftServer server = source.method_9211();
        class_3218 level = (class_3218) admin.method_37908();
        class_2338 pos = admin.method_24515();
        String name = StringArgumentType.getString(context, "shop");
        // The admin's block position is both where the claim is looked up and what is stored as
        // the shop's position, so later lookups by getPosition use the same block.
        Claim claim = ClaimHelper.getClaimOrSubclaim(level, pos);
        if (claim == null) {
            return fail(source, "You must stand inside a Flan claim to create a rental shop");
        }
        // Names are unique keys; a duplicate is refused rather than overwriting the existing shop
        // and its renter.
        if (rentalShops.containsKey(name)) {
            return fail(source, "A rental shop named '" + name + "' already exists");
        }

        RentalShopData shop = new RentalShopData();
        if (payee == null) {
            // Without a payee argument the claim owner is paid, or the admin when the claim has no
            // owner.
            shop.payeeUUID = claim.getOwner() != null ? claim.getOwner() : admin.method_5667();
        } else {
            BankAccount account = resolveAccount(payee, server);
            if (account == null) {
                return fail(source, "No team bank or online player named '" + payee + "'");
            }
            if (account.type == BankAccount.Type.TEAM) {
                // A team payee needs the creating admin to pass the team access check, called here
                // with false, unlike the renter's check in /rent take, which passes true.
                if (!LightmansCurrencyTeamBankHelper.validateTeamBankAccess(admin, (Long) account.value, false)) {
                    return fail(source, "Only an admin or the owner of that team can have its bank paid");
                }
                shop.payeeTeamID = (Long) account.value;
            } else {
                shop.payeeUUID = (UUID) account.value;
            }
        }
        // payeeName is filled only when the payee is online now; otherwise it stays null and
        // describePayee shows the UUID.
        if (shop.payeeUUID != null) {
            class_3222 payeePlayer = server.method_3760().method_14602(shop.payeeUUID);
            shop.payeeName = payeePlayer != null ? payeePlayer.method_5477().getString() : null;
        }

        shop.purchasePrice = LongArgumentType.getLong(context, "purchasePrice");
        shop.rentCost = LongArgumentType.getLong(context, "dailyRent");
        // With the IMPACTOR backend, prices are stored in cents: typing 5 and 2 stores 500 and
        // 200. multiplyExact throws instead of wrapping, so a price above Long.MAX_VALUE / 100
        // fails here, before any shop is stored.
        if (CurrencyModCompat.getLoadedCurrencyMod() == CurrencyModCompat.CurrencyMod.IMPACTOR) {
            try {
                shop.purchasePrice = Math.multiplyExact(shop.purchasePrice, 100L);
                shop.rentCost = Math.multiplyExact(shop.rentCost, 100L);
            } catch (ArithmeticException e) {
                return fail(source, "Those prices are too large");
            }
            // Set only on this path, so shops created under other backends keep whole-unit prices.
            shop.impactorCentsMigrated = true;
        }
        shop.name = name;
        shop.dimension = level.method_27983().method_29177().toString();
        shop.posX = pos.method_10263();
        shop.posY = pos.method_10264();
        shop.posZ = pos.method_10260();

        // The shop goes into the map before the marker calls and the save, because saveData writes
        // the map, not this shop.
        rentalShops.put(name, shop);
        RentalMarkerService.onRentalShopCreated(level, shop);
        BlueMapMarkerManager.forceUpdateMarkerWithResult(level, shop);
        saveData(level);
        source.method_9226(() -> class_2561.method_43470("Created rental shop '" + name + "': price "
                + RentalMarkerService.formatPrice(shop.purchasePrice, shop) + ", daily rent "
                + RentalMarkerService.formatPrice(shop.rentCost, shop) + ", paid to " + describePayee(shop)), true);
        return 1;
    }

    private static int delete(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        String name = StringArgumentType.getString(context, "shop");
        RentalShopData shop = rentalShops.get(name);
        if (shop == null) {
            return fail(source, "No rental shop named '" + name + "'");
        }
        deleteShop(source.method_9211(), shop);
        source.method_9226(() -> class_2561.method_43470("Deleted rental shop '" + name + "'"), true);
        return 1;
    }

    /**
     * A team bank by team:<id> or team name, else an online player by name. Without Lightman's
     * Currency as the backend there are no team banks, so only players are looked up.
     */
    static BankAccount resolveAccount(String name, MinecraftServer server) {
        if (CurrencyModCompat.getLoadedCurrencyMod() == CurrencyModCompat.CurrencyMod.LIGHTMANS_CURRENCY) {
            // A team:<id> name is parsed directly and accepted only if that team has a bank; any
            // other name goes to lookupBankAccount. A null from any branch becomes an error
            // message in create and take.
            if (name.startsWith("team:")) {
                long teamID = LightmansCurrencyTeamBankHelper.parseTeamID(name);
                return LightmansCurrencyTeamBankHelper.teamHasBankAccount(teamID) ? new BankAccount(BankAccount.Type.TEAM, teamID) : null;
            }
            return LightmansCurrencyTeamBankHelper.lookupBankAccount(name, server);
        }
        // Other backends resolve only online players, so an offline player cannot be named as
        // payee or bank.
        class_3222 player = server.method_3760().method_14566(name);
        return player != null ? new BankAccount(BankAccount.Type.PLAYER, player.method_5667()) : null;
    }

    static String describePayee(RentalShopData shop) {
        if (shop.payeeTeamID != null) {
            String team = LightmansCurrencyTeamBankHelper.getTeamBankDescription(shop.payeeTeamID);
            // Falls back to the raw team ID when the helper has no description, e.g. "Team Bank
            // (ID: 42)".
            return team != null ? team : "Team Bank (ID: " + shop.payeeTeamID + ")";
        }
        return shop.payeeName != null ? shop.payeeName : String.valueOf(shop.payeeUUID);
    }

    static int fail(class_2168 source, String message) {
        // Returns 0 so each command can return fail(...) directly as its result once the error is
        // sent.
        source.method_9213(class_2561.method_43470(message));
        return 0;
    }

    /** Gives the renter the Co-Owner group on the shop's claim, or takes it away. */
    static void setRenterGroup(class_3218 level, RentalShopData shop, boolean coOwner) {
        Claim claim = ClaimHelper.getClaimOrSubclaim(level, shop.getPosition());
        // Does nothing without a claim at the shop's position or without a renter, so callers must
        // run this before clearing renterUUID.
        if (claim != null && shop.renterUUID != null) {
            claim.setPlayerGroup(shop.renterUUID, coOwner ? CO_OWNER_GROUP : null, true);
        }
    }

    /** After a shop's rental status or payments changed: claim link, marker and file. */
    public static void shopChanged(class_3218 level, RentalShopData shop) {
        // Called after every change to the renter or to payments, directly or through endRental;
        // each call rewrites the whole shops file.
        RentalMarkerService.onRentalStatusChanged(level, shop);
        BlueMapMarkerManager.forceUpdateMarkerWithResult(level, shop);
        saveData(level);
    }

    /** The renter loses the shop and its claim group; the shop is available again. */
    public static void endRental(MinecraftServer server, RentalShopData shop) {
        class_3218 level = shop.getLevel(server);
        // Must run while renterUUID is still set; once the next line clears it, setRenterGroup
        // would skip the claim.
        setRenterGroup(level, shop, false);
        shop.renterUUID = null;
        shop.renterName = null;
        shop.renterTeamID = null;
        // Zeroing the payment time and missed count keeps a later renter from inheriting this
        // renter's arrears.
        shop.lastRentPayment = 0;
        shop.missedRents = 0;
        shopChanged(level, shop);
    }

    public static void deleteShop(MinecraftServer server, RentalShopData shop) {
        class_3218 level = shop.getLevel(server);
        // The group is taken away before the shop leaves the map, while its renter is still
        // recorded.
        setRenterGroup(level, shop, false);
        rentalShops.remove(shop.name);
        RentalMarkerService.onRentalShopDeleted(level, shop);
        saveData(level);
    }

    public static void saveData(class_3218 level) {
        try {
            // Writes every shop, not only the changed one. An IOException is only logged, so the
            // shops in memory stay ahead of the file until the next successful save.
            RentalShopDataManager.saveShops(rentalShops);
        } catch (IOException e) {
            LOGGER.error("Flan Rent: Failed to save rental shop data", e);
        }
    }
}
