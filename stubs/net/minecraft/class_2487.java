// Stand-in (stubs/) for Minecraft's NbtCompound: named int values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    final Map<String, Integer> values = new LinkedHashMap<>();

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public int method_10550(String key) {
        return values.getOrDefault(key, 0);
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }
}
