// Stand-in (stubs/) for BlueMap's map: its id, its world and its marker sets.
package de.bluecolored.bluemap.api;

import de.bluecolored.bluemap.api.markers.MarkerSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlueMapMap {
    private final String id;
    private final String worldId;
    private final Map<String, MarkerSet> markerSets = new ConcurrentHashMap<>();

    BlueMapMap(String id, String worldId) {
        this.id = id;
        this.worldId = worldId;
    }

    public String getId() {
        return id;
    }

    public String getWorldId() {
        return worldId;
    }

    public Map<String, MarkerSet> getMarkerSets() {
        return markerSets;
    }
}
