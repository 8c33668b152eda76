// Stand-in for Minecraft's EntityArgument: one online player, named by the typed word.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        // Only an exact player name is matched here; Minecraft's argument also accepts selectors
        // such as @p and UUIDs.
        String player = context.getArgument(name, String.class);
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().stream()
                .filter(online -> online.m_36316_().getName().equals(player)).findFirst()
                .orElseThrow(() -> new CommandSyntaxException("No player was found"));
    }
}
