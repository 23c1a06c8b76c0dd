package epos;

import java.io.File;
import java.nio.file.Files;

import org.java.plugin.PluginManager;
import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Runs a test class loaded through the test plug-in's class loader, in a plug-in runtime booted as
 * the program boots it, on a new workspace folder.
 */
public class PluginRunner extends BlockJUnit4ClassRunner {

    /**
     * The class JUnit hands over is swapped for a copy loaded through the test plug-in, so the
     * test runs against the plug-in runtime's classes rather than the classpath copies.
     */
    public PluginRunner(Class<?> test) throws Exception {
        super(load(test));
    }

    private static Class<?> load(Class<?> test) throws Exception {
        File workspace = Files.createTempDirectory("epos-test").toFile();
        // Set before booting so the runtime opens its workspace in a fresh temporary folder, never
        // one shared with other runs.
        System.setProperty("epos.workspace.dir", new File(workspace, "ws").getAbsolutePath());
        PluginManager manager = Epos.boot();
        manager.activatePlugin("epos.test");
        ClassLoader loader = manager.getPluginClassLoader(manager.getRegistry().getPluginDescriptor("epos.test"));
        Thread.currentThread().setContextClassLoader(loader);
        return loader.loadClass(test.getName());
    }
}
