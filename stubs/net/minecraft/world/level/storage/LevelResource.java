// Stand-in for Minecraft's LevelResource: a folder inside a world.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource f_78176_ = new LevelResource("playerdata");
    private final String id;

    private LevelResource(String id) { this.id = id; }

    public String getId() { return id; }
}
