// Stand-in (stubs/) for Impactor's transaction result.
package net.impactdev.impactor.api.economy.transactions;

public class EconomyTransaction {
    private final boolean successful;

    public EconomyTransaction(boolean successful) {
        this.successful = successful;
    }

    public boolean successful() {
        return successful;
    }
}
