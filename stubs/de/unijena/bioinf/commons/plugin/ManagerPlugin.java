/*
 * Stand-in for de.unijena.bioinf.commons.plugin.ManagerPlugin, outside code that no registry serves.
 * Written from its callers: a JPF plug-in whose start and stop run startManager/stopManager, and a
 * static lookup of the activated plug-in instance by its class.
 */
package de.unijena.bioinf.commons.plugin;

import org.java.plugin.Plugin;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.PluginDescriptor;

public abstract class ManagerPlugin extends Plugin {

    protected abstract void startManager() throws Exception;

    protected abstract void stopManager() throws Exception;

    @Override
    protected void doStart() throws Exception {
        startManager();
    }

    @Override
    protected void doStop() throws Exception {
        stopManager();
    }

    /**
     * Returns the plug-in whose plug-in class is the given class, activating it when needed. The
     * class must have been loaded by a JPF plug-in class loader.
     */
    public static <T> T getInstance(Class<T> pluginClass) {
        PluginManager manager = PluginManager.lookup(pluginClass);
        if (manager == null) {
            throw new IllegalStateException(pluginClass + " was not loaded by a plug-in class loader");
        }
        for (PluginDescriptor descriptor : manager.getRegistry().getPluginDescriptors()) {
            if (pluginClass.getName().equals(descriptor.getPluginClassName())) {
                try {
                    return pluginClass.cast(manager.getPlugin(descriptor.getId()));
                } catch (PluginLifecycleException e) {
                    throw new IllegalStateException("Unable to activate plug-in " + descriptor.getId(), e);
                }
            }
        }
        throw new IllegalArgumentException("No plug-in has the class " + pluginClass.getName());
    }
}
