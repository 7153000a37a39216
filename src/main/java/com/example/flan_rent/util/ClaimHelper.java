package com.example.flan_rent.util;

import io.github.flemmli97.flan.claim.Claim;
import io.github.flemmli97.flan.claim.ClaimStorage;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

public final class ClaimHelper {
    private ClaimHelper() {
    }

    /**
     * The sub-claim at the position if there is one, else the claim there, else null.
     */
    public static Claim getClaimOrSubclaim(class_3218 level, class_2338 pos) {
        if (level == null || pos == null) {
            return null;
        }
        Claim claim = ClaimStorage.get(level).getClaimAt(pos);
        if (claim == null) {
            return null;
        }
        Claim subClaim = claim.getSubClaim(pos);
        return subClaim != null ? subClaim : claim;
    }
}
