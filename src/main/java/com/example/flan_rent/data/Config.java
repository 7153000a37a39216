/*
 * Loads the two settings on each load call, resetting them to defaults first so values from an
 * earlier load never linger. A missing file is created with the defaults. An unreadable file, or
 * one whose root is not a JSON object, leaves every default in place. Each key is parsed on its
 * own through read, so one bad value falls back alone.
 */
package com.example.flan_rent.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings read from config/flan_rent.json, which is written with the defaults when missing.
 */
public class Config {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");

    public enum CurrencyPreference {
        AUTO,
        LIGHTMANS_CURRENCY,
        NUMISMATICS,
        COBBLEDOLLARS,
        IMPACTOR
    }

    private static boolean blueMapEnabled = true;
    private static CurrencyPreference currencyPreference = CurrencyPreference.AUTO;

    public static void load() {
        blueMapEnabled = true;
        currencyPreference = CurrencyPreference.AUTO;
        Path file = FabricLoader.getInstance().getConfigDir().resolve("flan_rent.json");
        try {
            if (!Files.exists(file)) {
                JsonObject defaults = new JsonObject();
                defaults.addProperty("blueMapEnabled", blueMapEnabled);
                defaults.addProperty("currencyPreference", currencyPreference.name());
                Files.createDirectories(file.getParent());
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(defaults));
                LOGGER.info("Flan Rent: Wrote default config to {}", file);
                // A freshly written file is not read back; the defaults set above already match
                // it.
                return;
            }
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            blueMapEnabled = read(json, "blueMapEnabled", blueMapEnabled, value -> {
                // Only a JSON boolean passes: a string such as "true" is rejected and the default
                // is kept.
                if (!value.isBoolean()) {
                    throw new IllegalArgumentException("not true or false");
                }
                return value.getAsBoolean();
            });
            currencyPreference = read(json, "currencyPreference", currencyPreference,
                    value -> CurrencyPreference.valueOf(value.getAsString().toUpperCase(Locale.ROOT)));
        } catch (Exception e) {
            LOGGER.warn("Flan Rent: Could not read config {}; using defaults: {}", file, e.toString());
        }
    }

    private static <T> T read(JsonObject json, String key, T fallback, Function<JsonPrimitive, T> parser) {
        try {
            // A missing key gives a null primitive, so the parser throws and the fallback is used,
            // just as for a value of the wrong type.
            return parser.apply(json.getAsJsonPrimitive(key));
        } catch (Exception e) {
            LOGGER.warn("Flan Rent: Config value '{}' could not be read; using default {}", key, fallback);
            return fallback;
        }
    }

    public static boolean isBlueMapEnabled() {
        return blueMapEnabled;
    }

    public static CurrencyPreference getCurrencyPreference() {
        return currencyPreference;
    }
}
