// The stand-in server (stubs/): does the host's part for the mod and no more. It loads the mod
// through fabric.mod.json, fires command registration, SERVER_STARTING and SERVER_STARTED, enables
// the BlueMap stand-in when bluemap is installed, then ticks 20 times a second and runs the console
// lines described in the README. Tests create it in-process and drive tick() and run() directly.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;

import dev.ithundxr.createnumismatics.content.backend.BankSavedData;

import io.github.flemmli97.flan.claim.Claim;
import io.github.flemmli97.flan.claim.ClaimStorage;
import io.github.lightman314.lightmanscurrency.common.money.CoinValue;
import io.github.lightman314.lightmanscurrency.common.money.bank.BankAccount;
import io.github.lightman314.lightmanscurrency.common.money.bank.BankSaveData;
import io.github.lightman314.lightmanscurrency.common.teams.Team;
import io.github.lightman314.lightmanscurrency.common.teams.TeamSaveData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.impactdev.impactor.api.economy.EconomyService;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the host's part of a Fabric dedicated server around the mod. The constructor runs each
 * main entrypoint's onInitialize before it fires command registration, SERVER_STARTING and
 * SERVER_STARTED, so the mod's listeners are all in place before any event fires. run() turns one
 * console line into a built-in action or a Brigadier command. A line starting with a name and a
 * colon runs as that online player, and run() returns the output gathered since the previous call.
 * Balances are read and written per currency mod, but only for mods in the installed set. stop()
 * saves claims and CobbleDollars, then sets the flag that main's loop polls.
 */
public class StandInServer {
    private static final String[] CURRENCIES = {"lightmanscurrency", "numismatics", "cobbledollars", "impactor"};
    public final MinecraftServer server;
    private final Set<String> mods = new HashSet<>(Set.of("minecraft", "fabricloader", "fabric-api", "flan"));
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private boolean stopped;

    public StandInServer(Path runDir, Set<String> installedMods) throws Exception {
        JsonObject modJson = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mods.add(modJson.get("id").getAsString());
        mods.addAll(installedMods);
        FabricLoader.getInstance().launch(mods, runDir.resolve("config"));
        CommandRegistrationCallback.EVENT.clear();
        ServerLifecycleEvents.SERVER_STARTING.clear();
        ServerLifecycleEvents.SERVER_STARTED.clear();
        ServerTickEvents.END_SERVER_TICK.clear();
        server = new MinecraftServer(runDir);
        for (JsonElement entrypoint : modJson.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.field_25420);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        if (mods.contains("bluemap")) {
            BlueMapAPI.enable(server);
        }
        server.print("Server started with mods " + mods);
    }

