// Stand-in (stubs/) for Brigadier's ArgumentType: parses one word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String input) throws CommandSyntaxException;

    default boolean isGreedy() {
        return false;
    }
}
