// Stand-in for Minecraft's CommandRuntimeException: fails a command with a message.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public class CommandRuntimeException extends RuntimeException {
    public CommandRuntimeException(Component message) { super(message.getString()); }
}
