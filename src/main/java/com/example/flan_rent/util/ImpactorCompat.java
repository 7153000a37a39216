/*
 * Reaches the Impactor economy API by reflection alone, so no Impactor type is referenced at
 * compile time. Each call looks up the EconomyService instance, then its primary currency, then
 * the player's account for that currency, and on that account invokes balance, withdraw or
 * deposit. Amounts cross this boundary as whole cents in a long, and as two-decimal BigDecimal
 * values inside Impactor. Failures are logged and become 0, false or a "$" symbol rather than
 * exceptions.
 */
package com.example.flan_rent.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reflection bridge for Impactor's economy API. */
public final class ImpactorCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");
    /**
     * Each of these type names is resolved through getImpactorClassLoader at every use.
     */
    private static final String ECONOMY_SERVICE = "net.impactdev.impactor.api.economy.EconomyService";
    private static final String ACCOUNT = "net.impactdev.impactor.api.economy.accounts.Account";
    private static final String CURRENCY_PROVIDER = "net.impactdev.impactor.api.economy.currency.CurrencyProvider";
    private static final String CURRENCY = "net.impactdev.impactor.api.economy.currency.Currency";
    private static final String TRANSACTION = "net.impactdev.impactor.api.economy.transactions.EconomyTransaction";
    private static final String PLAIN_TEXT_SERIALIZER = "net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer";

    private ImpactorCompat() {
    }

    public static long getBalanceCents(UUID playerUUID) {
        try {
            Object account = getAccount(playerUUID);
            if (account == null) {
                return 0L;
            }
            Object balance = apiClass(ACCOUNT).getMethod("balance").invoke(account);
            // A null or non-BigDecimal balance reads as 0 rather than as an error.
            if (!(balance instanceof BigDecimal value)) {
                return 0L;
            }
            // Converts currency units to cents, rounding half up: 12.345 becomes 1234.5 and then
            // 1235, while 12.344 becomes 1234. longValueExact throws when the result does not fit
            // a long, which lands in the catch and returns 0.
            return value.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (Exception exception) {
            LOGGER.error("Could not read Impactor balance for {}", playerUUID, exception);
            return 0L;
        }
    }

    public static boolean withdrawCents(UUID playerUUID, long cents) {
        return transact(playerUUID, cents, "withdraw");
    }

    public static boolean depositCents(UUID playerUUID, long cents) {
        return transact(playerUUID, cents, "deposit");
    }

    public static String getPrimaryCurrencySymbol() {
        try {
            Object currency = getPrimaryCurrency();
            if (currency == null) {
                return "$";
            }
            Object symbol = apiClass(CURRENCY).getMethod("symbol").invoke(currency);
            if (symbol == null) {
                return "$";
            }

            ClassLoader loader = getImpactorClassLoader();
            Class<?> serializerClass = Class.forName(PLAIN_TEXT_SERIALIZER, true, loader);
            // plainText is static, hence the null target.
            Object serializer = serializerClass.getMethod("plainText").invoke(null);
            // The serialize overload is picked at run time by whether its single parameter type
            // accepts the symbol object.
            for (Method method : serializerClass.getMethods()) {
                if (method.getName().equals("serialize")
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(symbol)) {
                    Object value = method.invoke(serializer, symbol);
                    // A null, non-String or blank result moves on to the next matching method, and
                    // finally to "$".
                    if (value instanceof String text && !text.isBlank()) {
                        return text;
                    }
                }
            }
            return "$";
        } catch (Exception exception) {
            LOGGER.debug("Could not read Impactor currency symbol; using '$'", exception);
            return "$";
        }
    }

    private static boolean transact(UUID playerUUID, long cents, String operation) {
        // Negative amounts are refused before any API call; 0 is passed through to Impactor.
        if (cents < 0) {
            return false;
        }
        try {
            Object account = getAccount(playerUUID);
            if (account == null) {
                return false;
            }
            // Scale 2 turns cents into currency units: 1250 becomes 12.50.
            BigDecimal amount = BigDecimal.valueOf(cents, 2);
            // operation is used as the literal method name on Account; a name without a
            // one-BigDecimal overload throws NoSuchMethodException and ends in the catch as false.
            Object transaction = apiClass(ACCOUNT).getMethod(operation, BigDecimal.class)
                    .invoke(account, amount);
            if (transaction == null) {
                return false;
            }
            Object successful = apiClass(TRANSACTION).getMethod("successful").invoke(transaction);
            // Any result other than Boolean.TRUE, null included, counts as failure.
            return Boolean.TRUE.equals(successful);
        } catch (Exception exception) {
            LOGGER.error("Could not {} Impactor funds for {}", operation, playerUUID, exception);
            return false;
        }
    }

    private static Object getAccount(UUID playerUUID) throws Exception {
        Object service = getEconomyService();
        if (service == null) {
            return null;
        }
        Object currency = getPrimaryCurrency(service);
        if (currency == null) {
            return null;
        }
        Class<?> serviceApi = Class.forName(ECONOMY_SERVICE, true, getImpactorClassLoader());
        Object future = serviceApi.getMethod("account", apiClass(CURRENCY), UUID.class)
                .invoke(service, currency, playerUUID);
        if (future instanceof CompletableFuture<?> accountFuture) {
            // join blocks the calling thread until the account lookup completes; a failed future
            // throws CompletionException, which the public callers catch.
            return accountFuture.join();
        }
        // A result that is not a future is treated as no account.
        return null;
    }

    private static Object getPrimaryCurrency() throws Exception {
        Object service = getEconomyService();
        return service == null ? null : getPrimaryCurrency(service);
    }

    private static Object getPrimaryCurrency(Object service) throws Exception {
        Object provider = apiClass(ECONOMY_SERVICE).getMethod("currencies").invoke(service);
        return provider == null ? null : apiClass(CURRENCY_PROVIDER).getMethod("primary").invoke(provider);
    }

    private static Object getEconomyService() throws Exception {
        Class<?> serviceApi = Class.forName(ECONOMY_SERVICE, true, getImpactorClassLoader());
        return serviceApi.getMethod("instance").invoke(null);
    }

    private static Class<?> apiClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, getImpactorClassLoader());
    }

    private static ClassLoader getImpactorClassLoader() {
        // Prefers the thread's context loader and falls back to this class's own loader when the
        // thread has none.
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        return contextLoader != null ? contextLoader : ImpactorCompat.class.getClassLoader();
    }
}
