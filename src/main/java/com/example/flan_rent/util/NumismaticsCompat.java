/*
 * Reads, withdraws and deposits Create Numismatics bank balances through reflection, finding the
 * mod's classes by name at call time. Each public method first resolves the player's account
 * through getAccount. getAccount loads the server's saved bank data and looks the UUID up in its
 * account map. Any missing account or reflection failure is logged and turns into 0 or false, so
 * callers cannot tell an empty balance from a failed read.
 */
package com.example.flan_rent.util;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NumismaticsCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");

    private static final String SAVED_DATA_CLASS =
            "dev.ithundxr.createnumismatics.content.backend.BankSavedData";
    private static final String ACCOUNT_CLASS =
            "dev.ithundxr.createnumismatics.content.backend.BankAccount";
    /**
     * Caps amounts at the int range because deduct and deposit take an int. For example,
     * 3_000_000_000 is rejected here instead of wrapping to a negative value in the cast.
     */
    private static final long MAX_TRANSACTION = Integer.MAX_VALUE;

    private NumismaticsCompat() {
    }

    public static long getBalance(MinecraftServer server, UUID playerUUID) {
        try {
            Object account = getAccount(server, playerUUID);
            if (account == null) {
                return 0L;
            }
            Method getBalance = account.getClass().getMethod("getBalance");
            return ((Number) getBalance.invoke(account)).longValue();
        } catch (Exception e) {
            LOGGER.error("Could not read Numismatics balance for {}", playerUUID, e);
            return 0L;
        }
    }

    public static boolean withdraw(MinecraftServer server, UUID playerUUID, long amount) {
        // Zero passes this check and reaches deduct. Only negative or oversized amounts stop here.
        if (amount < 0 || amount > MAX_TRANSACTION) {
            return false;
        }
        try {
            Object account = getAccount(server, playerUUID);
            if (account == null) {
                return false;
            }
            Method deduct = Class.forName(ACCOUNT_CLASS).getMethod("deduct", int.class, boolean.class);
            Object result = deduct.invoke(account, (int) amount, false);
            // A null or non-Boolean result counts as a failed withdrawal.
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            LOGGER.error("Could not withdraw Numismatics funds from {}", playerUUID, e);
            return false;
        }
    }

    public static boolean deposit(MinecraftServer server, UUID playerUUID, long amount) {
        if (amount < 0 || amount > MAX_TRANSACTION) {
            return false;
        }
        try {
            Object account = getAccount(server, playerUUID);
            if (account == null) {
                return false;
            }
            // The return value of deposit is ignored, so success means only that the call threw
            // nothing.
            Class.forName(ACCOUNT_CLASS).getMethod("deposit", int.class).invoke(account, (int) amount);
            return true;
        } catch (Exception e) {
            LOGGER.error("Could not deposit Numismatics funds to {}", playerUUID, e);
            return false;
        }
    }

    private static Object getAccount(MinecraftServer server, UUID playerUUID) throws Exception {
        if (server == null || playerUUID == null) {
            return null;
        }
        Class<?> savedDataClass = Class.forName(SAVED_DATA_CLASS);
        // Invoked with a null receiver, so load must be static.
        Object savedData = savedDataClass.getMethod("load", MinecraftServer.class).invoke(null, server);
        if (savedData == null) {
            return null;
        }
        Object accounts = savedDataClass.getMethod("getAccounts").invoke(savedData);
        // If getAccounts does not return a Map, there is no account to find, so this returns null.
        if (!(accounts instanceof Map<?, ?> accountMap)) {
            return null;
        }
        return accountMap.get(playerUUID);
    }
}
