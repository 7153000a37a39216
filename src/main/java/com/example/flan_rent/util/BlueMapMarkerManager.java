package com.example.flan_rent.util;

import com.example.flan_rent.commands.AdminCommands;
import com.example.flan_rent.data.Config;
import com.example.flan_rent.data.RentalShopData;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.POIMarker;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one POI marker per rental shop, in the mod's own marker set on every BlueMap map of the
 * shop's world. BlueMap's classes are only touched when the bluemap mod is installed and the
 * config enables the integration.
 */
public class BlueMapMarkerManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("FlanRent-Markers");
    private static final String MARKER_SET_ID = "flan_rent_shops";
    private static final String MARKER_SET_LABEL = "Rental Shops";

    private static boolean available = false;
    private static class_3218 cachedServerLevel;
    private static int markersCreated = 0;
    private static int markersFailed = 0;

    public static void initialize() {
        available = FabricLoader.getInstance().isModLoaded("bluemap") && Config.isBlueMapEnabled();
    }

    public static boolean isBlueMapAvailable() {
        return available;
    }

    /** The level of the last marker update, whose server the markers are rebuilt for. */
    public static class_3218 getCachedServerLevel() {
        return cachedServerLevel;
    }


    private static String markerId(String shopName) {
        return "rental_shop_" + shopName;
    }

    /**
     * Creates or replaces the shop's marker on every map of its world.
     * @return whether the marker reached at least one map
     */
    public static boolean forceUpdateMarkerWithResult(class_3218 level, RentalShopData shop) {
        if (!available || level == null || shop == null) {
            return false;
        }
        // Cached even while BlueMap is not enabled yet, so that its enabling rebuilds the markers.
        cachedServerLevel = level;
        BlueMapWorld world = BlueMapAPI.getInstance().flatMap(api -> api.getWorld(level)).orElse(null);
        boolean attached = false;
        if (world != null) {
            POIMarker marker = POIMarker.builder()
                    .label(shop.name)
                    .position(shop.posX + 0.5, shop.posY, shop.posZ + 0.5)
                    .detail(RentalMarkerService.formatRentalInfoForBlueMap(shop, level))
                    .build();
            for (BlueMapMap map : world.getMaps()) {
                map.getMarkerSets().computeIfAbsent(MARKER_SET_ID, id -> new MarkerSet(MARKER_SET_LABEL))
                        .put(markerId(shop.name), marker);
                attached = true;
            }
        }
        if (attached) {
            markersCreated++;
        } else {
            markersFailed++;
        }
        return attached;
    }

    public static void removeRentalMarkers(String shopName) {
        if (!available || BlueMapAPI.getInstance().isEmpty()) {
            return;
        }
        for (BlueMapMap map : BlueMapAPI.getInstance().get().getMaps()) {
            MarkerSet markerSet = map.getMarkerSets().get(MARKER_SET_ID);
            if (markerSet != null) {
                markerSet.remove(markerId(shopName));
            }
        }
    }

    public static void removeAllRentalMarkers() {
        if (!available || BlueMapAPI.getInstance().isEmpty()) {
            return;
        }
        for (BlueMapMap map : BlueMapAPI.getInstance().get().getMaps()) {
            map.getMarkerSets().remove(MARKER_SET_ID);
        }
    }

    /** Rebuilds every shop's marker, as after BlueMap enables or reloads. */
    public static void rebuildAllMarkers() {
        if (!available || cachedServerLevel == null) {
            return;
        }
        removeAllRentalMarkers();
        resetMarkerCounters();
        for (RentalShopData shop : AdminCommands.rentalShops.values()) {
            forceUpdateMarkerWithResult(shop.getLevel(cachedServerLevel.method_8503()), shop);
        }
        logMarkerSummary();
    }

    public static void resetMarkerCounters() {
        markersCreated = 0;
        markersFailed = 0;
    }

    public static void logMarkerSummary() {
        LOGGER.info("BlueMap rental markers: {} created, {} failed", markersCreated, markersFailed);
    }
}
