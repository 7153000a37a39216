/*
 * Checks the BlueMap markers that rental shops get, using the printed "markers" output of the
 * StandInServer. One test creates a shop in the overworld and one in the_nether, restarts, and
 * expects each marker on its own world's map, then the renter shown after a rent and the deleted
 * shop's marker gone. The other writes a config with blueMapEnabled false and expects the shop to
 * be created with no marker set printed.
 */
package com.example.flan_rent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class BlueMapMarkersTest extends StandInServerTest {
    @Test
    void shopsShowOnTheirWorldsMapsAndFollowEveryChange() throws Exception {
        StandInServer server = start("lightmanscurrency", "bluemap");
        run(server, "join Cartographer 5 64 5", "op Cartographer", "claim Cartographer 0 0 20 20",
                "claim admin 100 100 120 120 the_nether", "Cartographer: /rentadmin create bazaar 10 1",
                "join Cartographer 110 70 110 the_nether", "Cartographer: /rentadmin create forge 10 1", "stop");

        // A second start over the same runDir, so these markers come from what the first run left
        // in the run folder.
        server = start("lightmanscurrency", "bluemap");
        String markers = run(server, "markers");
        // (?s) lets .* cross line breaks, and the pattern also fixes the map order overworld,
        // the_nether, the_end; standing at 5 64 5 gives a marker at 5.5, 64.0, 5.5.
        assertTrue(markers.matches("(?s).*map overworld .*rental_shop_bazaar: bazaar at 5.5, 64.0, 5.5: .*"
                + "Status:</b> 🔓 AVAILABLE.*map the_nether .*rental_shop_forge: forge at 110.5, 70.0, 110.5.*map the_end.*"), markers);

        markers = run(server, "join Merchant 6 64 6", "give Merchant 10", "Merchant: /rent take bazaar", "markers");
        assertTrue(markers.contains("<b>Renter:</b> Merchant"), markers);
        markers = run(server, "join Cartographer 5 64 5", "op Cartographer", "Cartographer: /rentadmin delete forge", "markers");
        assertFalse(markers.contains("rental_shop_forge"), markers);
    }

    @Test
    void noMarkersWhenTheConfigTurnsBlueMapOff() throws Exception {
        Path config = runDir.resolve("config/flan_rent.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"blueMapEnabled\": false, \"currencyPreference\": \"AUTO\"}");
        StandInServer server = start("lightmanscurrency", "bluemap");
        String output = run(server, "join Hermit 5 64 5", "op Hermit", "claim Hermit 0 0 20 20",
                "Hermit: /rentadmin create hut 1 1", "markers");
        assertTrue(output.contains("Created rental shop 'hut'") && !output.contains("marker set"), output);
    }
}
