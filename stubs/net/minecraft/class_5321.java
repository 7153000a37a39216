// Stand-in (stubs/) for Minecraft's RegistryKey: a registry's id and a value's id.
package net.minecraft;

import java.util.Objects;

/**
 * Pairs a registry's id with a value's id; keys with equal pairs are equal.
 */
public class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<?> registry, class_2960 value) {
        return new class_5321<>(registry == null ? null : registry.value, value);
    }

    public class_2960 method_29177() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5321<?> key && Objects.equals(key.registry, registry) && key.value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, value);
    }
}
