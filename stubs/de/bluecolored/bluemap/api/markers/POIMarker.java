// Stand-in (stubs/) for BlueMap's POI marker: a label, a position and an HTML detail.
package de.bluecolored.bluemap.api.markers;

public class POIMarker {
    private String label;
    private String detail;
    private double x;
    private double y;
    private double z;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return label + " at " + x + ", " + y + ", " + z + ": " + detail;
    }

    public static class Builder {
        private final POIMarker marker = new POIMarker();

        public Builder label(String label) {
            marker.label = label;
            return this;
        }

        public Builder detail(String detail) {
            marker.detail = detail;
            return this;
        }

        public Builder position(double x, double y, double z) {
            marker.x = x;
            marker.y = y;
            marker.z = z;
            return this;
        }

        /**
         * Gives the builder's one marker each time, so later setter calls change markers already
         * built; BlueMap's builder makes a new marker per build.
         */
        public POIMarker build() {
            return marker;
        }
    }
}
