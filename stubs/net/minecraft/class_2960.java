// Stand-in (stubs/) for Minecraft's Identifier: a namespace and a path.
package net.minecraft;

public class class_2960 {
    private final String id;

    public class_2960(String id) {
        this.id = id.contains(":") ? id : "minecraft:" + id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 identifier && identifier.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
