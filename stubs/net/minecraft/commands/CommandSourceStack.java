// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level;
// feedback is printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final int permission;

    public CommandSourceStack(int permission) { this.permission = permission; }

    public boolean m_6761_(int level) { return permission >= level; }

    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        System.out.println("[command] " + message.get().getString());
    }
}
