package com.example.flan_rent.util;

import com.example.flan_rent.CurrencyModCompat;
import com.example.flan_rent.commands.AdminCommands;
import com.example.flan_rent.data.RentalShopData;

import io.github.flemmli97.flan.claim.Claim;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for managing rental shop markers on BlueMap.
 * Handles the linking between Flan claims and rental shop data.
 * Provides functionality to display rental information on BlueMap maps.
 */
public class RentalMarkerService {
    private static final Logger LOGGER = LoggerFactory.getLogger("FlanRent-Markers");

    // Maps claim identifiers to rental shop data for quick lookups
    private static final Map<String, RentalShopData> claimToShopMap = new HashMap<>();

    /**
     * Link a newly created rental shop to the claim at its position.
     */
    public static void onRentalShopCreated(class_3218 serverLevel, RentalShopData shop) {
        if (serverLevel == null || shop == null) {
            return;
        }

        try {
            // A shop whose position lies in no claim or subclaim is not tracked.
            Claim claim = ClaimHelper.getClaimOrSubclaim(serverLevel, shop.getPosition());
            if (claim != null) {
                // Link the rental shop to its claim
                String claimId = getClaimIdentifier(claim);
                claimToShopMap.put(claimId, shop);
                LOGGER.info("Rental shop '{}' linked to claim at {}", shop.name, shop.getPosition());
            }
        } catch (Exception e) {
            LOGGER.error("Error linking rental shop to claim", e);
        }
    }

    /**
     * Erase a rental shop markers and unlink from claim.
     * Should be called when a rental shop is deleted.
     */
    public static void onRentalShopDeleted(class_3218 serverLevel, RentalShopData shop) {
        if (serverLevel == null || shop == null) {
            return;
        }

        try {
            // Markers are removed even when no claim is found at the shop's position.
            Claim claim = ClaimHelper.getClaimOrSubclaim(serverLevel, shop.getPosition());
            if (claim != null) {
                String claimId = getClaimIdentifier(claim);
                claimToShopMap.remove(claimId, shop);
                LOGGER.info("Rental shop '{}' unlinked from claim", shop.name);
            }
            // Erase markers from BlueMap
            BlueMapMarkerManager.removeRentalMarkers(shop.name);
        } catch (Exception e) {
            LOGGER.error("Error unlinking rental shop from claim", e);
        }
    }

    /**
     * Update rental shop data when its status changes (rented/available, renter, etc.).
     */
    public static void onRentalStatusChanged(class_3218 serverLevel, RentalShopData shop) {
        if (serverLevel == null || shop == null) {
            return;
        }

        try {
            // Find claim and update association
            Claim claim = ClaimHelper.getClaimOrSubclaim(serverLevel, shop.getPosition());
            if (claim != null) {
                String claimId = getClaimIdentifier(claim);
                // This uses put rather than replace, so a shop that was never linked becomes
                // linked here.
                claimToShopMap.put(claimId, shop);
                String status = shop.renterName != null ? "RENTED by " + shop.renterName : "AVAILABLE";
                LOGGER.info("Rental shop '{}' status changed: {}", shop.name, status);
            }
        } catch (Exception e) {
            LOGGER.error("Error updating rental status", e);
        }
    }

    /**
     * Get the rental shop for a given Flan claim.
     */
    public static RentalShopData getRentalShopForClaim(Claim claim) {
        if (claim == null) {
            return null;
        }

        String claimId = getClaimIdentifier(claim);
        // Returns null when no shop is linked to this claim.
        return claimToShopMap.get(claimId);
    }

    /**
     * Initialize the service by synchronizing all existing rental shops with claims.
     */
    public static void initialize(class_3218 serverLevel) {
        if (serverLevel == null) {
            return;
        }

        try {
            // The map is cleared first so that deleted shops do not survive a re-initialisation.
            // If an exception stops the loop partway, the map stays partly filled.
            claimToShopMap.clear();

            // Synchronize existing rental shops with claims
            for (RentalShopData shop : AdminCommands.rentalShops.values()) {
                Claim claim = ClaimHelper.getClaimOrSubclaim(shop.getLevel(serverLevel.method_8503()), shop.getPosition());
                if (claim != null) {
                    String claimId = getClaimIdentifier(claim);
                    claimToShopMap.put(claimId, shop);
                }
            }

            LOGGER.info("Initialized rental marker service with {} rental shops", claimToShopMap.size());
        } catch (Exception e) {
            LOGGER.error("Error initializing rental marker service", e);
        }
    }

