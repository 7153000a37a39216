/*
 * Hooks the mod into Fabric by registering commands, lifecycle callbacks and several end-of-tick
 * handlers in onInitialize. Each SERVER_STARTED resets the static progress flags; the tick handler
 * then waits 200 ticks and loads saved rental shops into AdminCommands.rentalShops. Before marking
 * the data loaded, it rewrites stored prices between whole units and cents to suit the active
 * currency backend. It then retries BlueMap marker creation on every tick until that reports done.
 * The static fields are shared by every handler here and persist for as long as the class stays
 * loaded.
 */
package com.example.flan_rent;

import com.example.flan_rent.commands.AdminCommands;
import com.example.flan_rent.commands.PlayerCommands;
import com.example.flan_rent.data.Config;
import com.example.flan_rent.data.RentalShopData;
import com.example.flan_rent.data.RentalShopDataManager;
import com.example.flan_rent.events.BlueMapStartupListener;
import com.example.flan_rent.events.ClaimDeletionListener;
import com.example.flan_rent.events.CoOwnerRemovalListener;
import com.example.flan_rent.events.PlayerLoginListener;
import com.example.flan_rent.events.RentCollectionListener;
import com.example.flan_rent.util.BlueMapMarkerManager;
import com.example.flan_rent.util.RentalMarkerService;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flan Rent mod initializer.
 * Handles core mod initialization and server lifecycle events.
 * Uses tick-based deferred initialization after server start.
 */
