// Stand-in (stubs/) for Impactor's account: a balance in currency units with two decimals.
package net.impactdev.impactor.api.economy.accounts;

import java.math.BigDecimal;

import net.impactdev.impactor.api.economy.transactions.EconomyTransaction;

public class Account {
    private BigDecimal balance = BigDecimal.ZERO.setScale(2);

    public synchronized BigDecimal balance() {
        return balance;
    }

    public synchronized EconomyTransaction deposit(BigDecimal amount) {
        balance = balance.add(amount);
        return new EconomyTransaction(true);
    }

    public synchronized EconomyTransaction withdraw(BigDecimal amount) {
        if (balance.compareTo(amount) < 0) {
            return new EconomyTransaction(false);
        }
        balance = balance.subtract(amount);
        return new EconomyTransaction(true);
    }
}
