// Stand-in (stubs/) for Lightman's Currency's bank account: the coins it holds.
package io.github.lightman314.lightmanscurrency.common.money.bank;

import com.mojang.datafixers.util.Pair;

import io.github.lightman314.lightmanscurrency.common.money.CoinValue;

public class BankAccount {
    private long coins;

    public synchronized CoinValue getCoinStorage() {
        return new CoinValue(coins);
    }

    public static boolean ServerGiveCoins(BankAccount account, CoinValue amount) {
        synchronized (account) {
            account.coins += amount.getRawValue();
        }
        return true;
    }

    /** Takes what the account holds, up to the amount asked, and tells what was taken. */
    public static Pair<Boolean, CoinValue> ServerTakeCoins(BankAccount account, CoinValue amount) {
        synchronized (account) {
            long taken = Math.min(account.coins, amount.getRawValue());
            account.coins -= taken;
            return new Pair<>(true, new CoinValue(taken));
        }
    }
}
