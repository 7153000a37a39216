package com.example.flan_rent.util;

import io.github.lightman314.lightmanscurrency.common.teams.Team;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most lookups here catch failures, log them and return false, -1, an empty list or null.
 */
public class LightmansCurrencyTeamBankHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger("flan_rent");

    /**
     * Validates if a player has access to a team's bank account (either as member or admin/owner)
     * 
     * @param player The player to check access for
     * @param teamID The team ID
     * @param isRenter Whether to check for member access (true) or admin access (false)
     * @return true if the player has access, false otherwise
     */
    public static boolean validateTeamBankAccess(class_1657 player, long teamID, boolean isRenter) {
        try {
            Team team = LightmansCurrencyCompat.getTeam(teamID);
            if (team == null) {
                LOGGER.warn("Team {} does not exist", teamID);
                return false;
            }

            // A team without a bank account is refused before any role check.
            if (!team.hasBankAccount()) {
                LOGGER.warn("Team {} does not have a bank account", teamID);
                return false;
            }

            // If isRenter=true, check if player is a member of the team
            if (isRenter) {
                if (!team.isMember(player.method_5667())) {
                    LOGGER.debug("Player {} is not a member of team {}", player.method_5477().getString(), teamID);
                    return false;
                }
            } else {
                // isRenter=false, check if player is an admin/owner of the team
                if (!team.isAdmin(player.method_5667()) && !team.isOwner(player)) {
                    LOGGER.debug("Player {} is not an admin/owner of team {}", player.method_5477().getString(), teamID);
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            // Errors are logged and count as no access.
            LOGGER.error("Error validating team bank access for player {} on team {}", player.method_5477().getString(), teamID, e);
            return false;
        }
    }

    /**
     * Parses a team ID from a string (can be either a numeric ID or a reference like "team:123456")
     * 
     * @param teamIdentifier The team identifier string
     * @return The team ID, or -1 if parsing failed
     */
    public static long parseTeamID(String teamIdentifier) {
        try {
            // Handle "team:123456" format
            if (teamIdentifier.startsWith("team:")) {
                // Drops the five-character "team:" prefix, so "team:42" gives 42. teamIdentifier
                // must be non-null, because only NumberFormatException is caught. A parsed
                // negative such as "-1" is returned as is.
                return Long.parseLong(teamIdentifier.substring(5));
            }
            // Try parsing as plain long
            return Long.parseLong(teamIdentifier);
        } catch (NumberFormatException e) {
            // Invalid format
            return -1;
        }
    }

    /**
     * Finds a team by name
     * 
     * @param teamName The name of the team to find
     * @return The team ID if found, -1 otherwise
     */
    public static long findTeamByName(String teamName) {
        try {
            List<Team> teams = LightmansCurrencyCompat.getTeams();
            for (Team team : teams) {
                // Comparison ignores case. When several teams match, the first team in list order
                // wins. A null teamName ends in the catch and returns -1.
                if (teamName.equalsIgnoreCase(team.getName())) {
                    return team.getID();
                }
            }
            return -1;
        } catch (Exception e) {
            // Only the message is logged here, without the stack trace.
            LOGGER.error("Error finding team by name '{}': {}", teamName, e.getMessage());
            return -1;
        }
    }

    /**
     * Gets a list of all team names
     * 
     * @return A list of all team names
     */
    public static List<String> getAllTeamNames() {
        // Names are added one at a time, so a failure partway through returns the names gathered
        // so far.
        List<String> teamNames = new ArrayList<>();
        try {
            List<Team> teams = LightmansCurrencyCompat.getTeams();
            for (Team team : teams) {
                teamNames.add(team.getName());
            }
        } catch (Exception e) {
            LOGGER.error("Error getting team names: {}", e.getMessage());
        }
        return teamNames;
    }

    /**
     * Gets the team bank account description for display
     * 
     * @param teamID The team ID
     * @return A human-readable description of the team bank account, or null if team doesn't exist
     */
    public static String getTeamBankDescription(long teamID) {
        try {
            Team team = LightmansCurrencyCompat.getTeam(teamID);
            if (team == null) {
                return null;
            }
            return "Team Bank: " + team.getName() + " (ID: " + teamID + ")";
        } catch (Exception e) {
            LOGGER.error("Error getting team bank description for team {}", teamID, e);
            return null;
        }
    }

    /**
     * Resolves a Lightman's Currency team name from its ID.
     * Returns null when the lookup fails or the team does not exist.
     */
    public static String getTeamName(long teamID) {
        try {
            Team team = LightmansCurrencyCompat.getTeam(teamID);
            return team != null ? team.getName() : null;
        } catch (Exception e) {
            LOGGER.debug("Could not resolve Lightman's Currency team {}", teamID, e);
            return null;
        }
    }
    
    /**
     * Checks if a team exists and has a bank account
     * 
     * @param teamID The team ID
     * @return true if the team exists and has a bank account, false otherwise
     */
    public static boolean teamHasBankAccount(long teamID) {
        try {
            Team team = LightmansCurrencyCompat.getTeam(teamID);
            return team != null && team.hasBankAccount();
        } catch (Exception e) {
            LOGGER.error("Error checking if team {} has bank account", teamID, e);
            return false;
        }
    }

    /**
     * Checks if a player can access a team's bank account as the source account
     * 
     * @param player The player to check
     * @param teamID The team ID
     * @return true if the player can access the bank account as source, false otherwise
     */
    public static boolean canAccessTeamBankAsSource(class_1657 player, long teamID) {
        // Needs an existing team with a bank account; canAccessBankAccount gives the final answer.
        try {
            Team team = LightmansCurrencyCompat.getTeam(teamID);
            if (team == null || !team.hasBankAccount()) {
                return false;
            }
            
            return team.canAccessBankAccount(player);
        } catch (Exception e) {
            LOGGER.error("Error checking team bank source access for player {} on team {}", player.method_5477().getString(), teamID, e);
            return false;
        }
    }

    /**
     * Checks if a player can access a team's bank account as the target account
     * 
     * @param player The player to check
     * @param teamID The team ID
     * @return true if the player can access the bank account as target, false otherwise
     */
    public static boolean canAccessTeamBankAsTarget(class_1657 player, long teamID) {
        // Needs an existing team with a bank account; canAccessBankAccount gives the final answer.
        try {
            Team team = LightmansCurrencyCompat.getTeam(teamID);
            if (team == null || !team.hasBankAccount()) {
                return false;
            }
            
            return team.canAccessBankAccount(player);
        } catch (Exception e) {
            LOGGER.error("Error checking team bank target access for player {} on team {}", player.method_5477().getString(), teamID, e);
            return false;
        }
    }

    /**
     * Bank account reference (either player UUID or team ID)
     */
    public static class BankAccount {
        /**
         * Only names an account. It is a separate type from Lightman's Currency BankAccount, which
         * LightmansCurrencyCompat uses.
         */
        public enum Type { PLAYER, TEAM }
        public Type type;
        public Object value; // UUID for player, Long for team

        public BankAccount(Type type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Looks up a bank account by name (checks teams first, then online players)
     * 
     * @param bankName The bank account name
     * @param server The server instance
     * @return BankAccount with type and value, or null if not found
     */
    public static BankAccount lookupBankAccount(String bankName, MinecraftServer server) {
        // Check teams first
        long teamID = findTeamByName(bankName);
        // Team names take precedence over player names. teamID >= 0 skips the -1 not-found result.
        // A matching team without a bank falls through to the player search.
        if (teamID >= 0 && teamHasBankAccount(teamID)) {
            return new BankAccount(BankAccount.Type.TEAM, teamID);
        }

        // Check online players
        try {
            // Only online players are matched, by name ignoring case; the first match wins.
            List<class_3222> onlinePlayers = server.method_3760().method_14571();
            for (class_3222 player : onlinePlayers) {
                if (player.method_5477().getString().equalsIgnoreCase(bankName)) {
                    return new BankAccount(BankAccount.Type.PLAYER, player.method_5667());
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error looking up player '{}' for bank account", bankName, e);
        }

        // A failed player search is logged and also ends in null.
        return null;
    }
}