    /**
     * Generate an identifier for a claim from its owner and the claim object's hash code.
     */
    private static String getClaimIdentifier(Claim claim) {
        UUID owner = claim.getOwner();
        String ownerStr = owner != null ? owner.toString() : "admin";

        // The claim's hashCode distinguishes claims of the same owner
        return ownerStr + "_" + Integer.toHexString(claim.hashCode());
    }

    /**
     * Get formatted rental information for a shop for display on BlueMap.
     */
    public static String formatRentalInfoForBlueMap(RentalShopData shop, class_3218 serverLevel) {
        if (shop == null) {
            return "";
        }

        try {
            StringBuilder html = new StringBuilder();
            html.append("<div style='font-size: 12px; font-family: monospace;'>");

            html.append("<b>🏪 ").append(escape(shop.name)).append("</b><br>");

            Claim claim = ClaimHelper.getClaimOrSubclaim(serverLevel, shop.getPosition());
            if (claim != null && claim.getOwner() != null) {
                html.append("<b>Owner:</b> ").append(claim.getOwner()).append("<br>");
            }

            html.append("<b>Location:</b> X:").append(shop.posX).append(" Y:")
                    .append(shop.posY).append(" Z:").append(shop.posZ).append("<br>");

            html.append("<b>Purchase Price:</b> ").append(formatPrice(shop.purchasePrice, shop)).append("<br>");
            html.append("<b>Daily Rent:</b> ").append(formatPrice(shop.rentCost, shop)).append("<br>");

            // A non-null renter name is what marks a shop as rented. Payment details are shown
            // only in that case.
            if (shop.renterName != null) {
                html.append("<b>Status:</b> 🔒 RENTED<br>");
                html.append("<b>Renter:</b> ").append(escape(shop.renterName)).append("<br>");
                html.append("<b>Last Payment:</b> ").append(shop.getFormattedLastRentPaymentDate()).append("<br>");

                if (shop.isBehindOnPayments()) {
                    html.append("<b style='color: red;'>⚠️ Behind on Payments: ")
                            .append(shop.getMissedRentCount()).append(" missed rent(s)</b><br>");
                }
            } else {
                html.append("<b>Status:</b> 🔓 AVAILABLE<br>");
            }

            html.append("</div>");
            return html.toString();
        } catch (Exception e) {
            LOGGER.error("Error formatting rental info for BlueMap", e);
            return "<div>Rental Plot (unable to load details)</div>";
        }
    }

    /**
     * Format a price using the appropriate currency mod.
     */
    public static String formatPrice(long amount, RentalShopData shop) {
        CurrencyModCompat.CurrencyMod currencyMod = CurrencyModCompat.getLoadedCurrencyMod();
        if (currencyMod == CurrencyModCompat.CurrencyMod.LIGHTMANS_CURRENCY) {
            return LightmansCurrencyCompat.formatAmount(amount);
        } else if (currencyMod == CurrencyModCompat.CurrencyMod.CREATE_NUMISMATICS) {
            return amount + " Spurs";
        } else if (currencyMod == CurrencyModCompat.CurrencyMod.COBBLEDOLLARS) {
            return amount + " CobbleDollars";
        } else if (currencyMod == CurrencyModCompat.CurrencyMod.IMPACTOR) {
            return formatImpactorMoney(amount);
        } else {
            return amount + " Currency";
        }
    }

    /**
     * Format money amount using Impactor currency system.
     */
    private static String formatImpactorMoney(long amount) {
        return CurrencyModCompat.formatImpactorAmount(amount);
    }

    /**
     * Escape HTML special characters in text.
     */
    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Get a copy of all tracked rental shops.
     */
    public static Map<String, RentalShopData> getAllRentalShops() {
        return new HashMap<>(claimToShopMap);
    }
}
