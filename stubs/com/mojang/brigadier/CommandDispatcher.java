// Stand-in for Mojang's brigadier CommandDispatcher: holds the registered command trees and runs
// a typed command line through them, one word per literal or argument.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, String> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split(" +")) {
            node = null;
            for (ArgumentBuilder<S, ?> candidate : nodes) {
                if (!candidate.getRequirement().test(source)) continue;
                if (candidate instanceof LiteralArgumentBuilder<?> literal ? literal.getLiteral().equals(word) : node == null) node = candidate;
            }
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            // Each argument is kept as its raw word, unlike brigadier, which parses it by its
            // ArgumentType.
            if (!(node instanceof LiteralArgumentBuilder)) arguments.put(node.getName(), word);
            nodes = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
