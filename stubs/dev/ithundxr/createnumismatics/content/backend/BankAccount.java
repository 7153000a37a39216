// Stand-in (stubs/) for Create Numismatics' bank account: a balance in spurs.
package dev.ithundxr.createnumismatics.content.backend;

public class BankAccount {
    private int balance;

    public synchronized int getBalance() {
        return balance;
    }

    public synchronized void deposit(int amount) {
        balance += amount;
    }

    /** Takes the amount if the balance covers it, or all that is there when partial is allowed. */
    public synchronized boolean deduct(int amount, boolean allowPartial) {
        if (balance < amount && !allowPartial) {
            return false;
        }
        balance -= Math.min(balance, amount);
        return true;
    }
}
