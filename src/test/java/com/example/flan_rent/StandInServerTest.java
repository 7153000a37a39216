package com.example.flan_rent;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the stand-in server in a fresh run folder and drives it without waiting on the clock. */
abstract class StandInServerTest {
    @TempDir
    Path runDir;

    StandInServer start(String... mods) throws Exception {
        return new StandInServer(runDir, Set.of(mods));
    }

    /**
     * Ticks past the shops' loading (and the listeners' next checks), then runs the lines; answers
     * with all that was printed.
     */
    static String run(StandInServer server, String... lines) {
        for (int tick = 0; tick < 220; tick++) {
            server.tick();
        }
        StringBuilder output = new StringBuilder();
        for (String line : lines) {
            output.append(server.run(line));
        }
        return output.toString();
    }
}
