package com.example.flan_rent.data;

import com.example.flan_rent.util.LightmansCurrencyTeamBankHelper.BankAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * One rental shop, as saved in the shops file. Prices are whole units, or cents while
 * impactorCentsMigrated is set.
 */
public class RentalShopData {
    public String name;
    public String dimension;
    public int posX;
    public int posY;
    public int posZ;
    public long purchasePrice;
    public long rentCost;
    public boolean impactorCentsMigrated;

    /** Who is paid: a player, or a Lightman's Currency team bank when payeeTeamID is set. */
    public UUID payeeUUID;
    public String payeeName;
    public Long payeeTeamID;

    /** The renter, and the team bank the rent is paid from, if any. A null renterName means available. */
    public UUID renterUUID;
    public String renterName;
    public Long renterTeamID;
    /** Epoch milliseconds up to which rent is paid; 0 before a first payment. */
    public long lastRentPayment;
    public int missedRents;

    public class_2338 getPosition() {
        return new class_2338(posX, posY, posZ);
    }

    /** The shop's world; the overworld when none is stored, null when the stored one is unknown. */
    public class_3218 getLevel(MinecraftServer server) {
        if (dimension == null) {
            return server.method_30002();
        }
        try {
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, new class_2960(dimension));
            return server.method_3847(key);
        } catch (Exception e) {
            return null;
        }
    }

    public BankAccount getPayeeAccount() {
        return payeeTeamID != null
                ? new BankAccount(BankAccount.Type.TEAM, payeeTeamID)
                : new BankAccount(BankAccount.Type.PLAYER, payeeUUID);
    }

    public BankAccount getRenterAccount() {
        return renterTeamID != null
                ? new BankAccount(BankAccount.Type.TEAM, renterTeamID)
                : new BankAccount(BankAccount.Type.PLAYER, renterUUID);
    }

    public String getFormattedLastRentPaymentDate() {
        return lastRentPayment == 0 ? "Never" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lastRentPayment));
    }

    public boolean isBehindOnPayments() {
        return missedRents > 0;
    }

    public int getMissedRentCount() {
        return missedRents;
    }
}
