// Stand-in (stubs/) for Minecraft's NbtIo: writes and reads a compound of named ints to a file.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public class class_2507 {
    /**
     * A missing file throws here, where Minecraft's NbtIo gives null; the file holds a count and
     * name-int pairs, not NBT.
     */
    public static class_2487 method_10633(File file) throws IOException {
        class_2487 compound = new class_2487();
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file.toPath()))) {
            for (int count = in.readInt(); count > 0; count--) {
                compound.method_10569(in.readUTF(), in.readInt());
            }
        }
        return compound;
    }

    public static void method_10630(class_2487 compound, File file) throws IOException {
        Files.createDirectories(file.toPath().getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file.toPath()))) {
            out.writeInt(compound.values.size());
            for (Map.Entry<String, Integer> entry : compound.values.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeInt(entry.getValue());
            }
        }
    }
}
