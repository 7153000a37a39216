package com.example.flan_rent;

import com.example.flan_rent.data.Config;
import com.example.flan_rent.util.CobbleDollarsCompat;
import com.example.flan_rent.util.ImpactorCompat;
import com.example.flan_rent.util.LightmansCurrencyCompat;
import com.example.flan_rent.util.LightmansCurrencyTeamBankHelper.BankAccount;
import com.example.flan_rent.util.NumismaticsCompat;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centralized currency mod detection and compatibility layer.
 * Supports Lightman's Currency, Create Numismatics, CobbleDollars, and Impactor.
 */
public class CurrencyModCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");
    
    /**
     * Enum representing the supported currency mods.
     */
    public enum CurrencyMod {
        LIGHTMANS_CURRENCY("lightmanscurrency"),
        CREATE_NUMISMATICS("numismatics"),
        COBBLEDOLLARS("cobbledollars"),
        IMPACTOR("impactor"),
        NONE("none");
        
        private final String modId;
        
        CurrencyMod(String modId) {
            this.modId = modId;
        }
        
        public String getModId() {
            return modId;
        }
    }
    
    /**
     * Null means detection has not run yet. resetDetection() returns to that state.
     */
    private static CurrencyMod loadedCurrencyMod = null;
    /**
     * Null means the symbol has not been fetched. Volatile so a value stored by one thread is
     * visible to others.
     */
    private static volatile String cachedImpactorSymbol = null;
    
    /**
     * Reset detection results and the cached Impactor symbol.
     */
    public static void resetDetection() {
        loadedCurrencyMod = null;
        cachedImpactorSymbol = null;
    }
    
    /**
     * Detect which currency mod is installed on the server using Fabric Loader.
     * Handles multiple currency mods gracefully by respecting preference configuration.
     */
    public static void detectCurrencyMod() {
        // Detection runs once and is cached, so a changed currency preference only applies after
        // resetDetection().
        if (loadedCurrencyMod != null) {
            return; // Already detected
        }
        
        boolean hasLightmans = FabricLoader.getInstance().isModLoaded("lightmanscurrency");
        boolean hasNumismatics = FabricLoader.getInstance().isModLoaded("numismatics");
        boolean hasCobbleDollars = FabricLoader.getInstance().isModLoaded("cobbledollars");
        boolean hasImpactor = FabricLoader.getInstance().isModLoaded("impactor");
        
        Config.CurrencyPreference preference = Config.getCurrencyPreference();
        
        // Check if multiple currencies are loaded
        int loadedCount = (hasLightmans ? 1 : 0) + 
                         (hasNumismatics ? 1 : 0) + 
                         (hasCobbleDollars ? 1 : 0) +
                         (hasImpactor ? 1 : 0);
        
        // The preference is consulted only when two or more mods are loaded. A single installed
        // mod is used whatever the preference says.
        if (loadedCount > 1) {
            // Multiple currency mods detected - use preference to decide
            if (preference == Config.CurrencyPreference.LIGHTMANS_CURRENCY && hasLightmans) {
                loadedCurrencyMod = CurrencyMod.LIGHTMANS_CURRENCY;
                LOGGER.info("Flan Rent: Multiple currency mods detected. Using Lightman's Currency (configured preference)");
                return;
            } else if (preference == Config.CurrencyPreference.NUMISMATICS && hasNumismatics) {
                loadedCurrencyMod = CurrencyMod.CREATE_NUMISMATICS;
                LOGGER.info("Flan Rent: Multiple currency mods detected. Using Create Numismatics (configured preference)");
                return;
            } else if (preference == Config.CurrencyPreference.COBBLEDOLLARS && hasCobbleDollars) {
                loadedCurrencyMod = CurrencyMod.COBBLEDOLLARS;
                LOGGER.info("Flan Rent: Multiple currency mods detected. Using CobbleDollars (configured preference)");
                return;
            } else if (preference == Config.CurrencyPreference.IMPACTOR && hasImpactor) {
                loadedCurrencyMod = CurrencyMod.IMPACTOR;
                LOGGER.info("Flan Rent: Multiple currency mods detected. Using Impactor (configured preference)");
                return;
            }
            // Fall back to default priority if preferred mod not available
            LOGGER.info("Flan Rent: Multiple currency mods detected. Auto-selecting based on priority...");
        }
        
        // Priority order: LightmansCurrency > CreateNumismatics > CobbleDollars > Impactor
        if (hasLightmans) {
            loadedCurrencyMod = CurrencyMod.LIGHTMANS_CURRENCY;
            LOGGER.info("Flan Rent: Using Lightman's Currency for rent transactions");
        } else if (hasNumismatics) {
            loadedCurrencyMod = CurrencyMod.CREATE_NUMISMATICS;
            LOGGER.info("Flan Rent: Using Create Numismatics for rent transactions");
        } else if (hasCobbleDollars) {
            loadedCurrencyMod = CurrencyMod.COBBLEDOLLARS;
            LOGGER.info("Flan Rent: Using CobbleDollars for rent transactions");
        } else if (hasImpactor) {
            loadedCurrencyMod = CurrencyMod.IMPACTOR;
            LOGGER.info("Flan Rent: Using Impactor for rent transactions");
        } else {
            // NONE is cached like any other result, so later calls do not query the loader again
            // until reset.
            loadedCurrencyMod = CurrencyMod.NONE;
            LOGGER.warn("═══════════════════════════════════════════════════════════════");
            LOGGER.warn("⚠️  [Flan Rent] WARNING: No compatible currency mod detected!");
            LOGGER.warn("═══════════════════════════════════════════════════════════════");
            LOGGER.warn("  Flan Rent requires at least ONE of the following mods:");
            LOGGER.warn("    - Lightman's Currency (https://github.com/Lightman314/LightmansCurrency)");
            LOGGER.warn("    - Create Numismatics");
            LOGGER.warn("    - CobbleDollars");
            LOGGER.warn("    - Impactor");
            LOGGER.warn("");
            LOGGER.warn("  Rent transactions will NOT work until one of these mods is installed.");
            LOGGER.warn("═══════════════════════════════════════════════════════════════");
        }
    }
    
    /**
     * Get the currently loaded currency mod, running detection first if needed.
     * @return The loaded CurrencyMod, or NONE if no supported mod is installed
     */
    public static CurrencyMod getLoadedCurrencyMod() {
        // Detection runs lazily, so callers never receive null.
        if (loadedCurrencyMod == null) {
            detectCurrencyMod();
        }
        return loadedCurrencyMod;
    }
    
    /**
     * Check if a specific currency mod is loaded.
     * @param mod The currency mod to check
     * @return true if the specified currency mod is loaded
     */
    public static boolean isCurrencyModLoaded(CurrencyMod mod) {
        // This asks the loader directly rather than using the detected selection. It returns true
        // for a mod that is installed but was not chosen.
        return FabricLoader.getInstance().isModLoaded(mod.getModId());
    }
    
    /**
     * Check if any supported currency mod is loaded.
     * @return true if any currency mod is loaded, false if NONE
     */
    public static boolean isAnyCurrencyModLoaded() {
        // This may trigger detection as a side effect.
        return getLoadedCurrencyMod() != CurrencyMod.NONE;
    }
    
    /**
     * Get the primary currency symbol from Impactor.
     * Caches the result.
     * @return The currency symbol
     */
    public static String getImpactorCurrencySymbol() {
        // A null symbol is not cached, so the lookup is repeated on every call until it yields a
        // value.
        if (cachedImpactorSymbol != null) {
            return cachedImpactorSymbol;
        }
        
        cachedImpactorSymbol = ImpactorCompat.getPrimaryCurrencySymbol();
        return cachedImpactorSymbol;
    }
    
    /**
     * Format an amount in cents using Impactor's currency symbol.
     * @param cents The amount in cents
     * @return Formatted string like "$10.00"
     */
    public static String formatImpactorAmount(long cents) {
        // Locale.US keeps '.' as the decimal separator. For example, 1050 cents with symbol "$"
        // gives "$10.50", and -250 gives "$-2.50".
        return String.format(Locale.US, "%s%.2f", getImpactorCurrencySymbol(), cents / 100.0);
    }

    /**
     * Moves an amount (whole units, or cents under Impactor) from one account to another with the
     * detected backend. Team banks work with Lightman's Currency only. A deposit that fails after
     * the withdrawal is given back.
     * @return null when the money moved, otherwise why it did not
     */
    public static String transfer(MinecraftServer server, BankAccount from, BankAccount to, long amount) {
        CurrencyMod mod = getLoadedCurrencyMod();
        if (mod == CurrencyMod.NONE) {
            return "No currency mod is installed";
        }
        if ((from.type == BankAccount.Type.TEAM || to.type == BankAccount.Type.TEAM) && mod != CurrencyMod.LIGHTMANS_CURRENCY) {
            return "Team banks need Lightman's Currency";
        }
        if (!move(server, mod, from, amount, false)) {
            return "Not enough money";
        }
        if (move(server, mod, to, amount, true)) {
            return null;
        }
        if (!move(server, mod, from, amount, true)) {
            LOGGER.error("Flan Rent: Could not give {} back to {}", amount, from.value);
        }
        return "The payment could not be delivered";
    }

    private static boolean move(MinecraftServer server, CurrencyMod mod, BankAccount account, long amount, boolean deposit) {
        if (account.value == null) {
            return false;
        }
        if (mod == CurrencyMod.LIGHTMANS_CURRENCY) {
            var bank = account.type == BankAccount.Type.TEAM
                    ? LightmansCurrencyCompat.getTeamBank((Long) account.value)
                    : LightmansCurrencyCompat.getPlayerBank((UUID) account.value);
            return deposit ? LightmansCurrencyCompat.deposit(bank, amount) : LightmansCurrencyCompat.withdraw(bank, amount);
        }
        UUID player = (UUID) account.value;
        return switch (mod) {
            case CREATE_NUMISMATICS -> deposit ? NumismaticsCompat.deposit(server, player, amount) : NumismaticsCompat.withdraw(server, player, amount);
            case COBBLEDOLLARS -> deposit ? CobbleDollarsCompat.add(server, player, amount) : CobbleDollarsCompat.deduct(server, player, amount);
            case IMPACTOR -> deposit ? ImpactorCompat.depositCents(player, amount) : ImpactorCompat.withdrawCents(player, amount);
            default -> false;
        };
    }
}
