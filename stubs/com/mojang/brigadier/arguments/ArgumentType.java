// Stand-in for Mojang's brigadier ArgumentType: marks the kind of a command argument.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {}
