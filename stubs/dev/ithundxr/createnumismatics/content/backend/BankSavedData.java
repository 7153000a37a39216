// Stand-in (stubs/) for Create Numismatics' saved bank data: an account for each player who has
// joined the server.
package dev.ithundxr.createnumismatics.content.backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public class BankSavedData {
    private static final BankSavedData DATA = new BankSavedData();
    private final Map<UUID, BankAccount> accounts = new ConcurrentHashMap<>();

    public static BankSavedData load(MinecraftServer server) {
        return DATA;
    }

    public Map<UUID, BankAccount> getAccounts() {
        return accounts;
    }

    public BankAccount getOrCreateAccount(UUID player) {
        return accounts.computeIfAbsent(player, uuid -> new BankAccount());
    }
}
