// Stand-in for Minecraft's NBT Tag: the type ids the code asks for.
package net.minecraft.nbt;

public interface Tag {
    int TAG_INT = 3;
    int TAG_COMPOUND = 10;
}
