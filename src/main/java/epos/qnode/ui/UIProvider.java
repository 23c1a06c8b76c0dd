package epos.qnode.ui;

import epos.qnode.WorkspaceManager;
import epos.ui.util.ResourceManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginRegistry;

/**
 * Provides icons for nodes
 */
public class UIProvider {

    /**
     * Singleton instance of the provider
     */
    public static UIProvider instance;

    
    /**
     * Default icon
     */
    private Icon defaultIcon;
    
    /**
     * Default icon for empty containers
     */
    private Icon defaultEmptyIcon;
    
    /**
     * A map of custom icons  
     */
    private Map<String, String> icons;
    
    /**
     * A map of custom icons for empty containers
     */
    private Map<String, String> empty_icons;
    

    
    /**
     * Private; obtained through getInstance. Reads the class, icon and emptyicon parameters of
     * every extension of the epos.qnode QNode extension point.
     */
    private UIProvider() {
	//Init the icons collection
	icons = new HashMap<String, String>();
	empty_icons = new HashMap<String, String>();
	
	
	//Get the default icons
	defaultIcon = ResourceManager.getIcon("epos.qnode.icon.folder", this);
	defaultEmptyIcon = ResourceManager.getIcon("epos.qnode.icon.folder_empty", this);
	
	// read the icons defined for QNode 
	WorkspaceManager manager = WorkspaceManager.getInstance(WorkspaceManager.class);
	PluginManager serviceManager = manager.getManager();
	PluginRegistry registry = serviceManager
		    .getRegistry();
	ExtensionPoint point = registry.getExtensionPoint(
		    "epos.qnode", "QNode");
	Collection<Extension> availableExtensions = point.getAvailableExtensions();
	for( Extension ext : availableExtensions){
	    // Keyed by the class parameter; a later extension with the same class overwrites an
	    // earlier entry.
	    String className = ext.getParameter("class").valueAsString();
	    if(ext.getParameter("icon")!=null){
		icons.put(className, ext.getParameter("icon").valueAsString());
	    }
	    if(ext.getParameter("emptyicon")!=null){
		empty_icons.put(className, ext.getParameter("emptyicon").valueAsString());
	    }
	}

    }

    /**
     * Returns icon from the given qnode class name. If not found then a default icon is returned
     * @param classname Class name of the qnode
     * @return Icon
     */
    public Icon getIcon(String classname){
	Icon result  = null;
	// A registered path whose resource cannot be loaded also falls back to the default icon.
	if(icons.get(classname)!=null){
	    result = ResourceManager.getIcon(icons.get(classname), this);
	}
	    
	if(result == null){
	    result = defaultIcon;
	}
	
	return result;
    }

    /**
     * Returns the empty-container icon for the given qnode class name. If not found then a default empty icon is returned
     * @param classname Class name of the qnode
     * @return Icon
     */
    public Icon getEmptyIcon(String classname){
	Icon result = null;
	if(empty_icons.get(classname)!=null){
	    result = ResourceManager.getIcon(empty_icons.get(classname), this);
	}
	
	if(result == null){
	    result = defaultEmptyIcon;
	}
	
	return result;
    }

    
    
    
    /**
     * Returns a singleton instance of the UIProvider
     * @return Instance
     */
    public static UIProvider getInstance(){
	// Lazy creation is unsynchronized; concurrent first calls can construct more than one
	// provider, and the public field can be overwritten directly.
	if(instance == null)
	    instance = new UIProvider();
	return instance;
    }
    
}
