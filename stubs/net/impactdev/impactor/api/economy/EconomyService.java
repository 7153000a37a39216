// Stand-in (stubs/) for Impactor's economy service: one primary currency, an account per player.
package net.impactdev.impactor.api.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.impactdev.impactor.api.economy.currency.CurrencyProvider;

public class EconomyService {
    private static final EconomyService INSTANCE = new EconomyService();
    private final CurrencyProvider currencies = new CurrencyProvider();
    private final Map<UUID, Account> accounts = new ConcurrentHashMap<>();

    public static EconomyService instance() {
        return INSTANCE;
    }

    public CurrencyProvider currencies() {
        return currencies;
    }

    public CompletableFuture<Account> account(Currency currency, UUID player) {
        // Ignores the currency and gives one account per player, while Impactor keeps an account
        // per currency.
        return CompletableFuture.completedFuture(accounts.computeIfAbsent(player, uuid -> new Account()));
    }
}
