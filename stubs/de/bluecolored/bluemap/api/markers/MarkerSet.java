// Stand-in (stubs/) for BlueMap's MarkerSet: a labelled set of markers by id.
package de.bluecolored.bluemap.api.markers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only POI markers, unlike BlueMap's MarkerSet, which takes any kind of marker.
 */
public class MarkerSet {
    private final String label;
    private final Map<String, POIMarker> markers = new ConcurrentHashMap<>();

    public MarkerSet(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, POIMarker> getMarkers() {
        return markers;
    }

    public void put(String id, POIMarker marker) {
        markers.put(id, marker);
    }

    public POIMarker remove(String id) {
        return markers.remove(id);
    }
}
