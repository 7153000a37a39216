// Stand-in (stubs/) for Flan's Claim: a box of blocks over all heights with an owner (none for an
// admin claim), players' permission groups and sub-claims.
package io.github.flemmli97.flan.claim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

public class Claim {
    private final UUID owner;
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;
    private final Map<UUID, String> playersGroups = new HashMap<>();
    final List<Claim> subClaims = new ArrayList<>();

    Claim(UUID owner, int x1, int z1, int x2, int z2) {
        this.owner = owner;
        minX = Math.min(x1, x2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxZ = Math.max(z1, z2);
    }

    public UUID getOwner() {
        return owner;
    }

    public boolean isAdminClaim() {
        return owner == null;
    }

    public boolean insideClaim(class_2338 pos) {
        return pos.method_10263() >= minX && pos.method_10263() <= maxX
                && pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
    }

    public Claim getSubClaim(class_2338 pos) {
        return subClaims.stream().filter(claim -> claim.insideClaim(pos)).findFirst().orElse(null);
    }

    /** A null group takes the player out of their group. The owner has no group. */
    public boolean setPlayerGroup(UUID player, String group, boolean force) {
        if (player.equals(owner)) {
            return false;
        }
        if (group == null) {
            playersGroups.remove(player);
            return true;
        }
        if (!playersGroups.containsKey(player) || force) {
            playersGroups.put(player, group);
            return true;
        }
        return false;
    }

    /** The names of the players in a group, as far as the server knows them. */
    public List<String> playersFromGroup(MinecraftServer server, String group) {
        List<String> names = new ArrayList<>();
        playersGroups.forEach((uuid, playerGroup) -> {
            if (playerGroup.equals(group) && server.nameOf(uuid) != null) {
                names.add(server.nameOf(uuid));
            }
        });
        names.sort(null);
        return names;
    }
}