public class FlanRentModInitializer implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");
    /**
     * Minimum gap in ticks between info logs for BlueMap retries: an attempt logged at tick 200 is
     * next logged at 300, even though attempts run every tick.
     */
    private static final int BLUEMAP_RETRY_LOG_INTERVAL_TICKS = 100;
    
    /**
     * Becomes true after a successful load, and also after a non-linkage failure, so loading is
     * never retried in that case.
     */
    private static boolean dataLoaded = false;
    private static boolean blueMapInitialized = false;
    /**
     * Counts only the ticks on which some startup work is still pending, because the handler
     * returns before incrementing once both flags are true.
     */
    private static int ticksAfterServerStart = 0;
    /**
     * A value of -1 means no retry has been logged yet, which makes the first attempt always log.
     */
    private static int lastBlueMapRetryLogTick = -1;

    @Override
    public void onInitialize() {
        LOGGER.info("FlanRentModInitializer: Initializing Flan Rent mod");
        
        // Initialize core mod systems
        FlanRentMod.init();
        
        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Both command sets are added to the same dispatcher in one callback, so they are
            // registered together on each command registration.
            AdminCommands.register(dispatcher);
            PlayerCommands.register(dispatcher);
            LOGGER.info("Flan Rent: Commands registered successfully");
        });
        
        // Server starting - initialize server-side components
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            LOGGER.info("FlanRentModInitializer: Server starting, initializing server-side components");
            
            // Initialize server-side integrations
            FlanRentServerInitializer.init();
        });
        
        // Server started - mark for delayed initialization
        ServerLifecycleEvents.SERVER_STARTED.register(this::onServerStarted);
        
        // Register server tick for deferred data loading
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
        
        // Register claim deletion listener
        ServerTickEvents.END_SERVER_TICK.register(ClaimDeletionListener::onServerTick);
        
        // Register co-owner removal listener
        ServerTickEvents.END_SERVER_TICK.register(CoOwnerRemovalListener::onServerTick);
        
        // Register rent collection listener
        ServerLifecycleEvents.SERVER_STARTED.register(RentCollectionListener::onServerStarted);
        // Rent collection is hooked both on server start and on every tick, the same pattern as
        // the player login listener below.
        ServerTickEvents.END_SERVER_TICK.register(RentCollectionListener::onServerTick);
        
        // Register player login listener
        ServerLifecycleEvents.SERVER_STARTED.register(server -> PlayerLoginListener.onServerStarted());
        ServerTickEvents.END_SERVER_TICK.register(PlayerLoginListener::onServerTick);
    }
    
    /**
     * Called when server has started and is ready.
     * Data loading and BlueMap initialization are deferred to the tick handler.
     */
    private void onServerStarted(MinecraftServer server) {
        LOGGER.info("FlanRentModInitializer: Server started - deferring initialization to tick handler");
        // BlueMapStartupListener is notified before the flags below are reset.
        BlueMapStartupListener.onServerStarted();
        
        // Reset flags for new server instance
        dataLoaded = false;
        // Static flags outlive a server instance in the same JVM. Without this reset, a second
        // world started in the same process would skip loading data and markers.
        blueMapInitialized = false;
        ticksAfterServerStart = 0;
        lastBlueMapRetryLogTick = -1;
    }
    
    /**
     * Server tick handler that runs on every tick.
     * Performs deferred initialization of data and BlueMap markers after server startup.
     */
    private void onServerTick(MinecraftServer server) {
        try {
            // Don't do anything if both are already done
            if (dataLoaded && blueMapInitialized) {
                // Once both phases are done, this return also stops the tick counter from growing.
                return;
            }
            
            ticksAfterServerStart++;
            
            // === PHASE 1: Load rental shop data ===
            if (!dataLoaded && ticksAfterServerStart >= 200) {
                // Phase 2 requires dataLoaded, which can only turn true at tick 200 or later, so
                // its 40-tick check always passes. Markers are first attempted on the same tick
                // that data loads.
                loadDataAfterStartupDelay(server);
            }
            
            // === PHASE 2: Initialize BlueMap markers ===
            // After data is loaded, wait for BlueMap to be ready and initialize markers
            if (dataLoaded && !blueMapInitialized && ticksAfterServerStart >= 40) {
                // This is true for the first attempt or once at least 100 ticks have passed since
                // the last logged one. For example, if tick 200 was logged, ticks 201 to 299 stay
                // quiet.
                boolean shouldLogRetryAttempt = lastBlueMapRetryLogTick < 0
                        || ticksAfterServerStart - lastBlueMapRetryLogTick >= BLUEMAP_RETRY_LOG_INTERVAL_TICKS;
                if (shouldLogRetryAttempt) {
                    LOGGER.info("Flan Rent: Attempting BlueMap marker initialization (tick {})", ticksAfterServerStart);
                    lastBlueMapRetryLogTick = ticksAfterServerStart;
                }
                // A false result leaves blueMapInitialized unset, so the attempt repeats on every
                // later tick with no limit.
                if (initializeBlueMapMarkers(server)) {
                    blueMapInitialized = true;
                    LOGGER.info("Flan Rent: BlueMap markers initialized successfully");
                } else if (shouldLogRetryAttempt) {
                    LOGGER.debug("Flan Rent: BlueMap initialization not ready, will keep retrying");
                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps an error out of the tick event. The flags are unchanged, so
            // the pending phase is tried again next tick.
            LOGGER.error("Flan Rent: Unexpected error in server tick handler", e);
        }
    }
    
    /**
     * Load rental shop data once the startup delay has passed.
     */
    private void loadDataAfterStartupDelay(MinecraftServer server) {
        if (dataLoaded) {
            return;
        }
        
        try {
            // Clearing first drops shops left over from a previous server instance before the
            // loaded ones are added.
            AdminCommands.rentalShops.clear();
            AdminCommands.rentalShops.putAll(RentalShopDataManager.loadShops());

            // Price conversion runs after loading and before markers are built, so markers see the
            // normalized prices.
            normalizeShopPriceStorageOnStartup(server);
            RentalMarkerService.initialize(server.method_30002());
            
            LOGGER.info("Flan Rent: Loaded {} rental shops", AdminCommands.rentalShops.size());
            // Set only after every step succeeds. A LinkageError leaves it false, so the whole
            // load repeats next tick, including the clear.
            dataLoaded = true;
        } catch (LinkageError e) {
            // Classes aren't available yet - retry on a later tick
            LOGGER.debug("Flan Rent: Required classes not yet available for shop data, will retry");
        } catch (Exception e) {
            LOGGER.error("Flan Rent: Failed to load rental shop data", e);
            // After this, loading is not attempted again, and rentalShops keeps whatever the
            // failed steps left in it.
            dataLoaded = true; // Mark as failed to prevent infinite retry
        }
    }

    /**
     * Each shop's impactorCentsMigrated flag records whether its prices are stored in cents, and
     * shops already matching the target are skipped, so repeated startups convert nothing further.
     * Under Impactor, purchase 25 and rent 3 become 2500 and 300; under another backend, they go
     * back to 25 and 3.
     */
    private void normalizeShopPriceStorageOnStartup(MinecraftServer server) {
        CurrencyModCompat.CurrencyMod activeCurrency = CurrencyModCompat.getLoadedCurrencyMod();
        // With no backend, prices and flags are left exactly as stored.
        if (activeCurrency == CurrencyModCompat.CurrencyMod.NONE) {
            LOGGER.debug("Flan Rent: No active currency backend detected; skipping price storage normalization");
            return;
        }

        boolean targetImpactorCents = activeCurrency == CurrencyModCompat.CurrencyMod.IMPACTOR;
        int upscaledToCents = 0;
        int downscaledToWhole = 0;
        int overflowCount = 0;

        for (RentalShopData shop : AdminCommands.rentalShops.values()) {
            if (shop == null || shop.impactorCentsMigrated == targetImpactorCents) {
                continue;
            }

            try {
                if (targetImpactorCents) {
                    // The purchase result is kept in a local, and rent is multiplied before either
                    // field is assigned. If either multiplication overflows, the shop is left
                    // entirely unchanged and only counted.
                    long purchaseCents = Math.multiplyExact(shop.purchasePrice, 100L);
                    shop.rentCost = Math.multiplyExact(shop.rentCost, 100L);
                    shop.purchasePrice = purchaseCents;
                    shop.impactorCentsMigrated = true;
                    upscaledToCents++;
                } else {
                    // Scaling down is lossy: 1250 cents becomes 13 and 1249 becomes 12.
                    shop.purchasePrice = centsToWholeUnits(shop.purchasePrice);
                    shop.rentCost = centsToWholeUnits(shop.rentCost);
                    shop.impactorCentsMigrated = false;
                    downscaledToWhole++;
                }
            } catch (ArithmeticException ex) {
                overflowCount++;
                LOGGER.error("Flan Rent: Startup price normalization overflow for shop '{}'. Skipping.", shop.name);
            }
        }

        // Data is saved if any shop was converted or skipped for overflow. When the overworld is
        // null, no save happens here.
        if (upscaledToCents > 0 || downscaledToWhole > 0 || overflowCount > 0) {
            class_3218 overworld = server.method_30002();
            if (overworld != null) {
                AdminCommands.saveData(overworld);
            }
        }

        if (upscaledToCents > 0) {
            LOGGER.info("Flan Rent: Startup price normalization converted {} shops to Impactor cents storage.", upscaledToCents);
        }
        if (downscaledToWhole > 0) {
            LOGGER.info("Flan Rent: Startup price normalization converted {} shops to whole-unit storage for non-Impactor currencies.", downscaledToWhole);
        }
        if (overflowCount > 0) {
            LOGGER.warn("Flan Rent: Startup price normalization skipped {} shops due to overflow.", overflowCount);
        }
    }

    /**
     * The long is read as an unscaled value with two decimals, so 1250 means 12.50. HALF_UP rounds
     * halves away from zero: 12.50 gives 13 and -1.50 gives -2.
     */
    private long centsToWholeUnits(long cents) {
        return BigDecimal.valueOf(cents, 2)
            .setScale(0, RoundingMode.HALF_UP)
            .longValue();
    }
    
    /**
     * Initialize BlueMap markers with proper error handling.
     * Returns false when initialization should be retried on a later tick.
     */
    private boolean initializeBlueMapMarkers(MinecraftServer server) {
        // A disabled integration counts as finished, which stops the tick handler from retrying.
        if (!Config.isBlueMapEnabled()) {
            LOGGER.debug("Flan Rent: BlueMap integration disabled in config");
            return true;
        }
        
        try {
            // The cached level, or the overworld if none is cached, serves only as the fallback
            // for shops with no stored dimension.
            class_3218 serverLevel = BlueMapMarkerManager.getCachedServerLevel();
            if (serverLevel == null) {
                serverLevel = server.method_30002();
                if (serverLevel == null) {
                    LOGGER.debug("Flan Rent: ServerLevel not yet available for BlueMap initialization - will retry");
                    return false;
                }
                LOGGER.debug("Flan Rent: Using overworld fallback for BlueMap initialization");
            }

            // Ensure the marker manager is initialized while the server is definitely ready.
            BlueMapMarkerManager.initialize();

            if (!BlueMapMarkerManager.isBlueMapAvailable()) {
                // BlueMap not available - silently succeed (not an error state)
                LOGGER.debug("Flan Rent: BlueMap not detected as available");
                // Reporting success when BlueMap is absent ends the retries instead of polling
                // forever.
                return true;
            }

            // BlueMap is available - rebuild all rental markers from scratch.
            LOGGER.info("Flan Rent: Creating BlueMap markers for {} rental shops", AdminCommands.rentalShops.size());

            // Existing markers and counters are cleared first, so markers are rebuilt from an
            // empty state on each successful pass.
            BlueMapMarkerManager.removeAllRentalMarkers();
            BlueMapMarkerManager.resetMarkerCounters();

            int successCount = 0;
            int failureCount = 0;

            // Failures for single shops are counted here and do not make the whole initialization
            // return false.
            for (RentalShopData shop : AdminCommands.rentalShops.values()) {
                try {
                    class_3218 shopLevel = resolveShopLevel(server, shop, serverLevel);
                    if (shopLevel == null) {
                        failureCount++;
                        LOGGER.warn("Flan Rent: Could not resolve dimension '{}' for shop '{}' during BlueMap initialization", shop.dimension, shop.name);
                        continue;
                    }

                    boolean created = BlueMapMarkerManager.forceUpdateMarkerWithResult(shopLevel, shop);
                    if (created) {
                        successCount++;
                    } else {
                        failureCount++;
                        LOGGER.warn("Flan Rent: Marker for shop '{}' was not attached to any BlueMap map", shop.name);
                    }
                } catch (Throwable shopError) {
                    // Catch catchable exceptions AND linkage errors - don't fail the entire startup
                    // for individual marker creation failures
                    failureCount++;
                    LOGGER.warn("Flan Rent: Failed to create marker for shop '{}': {}",
                        shop.name, shopError.getMessage());
                }
            }
            
            LOGGER.info("Flan Rent: BlueMap initialization complete - {} created, {} failed, total {}",
                successCount, failureCount, AdminCommands.rentalShops.size());
            BlueMapMarkerManager.logMarkerSummary();
            // Returns true even if some shops failed; those shops are not tried again by this
            // handler.
            return true;
            
        } catch (Throwable e) {
            // Catch catchable exceptions AND linkage errors (including BlueMap class errors)
            // so that BlueMap failures don't crash the entire server startup
            LOGGER.error("Flan Rent: Error during BlueMap initialization: {}", e.getMessage());
            // Any error outside the per-shop loop returns false, so the whole rebuild runs again
            // on the next tick.
            return false;
        }
    }

    /**
     * A null shop or a null dimension gets the fallback level. A malformed dimension string gets
     * null, which the caller counts as a failure and logs.
     */
    private class_3218 resolveShopLevel(
        MinecraftServer server,
        RentalShopData shop,
        class_3218 fallbackLevel
    ) {
        if (shop == null) {
            return fallbackLevel;
        }

        if (shop.dimension == null) {
            return fallbackLevel;
        }

        String dimensionId = shop.dimension;

        try {
            // The stored string is turned into a dimension key and looked up on the server. A
            // string that cannot be parsed throws, and the catch below turns that into null.
            class_5321<class_1937> levelKey = class_5321.method_29179(class_7924.field_41223,
                    new class_2960(dimensionId));
            return server.method_3847(levelKey);
        } catch (Exception e) {
            LOGGER.debug("Flan Rent: Invalid dimension '{}' stored for shop '{}': {}",
                    dimensionId, shop.name, e.getMessage());
            return null;
        }
    }
}
