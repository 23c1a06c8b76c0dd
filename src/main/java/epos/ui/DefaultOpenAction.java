/*
 * Opens each node of QNodeActionManager's selection in a PowerPane. open walks the extensions
 * connected to epos.ui@NodeView and uses the first whose targetClass the node is an instance of.
 * That plug-in's class loader loads the optional content class, the view, and the tool and action
 * classes. create builds the content and the view through a one-argument constructor. The pane is
 * shown only when the running application is Epos; a missing view or a failure is reported in a
 * dialog.
 */
package epos.ui;

import epos.Epos;
import epos.qnode.QNode;
import epos.ui.util.PPAction;
import epos.ui.view.ppane.AbstractTool;
import epos.ui.view.ppane.PowerPane;

import java.awt.event.ActionEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.jdesktop.application.Application;

/**
 * Opens each selected node in a PowerPane, built as the epos.ui@NodeView extension for its class
 * says.
 */
public class DefaultOpenAction extends AbstractAction {

    public DefaultOpenAction() {
        super("Open");
        putValue(SHORT_DESCRIPTION, "Open the selected nodes");
    }

    public void actionPerformed(ActionEvent e) {
        // Exceptions are caught per node, so one failing node does not stop the rest of the
        // selection.
        for (QNode node : QNodeActionManager.getInstance(QNodeActionManager.class).getSelectedNodes()) {
            try {
                PowerPane<?, ?> pane = open(node);
                if (pane == null) {
                    JOptionPane.showMessageDialog(null, "There is no view for " + node.getName());
                } else if (Application.getInstance() instanceof Epos) {
                    ((Epos) Application.getInstance()).showPane(node.getName(), pane);
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, "Unable to open " + node.getName() + ": " + ex, "Open", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Builds the pane for the node, or returns null when no view is registered for its class.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public PowerPane<?, ?> open(QNode node) throws Exception {
        PluginManager manager = PluginManager.lookup(this);
        for (Extension extension : manager.getRegistry().getExtensionPoint("epos.ui@NodeView").getConnectedExtensions()) {
            // Activated before its class loader is used; this happens for every extension
            // examined, including ones whose target class does not match.
            manager.activatePlugin(extension.getDeclaringPluginDescriptor().getId());
            ClassLoader loader = manager.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
            if (!loader.loadClass(extension.getParameter("targetClass").valueAsString()).isInstance(node))
                continue;
            // Without a content parameter the node itself is the content handed to the view
            // constructor.
            Object content = node;
            if (extension.getParameter("content") != null)
                content = create(loader.loadClass(extension.getParameter("content").valueAsString()), node);
            // The view class must be a JComponent whose constructor accepts the content.
            JComponent view = (JComponent) create(loader.loadClass(extension.getParameter("view").valueAsString()), content);
            PowerPane pane = new PowerPane(node, view, content);
            // Tool and action classes need public no-argument constructors and are added in
            // parameter order.
            for (Extension.Parameter tool : extension.getParameters("tool"))
                pane.addTool((AbstractTool) loader.loadClass(tool.valueAsString()).newInstance());
            for (Extension.Parameter action : extension.getParameters("action"))
                pane.addAction((PPAction) loader.loadClass(action.valueAsString()).newInstance());
            // The first matching extension in the registry's order wins.
            return pane;
        }
        return null;
    }

    /**
     * Calls the one-argument constructor that takes the value; one taking an array is given the
     * node's children of the array's element type.
     */
    private static Object create(Class<?> type, Object value) throws Exception {
        // Constructors are tried in getConstructors order and the first fitting one is used, so an
        // earlier array constructor can be chosen over a later direct one.
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length != 1)
                continue;
            if (parameters[0].isInstance(value))
                return constructor.newInstance(value);
            // For a parameter of type Foo[] and a node with three children, two of them Foo, the
            // constructor receives a Foo array of length 2.
            if (parameters[0].isArray() && value instanceof QNode) {
                List<QNode> children = new ArrayList<QNode>();
                for (QNode child : ((QNode) value).getChildren()) {
                    if (parameters[0].getComponentType().isInstance(child))
                        children.add(child);
                }
                // Cast to Object so the array is passed as the single argument instead of being
                // spread as the varargs array.
                return constructor.newInstance((Object) children.toArray((Object[]) Array.newInstance(parameters[0].getComponentType(), 0)));
            }
        }
        // Reached when no one-argument constructor accepts the value directly or as an array of
        // children.
        throw new IllegalArgumentException(type + " has no constructor for " + value);
    }
}
