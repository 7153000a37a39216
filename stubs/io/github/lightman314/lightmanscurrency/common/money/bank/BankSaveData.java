// Stand-in (stubs/) for Lightman's Currency's saved bank data: every player has a bank account.
package io.github.lightman314.lightmanscurrency.common.money.bank;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BankSaveData {
    private static final Map<UUID, BankAccount> ACCOUNTS = new ConcurrentHashMap<>();

    public static BankAccount GetBankAccount(boolean isClient, UUID player) {
        return ACCOUNTS.computeIfAbsent(player, uuid -> new BankAccount());
    }
}