    /**
     * Only END_SERVER_TICK fires here, unlike a Fabric server, which also fires
     * ServerTickEvents.START_SERVER_TICK before each tick, so listeners on that event never run.
     */
    public void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Runs one console line and answers with all that was printed since the last line. */
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].endsWith(":") && words.length > 1) {
                class_3222 player = server.method_3760().method_14566(words[0].substring(0, words[0].length() - 1));
                if (player == null) {
                    server.print("No such player online: " + words[0]);
                } else {
                    execute(new class_2168(server, player), line.substring(line.indexOf(':') + 1));
                }
            } else {
                switch (words[0]) {
                    case "join" -> join(words[1], new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                            Integer.parseInt(words[4])), level(words, 5));
                    case "leave" -> leave(server.method_3760().method_14566(words[1]));
                    case "op" -> server.ops.add(words[1].toLowerCase());
                    case "claim" -> server.print(claims(words, 6).createClaim(words[1].equals("admin") ? null
                            : MinecraftServer.offlineUuid(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                            Integer.parseInt(words[4]), Integer.parseInt(words[5])) ? "Claimed" : "That area overlaps a claim");
                    case "unclaim" -> server.print(claims(words, 3).deleteClaim(position(words)) ? "Unclaimed" : "No claim there");
                    case "group" -> group(words);
                    case "team" -> TeamSaveData.RegisterTeam(words[1], MinecraftServer.offlineUuid(words[2]),
                            Arrays.stream(words).skip(3).map(MinecraftServer::offlineUuid).toList());
                    case "give" -> give(words[1], Long.parseLong(words[2]));
                    case "balance" -> balance(words[1]);
                    case "markers" -> markers();
                    case "stop" -> stop();
                    default -> execute(new class_2168(server, null), line);
                }
            }
        } catch (Exception e) {
            server.print("Could not run '" + line + "': " + e);
        }
        return server.takeOutput();
    }

    private void execute(class_2168 source, String command) {
        try {
            dispatcher.execute(command.trim().replaceFirst("^/", ""), source);
        } catch (CommandSyntaxException e) {
            source.method_9213(net.minecraft.class_2561.method_43470(e.getMessage()));
        }
    }

    private class_3218 level(String[] words, int index) {
        return words.length > index ? server.method_3847(MinecraftServer.levelKey(words[index])) : server.method_30002();
    }

    private ClaimStorage claims(String[] words, int dimensionIndex) {
        return ClaimStorage.get(level(words, dimensionIndex));
    }

    private static class_2338 position(String[] words) {
        return new class_2338(Integer.parseInt(words[1]), 0, Integer.parseInt(words[2]));
    }

    private void join(String name, class_2338 pos, class_3218 level) throws Exception {
        class_3222 player = server.method_3760().method_14566(name);
        if (player != null) {
            player.pos = pos;
            player.world = level;
            return;
        }
        player = new class_3222(MinecraftServer.offlineUuid(name), name, level, pos);
        File file = playerFile(player.method_5667());
        if (file.isFile()) {
            player.setCobbleDollars(class_2507.method_10633(file).method_10550("CobbleDollars"));
        }
        if (mods.contains("numismatics")) {
            BankSavedData.load(server).getOrCreateAccount(player.method_5667());
        }
        server.rememberName(player.method_5667(), name);
        server.method_3760().players.add(player);
        server.print(name + " joined the game");
    }

    private void leave(class_3222 player) throws Exception {
        server.method_3760().players.remove(player);
        savePlayer(player.method_5667(), player.getCobbleDollars());
        server.print(player.method_5477().getString() + " left the game");
    }

    private File playerFile(UUID uuid) {
        return server.method_27050(class_5218.field_24188).resolve("playerdata").resolve(uuid + ".dat").toFile();
    }

    private void savePlayer(UUID uuid, int cobbleDollars) throws Exception {
        File file = playerFile(uuid);
        class_2487 data = file.isFile() ? class_2507.method_10633(file) : new class_2487();
        if (mods.contains("cobbledollars")) {
            data.method_10569("CobbleDollars", cobbleDollars);
        }
        class_2507.method_10630(data, file);
    }

    private void group(String[] words) {
        Claim claim = ClaimStorage.get(level(words, 5)).getClaimAt(position(words));
        Claim sub = claim == null ? null : claim.getSubClaim(position(words));
        if (claim == null) {
            server.print("No claim there");
        } else {
            (sub != null ? sub : claim).setPlayerGroup(MinecraftServer.offlineUuid(words[3]), words[4].equals("none") ? null : words[4], true);
            server.print("Group of " + words[3] + " set to " + words[4]);
        }
    }

    private Team team(String target) {
        String name = target.substring("team:".length());
        return TeamSaveData.GetAllTeams(false).stream().filter(team -> team.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No team " + name));
    }

    private void give(String target, long amount) throws Exception {
        if (target.startsWith("team:")) {
            BankAccount.ServerGiveCoins(team(target).getBankAccount(), new CoinValue(amount));
        } else {
            UUID uuid = MinecraftServer.offlineUuid(target);
            if (mods.contains("lightmanscurrency")) {
                BankAccount.ServerGiveCoins(BankSaveData.GetBankAccount(false, uuid), new CoinValue(amount));
            }
            if (mods.contains("numismatics")) {
                BankSavedData.load(server).getOrCreateAccount(uuid).deposit((int) amount);
            }
            if (mods.contains("cobbledollars")) {
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player != null) {
                    player.setCobbleDollars(player.getCobbleDollars() + (int) amount);
                } else {
                    File file = playerFile(uuid);
                    savePlayer(uuid, (file.isFile() ? class_2507.method_10633(file).method_10550("CobbleDollars") : 0) + (int) amount);
                }
            }
            if (mods.contains("impactor")) {
                impactorAccount(uuid).deposit(BigDecimal.valueOf(amount));
            }
        }
        balance(target);
    }

    private static net.impactdev.impactor.api.economy.accounts.Account impactorAccount(UUID uuid) {
        EconomyService service = EconomyService.instance();
        return service.account(service.currencies().primary(), uuid).join();
    }

    private void balance(String target) throws Exception {
        if (target.startsWith("team:")) {
            server.print(target + ": " + team(target).getBankAccount().getCoinStorage().getRawValue());
            return;
        }
        UUID uuid = MinecraftServer.offlineUuid(target);
        List<String> balances = new ArrayList<>();
        for (String currency : CURRENCIES) {
            if (!mods.contains(currency)) {
                continue;
            }
            Object amount = switch (currency) {
                case "lightmanscurrency" -> BankSaveData.GetBankAccount(false, uuid).getCoinStorage().getRawValue();
                case "numismatics" -> BankSavedData.load(server).getOrCreateAccount(uuid).getBalance();
                case "cobbledollars" -> server.method_3760().method_14602(uuid) != null
                        ? server.method_3760().method_14602(uuid).getCobbleDollars()
                        : playerFile(uuid).isFile() ? class_2507.method_10633(playerFile(uuid)).method_10550("CobbleDollars") : 0;
                default -> impactorAccount(uuid).balance();
            };
            balances.add(currency + "=" + amount);
        }
        server.print(target + ": " + String.join(" ", balances));
    }

    private void markers() {
        BlueMapAPI api = BlueMapAPI.getInstance().orElse(null);
        if (api == null) {
            server.print("BlueMap is not enabled");
            return;
        }
        for (BlueMapMap map : api.getMaps()) {
            server.print("map " + map.getId() + " (" + map.getWorldId() + ")");
            map.getMarkerSets().forEach((setId, set) -> {
                server.print("  marker set " + setId + " \"" + set.getLabel() + "\"");
                set.getMarkers().forEach((id, marker) -> server.print("    " + id + ": " + marker));
            });
        }
    }

    /**
     * Saves state and marks the server stopped without firing
     * ServerLifecycleEvents.SERVER_STOPPING or SERVER_STOPPED, which a Fabric server fires on
     * shutdown, so the mod's stop listeners never run.
     */
    public void stop() throws Exception {
        for (class_3218 level : server.method_3738()) {
            ClaimStorage.get(level).save();
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            savePlayer(player.method_5667(), player.getCobbleDollars());
        }
        BlueMapAPI.disable();
        stopped = true;
        server.print("Stopping the server");
    }

    /** Arguments: [--mods a,b,...] [--dir runFolder]. Console lines come from standard input. */
    public static void main(String[] args) throws Exception {
        Set<String> installed = new HashSet<>();
        Path runDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--mods")) {
                installed.addAll(Arrays.asList(args[i + 1].split(",")));
            } else if (args[i].equals("--dir")) {
                runDir = Path.of(args[i + 1]);
            }
        }
        StandInServer standIn = new StandInServer(runDir, installed);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // End of input stops the server like "stop".
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (!standIn.isStopped()) {
            long start = System.currentTimeMillis();
            for (String line = lines.poll(); line != null && !standIn.isStopped(); line = lines.poll()) {
                if (!line.isBlank()) {
                    standIn.run(line);
                }
            }
            if (!standIn.isStopped()) {
                standIn.tick();
                standIn.server.takeOutput();
                Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
            }
        }
        System.exit(0);
    }
}
