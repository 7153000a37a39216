// Stand-in (stubs/) for Lightman's Currency's team: an owner, members and a team bank account.
package io.github.lightman314.lightmanscurrency.common.teams;

import io.github.lightman314.lightmanscurrency.common.money.bank.BankAccount;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;

public class Team {
    private final long id;
    private final String name;
    private final UUID owner;
    private final List<UUID> members;
    private final BankAccount bankAccount = new BankAccount();

    Team(long id, String name, UUID owner, List<UUID> members) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.members = members;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isOwner(class_1657 player) {
        return owner.equals(player.method_5667());
    }

    public boolean isAdmin(UUID player) {
        return owner.equals(player);
    }

    public boolean isMember(UUID player) {
        return isAdmin(player) || members.contains(player);
    }

    public boolean hasBankAccount() {
        // Always true here; in Lightman's Currency a team has a bank account only once one has
        // been created for it.
        return true;
    }

    public boolean canAccessBankAccount(class_1657 player) {
        return isMember(player.method_5667());
    }

    public BankAccount getBankAccount() {
        return bankAccount;
    }
}
