// Stand-in (stubs/) for Minecraft's server: its three worlds, the online players, the world
// folder, operators and the names of players seen (kept in usercache.json, as the game does).
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class MinecraftServer {
    private final Path runDir;
    private final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    public final Set<String> ops = new HashSet<>();
    private final Map<UUID, String> userCache;
    private final StringBuilder output = new StringBuilder();

    public MinecraftServer(Path runDir) throws IOException {
        this.runDir = runDir;
        for (String dimension : new String[] {"overworld", "the_nether", "the_end"}) {
            class_5321<class_1937> key = levelKey(dimension);
            levels.put(key, new class_3218(this, key));
        }
        Path cache = runDir.resolve("usercache.json");
        Map<UUID, String> saved = Files.exists(cache)
                ? new Gson().fromJson(Files.readString(cache), new TypeToken<Map<UUID, String>>() { }.getType())
                : null;
        userCache = saved != null ? saved : new HashMap<>();
    }

    public static class_5321<class_1937> levelKey(String dimension) {
        return class_5321.method_29179(class_7924.field_41223, new class_2960(dimension));
    }

    public class_3218 method_30002() {
        return method_3847(levelKey("overworld"));
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return levels.get(key);
    }

    public Iterable<class_3218> method_3738() {
        return levels.values();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Path method_27050(class_5218 path) {
        return runDir.resolve("world").resolve(path.relativePath).normalize();
    }

    public int getPermissionLevel(class_3222 player) {
        // Operators always get level 4 and are matched by lowercase name here; Minecraft takes
        // each operator's own level from ops.json.
        return ops.contains(player.method_5477().getString().toLowerCase()) ? 4 : 0;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public void rememberName(UUID uuid, String name) throws IOException {
        userCache.put(uuid, name);
        // Writes a map of UUID to name; Minecraft's usercache.json holds a list of entries with
        // name, uuid and expiry.
        Files.writeString(runDir.resolve("usercache.json"), new Gson().toJson(userCache));
    }

    public String nameOf(UUID uuid) {
        return userCache.get(uuid);
    }

    /** Prints a line to the console; tests read what was printed through takeOutput(). */
    public synchronized void print(String line) {
        System.out.println(line);
        output.append(line).append('\n');
    }

    public synchronized String takeOutput() {
        String text = output.toString();
        output.setLength(0);
        return text;
    }
}
