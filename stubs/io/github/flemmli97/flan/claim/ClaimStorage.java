// Stand-in (stubs/) for Flan's ClaimStorage: the claims of one world, kept in the world folder.
package io.github.flemmli97.flan.claim;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5218;

public class ClaimStorage {
    private static final Map<class_3218, ClaimStorage> STORAGES = new IdentityHashMap<>();
    private final Path file;
    private final List<Claim> claims;

    private ClaimStorage(class_3218 level) throws IOException {
        file = level.method_8503().method_27050(class_5218.field_24188)
                .resolve("flan").resolve(level.method_27983().method_29177().toString().replace(':', '_') + ".json");
        List<Claim> saved = Files.exists(file)
                ? new Gson().fromJson(Files.readString(file), new TypeToken<List<Claim>>() { }.getType())
                : null;
        claims = saved != null ? saved : new ArrayList<>();
    }

    public static synchronized ClaimStorage get(class_3218 level) {
        return STORAGES.computeIfAbsent(level, key -> {
            try {
                return new ClaimStorage(key);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read the claims of " + key.method_27983().method_29177(), e);
            }
        });
    }

    public Claim getClaimAt(class_2338 pos) {
        return claims.stream().filter(claim -> claim.insideClaim(pos)).findFirst().orElse(null);
    }

    /** A box inside one claim becomes its sub-claim; one that overlaps a claim otherwise is refused. */
    public boolean createClaim(UUID owner, int x1, int z1, int x2, int z2) {
        Claim claim = new Claim(owner, x1, z1, x2, z2);
        // Only the two corner columns are checked against existing claims. A box that surrounds a
        // claim without holding either corner is added as a new top-level claim, while Flan checks
        // the whole area for conflicts.
        Claim first = getClaimAt(new class_2338(x1, 0, z1));
        Claim second = getClaimAt(new class_2338(x2, 0, z2));
        if (first != null && first == second) {
            first.subClaims.add(claim);
            return true;
        }
        if (first != null || second != null) {
            return false;
        }
        claims.add(claim);
        return true;
    }

    /** Deletes the innermost claim at a position. */
    public boolean deleteClaim(class_2338 pos) {
        Claim claim = getClaimAt(pos);
        if (claim == null) {
            return false;
        }
        Claim sub = claim.getSubClaim(pos);
        return sub != null ? claim.subClaims.remove(sub) : claims.remove(claim);
    }

    public void save() throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, new Gson().toJson(claims));
    }
}
