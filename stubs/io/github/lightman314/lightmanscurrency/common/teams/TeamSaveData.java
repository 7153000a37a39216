// Stand-in (stubs/) for Lightman's Currency's saved team data.
package io.github.lightman314.lightmanscurrency.common.teams;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TeamSaveData {
    private static final List<Team> TEAMS = new CopyOnWriteArrayList<>();

    /**
     * The isClient flag is ignored here; Lightman's Currency reads client-side team data when it
     * is true.
     */
    public static Team GetTeam(boolean isClient, long id) {
        return TEAMS.stream().filter(team -> team.getID() == id).findFirst().orElse(null);
    }

    public static List<Team> GetAllTeams(boolean isClient) {
        return List.copyOf(TEAMS);
    }

    /** Called by the stand-in server's "team" line. */
    public static synchronized Team RegisterTeam(String name, UUID owner, List<UUID> members) {
        Team team = new Team(TEAMS.size() + 1, name, owner, members);
        TEAMS.add(team);
        return team;
    }
}
