/*
 * Drives /rent and /rentadmin through the StandInServer and checks the printed output, the
 * balances and the claim's co-owner group. Each test starts a server with the named currency mods,
 * scripts joins, claims, gifts and commands as text lines, and asserts on the text that run
 * returns. coOwners reads the Flan claim at 5 64 5 to see who holds the co-owner group. The cases
 * are a rent and a leave under each backend, team banks as payer and payee, refused commands that
 * change nothing, deleting one of two shops in a claim, a run with no currency mod, an
 * undeliverable payment given back and an offline payee.
 */
package com.example.flan_rent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.flan_rent.commands.AdminCommands;

import io.github.flemmli97.flan.claim.ClaimStorage;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

class CommandsTest extends StandInServerTest {
    /**
     * Names in AdminCommands.CO_OWNER_GROUP of the claim covering 5 64 5; every test that calls
     * this has claimed 0 0 to 20 20 first.
     */
    private static List<String> coOwners(StandInServer server) {
        return ClaimStorage.get(server.server.method_30002()).getClaimAt(new class_2338(5, 64, 5))
                .playersFromGroup(server.server, AdminCommands.CO_OWNER_GROUP);
    }

    @ParameterizedTest
    @ValueSource(strings = {"lightmanscurrency", "numismatics", "cobbledollars", "impactor"})
    void playerRentsAndLeavesAShopPayingTheClaimOwner(String currency) throws Exception {
        // The name carries the backend name's length, e.g. Owner17 and Renter17 for
        // lightmanscurrency, or Owner8 for impactor.
        String owner = "Owner" + currency.length();
        String renter = "Renter" + currency.length();
        StandInServer server = start(currency);
        run(server, "join Admin 5 64 5", "op Admin", "join " + owner + " 1 64 1", "claim " + owner + " 0 0 20 20",
                "join " + renter + " 6 64 6", "give " + renter + " 150", "Admin: /rentadmin create stall 100 10");

        String output = run(server, renter + ": /rent take stall", "balance " + renter, "balance " + owner,
                renter + ": /rent info", renter + ": /rent list");
        // The renter starts with 150 and the price is 100, so 50 is left, and the 100 goes to the
        // claim owner, not to Admin who created the shop.
        assertTrue(output.contains(renter + ": " + currency + "=50"), output);
        assertTrue(output.contains(owner + ": " + currency + "=100"), output);
        assertTrue(output.contains("Status: RENTED by " + renter) && output.contains("stall: price"), output);
        // Taking the shop puts the renter into the claim's co-owner group, and leaving it empties
        // the group again.
        assertEquals(List.of(renter), coOwners(server));

        output = run(server, renter + ": /rent leave stall", renter + ": /rent list");
        assertTrue(output.contains("You no longer rent 'stall'") && output.contains("AVAILABLE"), output);
        assertEquals(List.of(), coOwners(server));
    }

    @Test
    void teamBanksPayAndArePaidUnderLightmansCurrency() throws Exception {
        StandInServer server = start("lightmanscurrency");
        String output = run(server, "join TeamAdmin 5 64 5", "op TeamAdmin", "claim admin 0 0 20 20",
                "team Guild TeamAdmin", "team Crew Captain Sailor", "give team:Crew 300", "join Sailor 6 64 6",
                "TeamAdmin: /rentadmin create dock 200 20 Guild", "Sailor: /rent take dock Guild",
                "Sailor: /rent take dock Crew", "balance team:Crew", "balance team:Guild");
        // Crew starts with 300 and pays the 200 price, leaving 100, while Guild, named as payee at
        // creation, receives 200; the take naming Guild is refused because Sailor is only in Crew.
        assertTrue(output.contains("paid to Team Bank: Guild"), output);
        assertTrue(output.contains("Error: You are not a member of that team"), output);
        assertTrue(output.contains("team:Crew: 100") && output.contains("team:Guild: 200"), output);
    }

