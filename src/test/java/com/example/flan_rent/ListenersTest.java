/*
 * Checks the rent handling that runs on the server's ticks: daily rent charged for days passed
 * while the server was down, unpaid days counted as missed and reported, a shop dropped when its
 * claim is removed, and a renter who loses the shop when taken out of the co-owner group.
 * moveLastPaymentsBack edits the saved shops file between runs, so whole days seem to pass without
 * waiting.
 */
package com.example.flan_rent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ListenersTest extends StandInServerTest {
    /**
     * 86,400,000 ms; starting from 24L keeps the product in long.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    @Test
    void rentIsChargedForEveryDayWhileDownAndUnpaidDaysCountAsMissed() throws Exception {
        StandInServer server = start("lightmanscurrency");
        run(server, "join Landlord 5 64 5", "op Landlord", "claim Landlord 0 0 20 20", "claim Landlord 40 0 60 20",
                "join Payer 6 64 6", "join Broke 41 64 5", "give Payer 250", "give Broke 100",
                "Landlord: /rentadmin create north 100 50", "join Landlord 45 64 5",
                "Landlord: /rentadmin create south 100 50", "Payer: /rent take north", "Broke: /rent take south", "stop");
        // Payer holds 250: 100 for the take and three days at 50, ending at 0; Broke spends all
        // 100 on the price and pays none of the three days, so Landlord gets 100 + 100 + 150 =
        // 350.
        moveLastPaymentsBack(3);

        server = start("lightmanscurrency");
        String output = run(server, "balance Payer", "balance Landlord", "join Broke 45 64 5", "join Payer 6 64 6");
        output += run(server, "Broke: /rent info", "Payer: /rent info", "give Broke 50", "stop");
        assertTrue(output.contains("Payer: lightmanscurrency=0") && output.contains("Landlord: lightmanscurrency=350"), output);
        assertTrue(output.contains("[to Broke] Your rental shop 'south' is behind on payments: 3 missed rent(s)"), output);
        assertTrue(output.contains("[to Broke] Missed rents: 3") && output.contains("[to Payer] Missed rents: 0"), output);
        assertTrue(!output.contains("[to Payer] Your rental shop"), output);

        // One more day passes; the 50 given to Broke in the last run is expected to pay it,
        // leaving Missed rents at 0 and a balance of 0.
        moveLastPaymentsBack(1);
        output = run(start("lightmanscurrency"), "join Broke 45 64 5", "Broke: /rent info", "balance Broke");
        assertTrue(output.contains("Missed rents: 0") && output.contains("Broke: lightmanscurrency=0"), output);
    }

    private void moveLastPaymentsBack(int days) throws Exception {
        Path file = runDir.resolve("config/flan_rent_shops.json");
        JsonObject shops = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (String name : shops.keySet()) {
            JsonObject shop = shops.getAsJsonObject(name);
            // Moves every shop's lastRentPayment back by whole days and rewrites the file with all
            // other fields as read.
            shop.addProperty("lastRentPayment", shop.get("lastRentPayment").getAsLong() - days * DAY_MILLIS);
        }
        Files.writeString(file, shops.toString());
    }

    @Test
    void shopWhoseClaimIsDeletedIsRemoved() throws Exception {
        StandInServer server = start("numismatics");
        run(server, "join Mayor 5 64 5", "op Mayor", "claim Mayor 0 0 20 20", "Mayor: /rentadmin create plaza 0 0",
                "unclaim 5 5");
        assertTrue(run(server, "rent list").contains("There are no rental shops"));
    }

    @Test
    void renterTakenOutOfCoOwnerGroupLosesTheShop() throws Exception {
        StandInServer server = start("numismatics");
        run(server, "join Lord 5 64 5", "op Lord", "claim Lord 0 0 20 20", "Lord: /rentadmin create tower 0 0",
                "join Tenant 6 64 6", "Tenant: /rent take tower", "group 5 5 Tenant none");
        assertTrue(run(server, "rent list").contains("tower: price 0 Spurs, daily rent 0 Spurs, AVAILABLE"));
    }
}
