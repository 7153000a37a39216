// Stand-in (stubs/) for Brigadier's CommandDispatcher: walks the registered trees word by word,
// checks each node's requirement, parses arguments and runs the command of the last node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            String word = rest.split(" ", 2)[0];
            ArgumentBuilder<S, ?> match = null;
            // Children are tried in registration order, so the first argument node whose
            // requirement passes takes the word even where a later literal matches, and a failed
            // parse ends the command; Brigadier prefers a matching literal and tries the other
            // branches.
            for (ArgumentBuilder<S, ?> candidate : candidates) {
                if (!candidate.getRequirement().test(source)) {
                    continue;
                }
                if (candidate instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    match = candidate;
                    break;
                }
                if (candidate instanceof RequiredArgumentBuilder<?, ?> argument) {
                    if (argument.getType().isGreedy()) {
                        word = rest;
                    }
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = match;
            candidates = match.getArguments();
            rest = rest.substring(word.length()).trim();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
