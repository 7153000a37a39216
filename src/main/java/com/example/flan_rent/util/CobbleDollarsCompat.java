/*
 * Reads and changes a player's CobbleDollars balance along one of two paths. When the server's
 * UUID lookup returns a player, the balance is read and written by reflection through the
 * interface named in API_CLASS. Otherwise the saved file under playerdata is read, and for a
 * change it is rewritten through a temporary file. Every public method turns failures into a
 * logged 0 or false instead of throwing, and keeps each amount within 0 to Integer.MAX_VALUE so
 * the int casts stay exact.
 */
package com.example.flan_rent.util;

import java.io.File;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CobbleDollarsCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");
    /**
     * Loaded by name on each call, so when this class is absent Class.forName throws and the
     * callers return 0 or false.
     */
    private static final String API_CLASS = "fr.harmex.cobbledollars.common.client.ICobbleDollarsData";
    private static final String BALANCE_TAG = "CobbleDollars";
    /**
     * Upper bound equal to the int range: amounts and results are checked against it, which keeps
     * every (int) cast before a write lossless.
     */
    private static final long MAX_BALANCE = Integer.MAX_VALUE;

    private CobbleDollarsCompat() {
    }

    /**
     * A result of 0 covers a zero balance, a missing data file and any failed read alike; each
     * failure is logged.
     */
    public static long getBalance(MinecraftServer server, UUID playerUUID) {
        class_3222 player = server.method_3760().method_14602(playerUUID);
        // A null lookup result sends the call to the saved-file path instead.
        if (player != null) {
            try {
                return readOnlineBalance(player);
            } catch (Exception exception) {
                LOGGER.error("Could not read online CobbleDollars balance for {}", playerUUID, exception);
                return 0;
            }
        }

        try {
            class_2487 data = readOfflinePlayerData(server, playerUUID);
            // Falls back to 0 when method_10545 returns false for the tag.
            return data.method_10545(BALANCE_TAG) ? data.method_10550(BALANCE_TAG) : 0;
        } catch (Exception exception) {
            LOGGER.error("Could not read offline CobbleDollars balance for {}", playerUUID, exception);
            return 0;
        }
    }

    public static boolean deduct(MinecraftServer server, UUID playerUUID, long amount) {
        // Negative amounts and amounts above the int range are refused before any lookup; an
        // amount of 0 passes and writes the unchanged balance back.
        if (amount < 0 || amount > MAX_BALANCE) {
            return false;
        }

        class_3222 player = server.method_3760().method_14602(playerUUID);
        if (player != null) {
            try {
                long balance = readOnlineBalance(player);
                // With 0 <= amount <= balance the result lies in 0..balance, so the cast cannot
                // overflow; a short balance returns false without writing.
                if (balance < amount) {
                    return false;
                }
                writeOnlineBalance(player, (int) (balance - amount));
                return true;
            } catch (Exception exception) {
                LOGGER.error("Could not deduct CobbleDollars from online player {}", playerUUID, exception);
                return false;
            }
        }

        // deposit=false selects the subtraction branch of the saved-file update.
        return updateOfflineBalance(server, playerUUID, amount, false);
    }

    public static boolean add(MinecraftServer server, UUID playerUUID, long amount) {
        if (amount < 0 || amount > MAX_BALANCE) {
            return false;
        }

        class_3222 player = server.method_3760().method_14602(playerUUID);
        if (player != null) {
            try {
                long balance = readOnlineBalance(player);
                // The sum is taken in long arithmetic, so it cannot wrap: a balance of
                // 2,147,483,000 plus 1,000 gives 2,147,484,000, which is above MAX_BALANCE, so the
                // deposit is refused.
                if (balance + amount > MAX_BALANCE) {
                    LOGGER.warn("CobbleDollars balance limit would be exceeded for {}", playerUUID);
                    return false;
                }
                writeOnlineBalance(player, (int) (balance + amount));
                return true;
            } catch (Exception exception) {
                LOGGER.error("Could not add CobbleDollars to online player {}", playerUUID, exception);
                return false;
            }
        }

        return updateOfflineBalance(server, playerUUID, amount, true);
    }

    private static long readOnlineBalance(class_3222 player) throws ReflectiveOperationException {
        Class<?> api = Class.forName(API_CLASS);
        // Invoking the interface method on the player works only when the player's runtime class
        // implements it; otherwise invoke throws, and the caller logs it and returns 0 or false.
        Object balance = api.getMethod("getCobbleDollars").invoke(player);
        // Anything other than a non-negative Integer, null included, is treated as an error.
        if (!(balance instanceof Integer value) || value < 0) {
            throw new IllegalStateException("CobbleDollars returned an invalid balance");
        }
        return value;
    }

    private static void writeOnlineBalance(class_3222 player, int amount) throws ReflectiveOperationException {
        Class<?> api = Class.forName(API_CLASS);
        api.getMethod("setCobbleDollars", int.class).invoke(player, amount);
    }

    private static boolean updateOfflineBalance(MinecraftServer server, UUID playerUUID, long amount, boolean deposit) {
        // This is the same location that readOfflinePlayerData builds; the temporary file sits
        // beside it as <uuid>.dat.flan_rent.tmp, so the move stays within one directory.
        Path playerFile = server.method_27050(class_5218.field_24188).resolve("playerdata").resolve(playerUUID + ".dat");
        Path temporaryFile = playerFile.resolveSibling(playerFile.getFileName() + ".flan_rent.tmp");
        try {
            if (!Files.isRegularFile(playerFile)) {
                LOGGER.warn("Cannot update offline CobbleDollars for {}: player data file is missing", playerUUID);
                return false;
            }

            class_2487 data = class_2507.method_10633(playerFile.toFile());
            long balance = data.method_10545(BALANCE_TAG) ? data.method_10550(BALANCE_TAG) : 0;
            // A saved value outside 0..MAX_BALANCE stops the update before any arithmetic, and the
            // file is left as it is.
            if (balance < 0 || balance > MAX_BALANCE) {
                LOGGER.warn("Cannot update offline CobbleDollars for {}: invalid saved balance {}", playerUUID, balance);
                return false;
            }

            long updatedBalance;
            if (deposit) {
                updatedBalance = balance + amount;
                if (updatedBalance > MAX_BALANCE) {
                    LOGGER.warn("CobbleDollars balance limit would be exceeded for offline player {}", playerUUID);
                    return false;
                }
            } else {
                if (balance < amount) {
                    return false;
                }
                updatedBalance = balance - amount;
            }

            // Only the balance tag changes; the rest of the loaded data is written back as it was
            // read.
            data.method_10569(BALANCE_TAG, (int) updatedBalance);
            // Writing to the temporary file first means a failed write leaves the player file
            // untouched.
            class_2507.method_10630(data, temporaryFile.toFile());
            try {
                // Replaces the player file in one step where the file system supports atomic
                // moves; otherwise the plain replacing move below is used.
                Files.move(
                    temporaryFile,
                    playerFile,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
                );
            } catch (AtomicMoveNotSupportedException atomicMoveNotSupported) {
                Files.move(temporaryFile, playerFile, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception exception) {
            LOGGER.error("Could not update offline CobbleDollars balance for {}", playerUUID, exception);
            return false;
        } finally {
            // Runs on every exit. After a successful move the temporary file no longer exists and
            // this does nothing; after a failure it removes any leftover. A cleanup error is only
            // logged and does not change the result.
            try {
                Files.deleteIfExists(temporaryFile);
            } catch (Exception cleanupException) {
                LOGGER.warn("Could not remove temporary CobbleDollars player data file {}", temporaryFile, cleanupException);
            }
        }
    }

    private static class_2487 readOfflinePlayerData(MinecraftServer server, UUID playerUUID) throws Exception {
        Path playerFile = server.method_27050(class_5218.field_24188).resolve("playerdata").resolve(playerUUID + ".dat");
        File file = playerFile.toFile();
        // A missing file throws, which getBalance logs and turns into 0.
        if (!file.isFile()) {
            throw new IllegalStateException("Player data file is missing");
        }
        return class_2507.method_10633(file);
    }
}
