/*
 * Checks what the mod does at server start: the default config written on the first start, the
 * currency backend picked from the config and the installed mods, and shops saved by one run
 * loaded by the next with prices converted to the new backend's unit. Each start reuses the same
 * runDir, so it reads what the previous run wrote there.
 */
package com.example.flan_rent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.flan_rent.commands.AdminCommands;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class StartupTest extends StandInServerTest {
    @Test
    void firstStartWritesDefaultConfigAndRegistersCommands() throws Exception {
        StandInServer server = start("lightmanscurrency");
        String config = Files.readString(runDir.resolve("config/flan_rent.json"));
        // A first start writes blueMapEnabled true and currencyPreference AUTO.
        assertTrue(config.contains("\"blueMapEnabled\": true") && config.contains("\"currencyPreference\": \"AUTO\""), config);
        assertTrue(run(server, "rent list").contains("There are no rental shops"));
    }

    @Test
    void currencyPreferenceChoosesAmongInstalledModsAndUnreadableValuesFallBack() throws Exception {
        Path config = runDir.resolve("config/flan_rent.json");
        Files.createDirectories(config.getParent());
        // impactor is chosen when it is preferred and installed; next, an unreadable
        // blueMapEnabled and an unknown preference leave Lightman's Currency chosen among the two
        // mods, and start() with no mods gives NONE.
        Files.writeString(config, "{\"blueMapEnabled\": true, \"currencyPreference\": \"impactor\"}");
        start("lightmanscurrency", "impactor");
        assertEquals(CurrencyModCompat.CurrencyMod.IMPACTOR, CurrencyModCompat.getLoadedCurrencyMod());

        Files.writeString(config, "{\"blueMapEnabled\": \"sometimes\", \"currencyPreference\": \"gold\"}");
        start("lightmanscurrency", "impactor");
        assertEquals(CurrencyModCompat.CurrencyMod.LIGHTMANS_CURRENCY, CurrencyModCompat.getLoadedCurrencyMod());

        start();
        assertEquals(CurrencyModCompat.CurrencyMod.NONE, CurrencyModCompat.getLoadedCurrencyMod());
    }

    @Test
    void shopsSavedByOneRunLoadInTheNextAndPricesFollowTheBackendsUnit() throws Exception {
        StandInServer server = start("lightmanscurrency");
        run(server, "join StartAdmin 5 64 5", "op StartAdmin", "claim StartOwner 0 0 20 20",
                "StartAdmin: /rentadmin create corner 25 3", "StartAdmin: /rentadmin create vast 5 100000000000000000",
                "stop");

        run(start("impactor"), "stop");
        // Prices 25 and 3 saved under lightmanscurrency load under impactor as 2500 and 300, a
        // factor of 100, and the file is rewritten with them.
        assertEquals(2500, AdminCommands.rentalShops.get("corner").purchasePrice);
        assertEquals(300, AdminCommands.rentalShops.get("corner").rentCost);
        // vast's rent times 100 would pass Long.MAX_VALUE, about 9.2e18, and its price is expected
        // to stay 5 unconverted.
        assertEquals(5, AdminCommands.rentalShops.get("vast").purchasePrice);
        assertTrue(Files.readString(runDir.resolve("config/flan_rent_shops.json")).contains("\"purchasePrice\": 2500"));

        server = start("numismatics");
        String output = run(server, "rent list");
        assertEquals(2, AdminCommands.rentalShops.size());
        // Under numismatics the same 2500 and 300 show as 25 and 3 Spurs, and both shops load.
        assertTrue(output.contains("corner: price 25 Spurs, daily rent 3 Spurs, AVAILABLE"), output);
    }
}
