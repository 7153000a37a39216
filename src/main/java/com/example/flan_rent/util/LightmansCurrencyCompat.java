/*
 * Thin static layer over Lightman's Currency bank and team save data. Lookups return null for a
 * missing account or team, and balances are raw coin values. Deposits and withdrawals go through
 * only for non-negative amounts that a CoinValue represents exactly.
 */
package com.example.flan_rent.util;

import com.mojang.datafixers.util.Pair;

import io.github.lightman314.lightmanscurrency.common.money.CoinValue;
import io.github.lightman314.lightmanscurrency.common.money.bank.BankAccount;
import io.github.lightman314.lightmanscurrency.common.money.bank.BankSaveData;
import io.github.lightman314.lightmanscurrency.common.teams.Team;
import io.github.lightman314.lightmanscurrency.common.teams.TeamSaveData;

import java.util.List;
import java.util.UUID;

public final class LightmansCurrencyCompat {
    private LightmansCurrencyCompat() {
    }

    public static BankAccount getPlayerBank(UUID playerUUID) {
        // A null UUID returns null before the save data is queried.
        return playerUUID == null ? null : BankSaveData.GetBankAccount(false, playerUUID);
    }

    public static Team getTeam(long teamID) {
        return TeamSaveData.GetTeam(false, teamID);
    }

    public static BankAccount getTeamBank(long teamID) {
        Team team = getTeam(teamID);
        return team != null && team.hasBankAccount() ? team.getBankAccount() : null;
    }

    public static List<Team> getTeams() {
        return TeamSaveData.GetAllTeams(false);
    }

    public static long getBalance(BankAccount account) {
        // A null account or null coin storage counts as a balance of 0.
        return account == null || account.getCoinStorage() == null
            ? 0L
            : account.getCoinStorage().getRawValue();
    }

    public static String formatAmount(long amount) {
        // Negative amounts are printed as plain numbers, because no CoinValue is built for them.
        if (amount < 0) return Long.toString(amount);
        return new CoinValue(amount).getString();
    }

    public static boolean deposit(BankAccount account, long amount) {
        CoinValue value = createValue(amount);
        return account != null && value != null && BankAccount.ServerGiveCoins(account, value);
    }

    public static boolean withdraw(BankAccount account, long amount) {
        CoinValue requested = createValue(amount);
        // The balance check comes first, so a request larger than the raw balance fails without
        // touching the account.
        if (account == null || requested == null || getBalance(account) < amount) return false;

        Pair<Boolean, CoinValue> result = BankAccount.ServerTakeCoins(account, requested);
        if (result == null || !Boolean.TRUE.equals(result.getFirst())) return false;

        CoinValue withdrawn = result.getSecond();
        long withdrawnAmount = withdrawn == null ? 0L : withdrawn.getRawValue();
        // Succeeds only when exactly the requested amount came out: a request of 500 that yields
        // 300 gives the 300 back and returns false.
        if (withdrawnAmount == amount) return true;
        if (withdrawnAmount > 0L) BankAccount.ServerGiveCoins(account, new CoinValue(withdrawnAmount));
        return false;
    }

    /**
     * Returns null for negatives and for amounts whose CoinValue does not report the same raw
     * value, so callers act only on exact values.
     */
    private static CoinValue createValue(long amount) {
        if (amount < 0L) return null;
        CoinValue value = new CoinValue(amount);
        return value.getRawValue() == amount ? value : null;
    }
}
