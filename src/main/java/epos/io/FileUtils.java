package epos.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /**
     * Creates a new, empty directory in the system's temporary folder, its name starting with the
     * prefix.
     */
    public static File createTempDir(String prefix) throws IOException {
        // Each call creates a distinct directory. Nothing here removes it later.
        return Files.createTempDirectory(prefix).toFile();
    }
}
