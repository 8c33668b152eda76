// Stand-in for Forge's FMLPaths: the config folder, set by the host.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private volatile Path path = Path.of("config");

    public Path get() { return path; }
    public void set(Path path) { this.path = path; }
}