    @Test
    void refusedCommandsChangeNothing() throws Exception {
        StandInServer server = start("lightmanscurrency");
        String output = run(server, "join Boss 5 64 5", "op Boss", "claim Boss 0 0 20 20", "join Poor 6 64 6",
                "join Rich 7 64 7", "give Poor 10", "give Rich 500", "Boss: /rentadmin create kiosk 100 10",
                "Poor: /rent take kiosk", "Rich: /rent take kiosk", "Poor: /rent take kiosk",
                "Boss: /rentadmin create kiosk 1 1", "Boss: /rentadmin delete nothing", "Poor: /rent leave kiosk",
                "join Boss 100 64 100", "Boss: /rentadmin create field 1 1", "balance Poor", "balance Boss");
        // Poor holds 10 against a price of 100, so the first take fails; after Rich rents, Poor's
        // second take meets the already-rented check instead.
        assertTrue(output.contains("Error: Could not rent 'kiosk': Not enough money"), output);
        assertTrue(output.contains("Error: 'kiosk' is already rented"), output);
        assertTrue(output.contains("Error: A rental shop named 'kiosk' already exists"), output);
        assertTrue(output.contains("Error: No rental shop named 'nothing'"), output);
        assertTrue(output.contains("Error: You do not rent 'kiosk'"), output);
        // Boss has moved to 100 64 100, outside the 0 0 to 20 20 claim, before creating field.
        assertTrue(output.contains("Error: You must stand inside a Flan claim"), output);
        // Poor still has the 10 it was given, and Boss holds only Rich's 100, so none of the
        // refused commands moved money.
        assertTrue(output.contains("Poor: lightmanscurrency=10") && output.contains("Boss: lightmanscurrency=100"), output);
        assertEquals(List.of("Rich"), coOwners(server));

        // After the delete the co-owner group is empty, and a fresh start over the same folder
        // lists no shops, so the delete was saved as well.
        run(server, "Boss: /rentadmin delete kiosk", "stop");
        assertEquals(List.of(), coOwners(server));
        assertTrue(run(start("lightmanscurrency"), "rent list").contains("There are no rental shops"));
    }

    @Test
    void deletingOneOfTwoShopsInAClaimKeepsTheOtherFound() throws Exception {
        StandInServer server = start("lightmanscurrency");
        // Both shops lie in the same claim; after first is deleted, /rent info at 8 64 8 must
        // still find second.
        String output = run(server, "join Lead 5 64 5", "op Lead", "claim Lead 0 0 20 20",
                "Lead: /rentadmin create first 1 1", "join Lead 8 64 8", "Lead: /rentadmin create second 1 1",
                "Lead: /rentadmin delete first", "Lead: /rent info");
        assertTrue(output.contains("Rental shop 'second'"), output);
    }

    @Test
    void noCurrencyModOrATeamBankWithAnotherBackendIsRefused() throws Exception {
        // start() with no mods leaves no currency backend: the Club team bank is refused as payee
        // so club is never stored, while free, priced 0, is created but cannot be taken.
        StandInServer server = start();
        String output = run(server, "join Op 5 64 5", "op Op", "claim Op 0 0 20 20", "join Buyer 6 64 6",
                "team Club Op", "Op: /rentadmin create free 0 0", "Op: /rentadmin create club 0 0 Club",
                "Buyer: /rent take free");
        assertTrue(output.contains("Error: No team bank or online player named 'Club'"), output);
        assertTrue(output.contains("Error: Could not rent 'free': No currency mod is installed"), output);
        assertFalse(AdminCommands.rentalShops.containsKey("club"));
    }

    @Test
    void aPaymentThatCannotBeDeliveredIsGivenBack() throws Exception {
        StandInServer server = start("numismatics");
        // The claim belongs to Ghost, who never joins in this script; under numismatics the 30
        // cannot reach the owner, so the take fails and Spender keeps all 50.
        String output = run(server, "join Clerk 5 64 5", "op Clerk", "claim Ghost 0 0 20 20",
                "Clerk: /rentadmin create vault 30 3", "join Spender 6 64 6", "give Spender 50",
                "Spender: /rent take vault", "balance Spender");
        assertTrue(output.contains("Error: Could not rent 'vault': The payment could not be delivered"), output);
        assertTrue(output.contains("Spender: numismatics=50"), output);
    }

    @Test
    void cobbleDollarsReachAnOfflinePayeeThroughTheSavedPlayerFile() throws Exception {
        StandInServer server = start("cobbledollars");
        // Keeper leaves before Visitor rents, so the price goes to an offline payee: Keeper ends
        // with 40 and Visitor with 10 of the 50.
        String output = run(server, "join Keeper 1 64 1", "op Keeper", "claim Keeper 0 0 20 20", "join Keeper 5 64 5",
                "Keeper: /rentadmin create booth 40 4", "leave Keeper", "join Visitor 6 64 6", "give Visitor 50",
                "Visitor: /rent take booth", "balance Keeper", "balance Visitor");
        assertTrue(output.contains("Keeper: cobbledollars=40") && output.contains("Visitor: cobbledollars=10"), output);
    }
}
