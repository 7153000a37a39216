// Stand-in (stubs/) for Minecraft's CommandRegistryAccess; the mod does not use it.
package net.minecraft;

public class class_7157 {
}
