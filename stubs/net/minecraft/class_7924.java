// Stand-in (stubs/) for Minecraft's RegistryKeys: the key of the worlds' registry.
package net.minecraft;

public class class_7924 {
    public static final class_5321<Object> field_41223 = class_5321.method_29179(
            class_5321.method_29179(null, new class_2960("root")), new class_2960("dimension"));
}
