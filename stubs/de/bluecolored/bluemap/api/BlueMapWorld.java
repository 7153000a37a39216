// Stand-in (stubs/) for BlueMap's world: the maps that render it.
package de.bluecolored.bluemap.api;

import java.util.Collection;

public class BlueMapWorld {
    private final Collection<BlueMapMap> maps;

    BlueMapWorld(Collection<BlueMapMap> maps) {
        this.maps = maps;
    }

    public Collection<BlueMapMap> getMaps() {
        return maps;
    }
}
