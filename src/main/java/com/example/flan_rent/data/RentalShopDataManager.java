/*
 * Stores the whole shop map as one pretty-printed JSON object keyed by shop name; loadShops
 * produces that map and saveShops replaces the file with it.
 */
package com.example.flan_rent.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads and writes the shops file, config/flan_rent_shops.json, keyed by shop name.
 */
public class RentalShopDataManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path shopsFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("flan_rent_shops.json");
    }

    /** A missing file means no shops. */
    public static Map<String, RentalShopData> loadShops() throws IOException {
        Path file = shopsFile();
        if (!Files.exists(file)) {
            return new TreeMap<>();
        }
        // Gson returns null for an empty file, which becomes an empty map below; the TypeToken
        // makes the result a TreeMap of RentalShopData.
        Map<String, RentalShopData> shops = GSON.fromJson(Files.readString(file),
                new TypeToken<TreeMap<String, RentalShopData>>() { }.getType());
        return shops != null ? shops : new TreeMap<>();
    }

    public static void saveShops(Map<String, RentalShopData> shops) throws IOException {
        Path file = shopsFile();
        Files.createDirectories(file.getParent());
        // Overwrites the whole file each time, so shops missing from the map are gone from disk.
        Files.writeString(file, GSON.toJson(shops));
    }
}
