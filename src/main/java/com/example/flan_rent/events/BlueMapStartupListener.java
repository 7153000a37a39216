package com.example.flan_rent.events;

import com.example.flan_rent.util.BlueMapMarkerManager;

import de.bluecolored.bluemap.api.BlueMapAPI;

/**
 * Rebuilds the rental markers whenever BlueMap enables or reloads after the first build.
 */
public class BlueMapStartupListener {
    private static boolean registered = false;

    public static void onServerStarted() {
        BlueMapMarkerManager.initialize();
        if (registered || !BlueMapMarkerManager.isBlueMapAvailable()) {
            return;
        }
        registered = true;
        BlueMapAPI.onEnable(api -> BlueMapMarkerManager.rebuildAllMarkers());
    }
}
