/*
 * Stand-in for de.unijena.bioinf.commons.plugin.ClassExtensionFactory, outside code that no registry
 * serves. Builds the class named by an extension's "class" parameter through the class loader of
 * the plug-in that declares the extension.
 */
package de.unijena.bioinf.commons.plugin;

import java.util.ArrayList;
import java.util.List;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;

public class ClassExtensionFactory {

    /**
     * Creates one object for every connected extension of the point with the unique id
     * "plugin@point", in registry order.
     */
    public static Object[] createAll(String extensionPointUid) throws Exception {
        PluginManager manager = manager();
        List<Object> objects = new ArrayList<Object>();
        for (Extension extension : manager.getRegistry().getExtensionPoint(extensionPointUid).getConnectedExtensions()) {
            objects.add(create(extension));
        }
        return objects.toArray();
    }

    public static Object create(Extension extension) throws Exception {
        PluginManager manager = manager();
        manager.activatePlugin(extension.getDeclaringPluginDescriptor().getId());
        ClassLoader loader = manager.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
        return loader.loadClass(extension.getParameter("class").valueAsString()).newInstance();
    }

    private static PluginManager manager() {
        return PluginManager.lookup(ClassExtensionFactory.class);
    }
}
