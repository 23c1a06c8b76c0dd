/*
 * Starts the desktop application inside a plug-in runtime and serves its main window. main boots
 * the runtime, activates the "epos.ui" plug-in and re-enters through start on the copy of this
 * class loaded by that plug-in's class loader. There the Swing application framework calls
 * startup, which builds a split pane of workspace view and node tabs plus a File menu. The menu
 * items are bound by name to the @Action methods, which read the current selection and workspace
 * from shared manager singletons and let the user pick an importer or exporter extension through
 * choose. shutdown stops the plug-in manager after the frame closes.
 */
package epos;

import de.unijena.bioinf.commons.plugin.ClassExtensionFactory;

import epos.qnode.QNode;
import epos.qnode.SProjectQNode;
import epos.qnode.Workspace;
import epos.qnode.WorkspaceManager;
import epos.qnode.io.PostImportHandler;
import epos.qnode.io.QNodeExporter;
import epos.qnode.io.QNodeImporter;
import epos.ui.QNodeActionManager;
import epos.ui.util.PropertyPanel;
import epos.ui.view.workspaceview.WorkspaceviewFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.registry.Extension;
import org.java.plugin.standard.StandardPluginLocation;
import org.java.plugin.util.ExtendedProperties;
import org.jdesktop.application.Action;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The start: boots the plug-in runtime and opens the main frame with the workspace view, the panes
 * of opened nodes and the menu to create projects, import files and export nodes.
 */
public class Epos extends SingleFrameApplication {

    private static final String VERSION = "1.0";

    /**
     * Tabs of opened nodes; created in startup, so showPane must not be called before the
     * application has started.
     */
    private JTabbedPane panes;

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Goes through reflection on the plug-in's own copy of this class, so the running application
     * resolves its classes through the plug-in class loader rather than the launcher's; calling
     * start directly would run the copy of Epos from the plain class path.
     */
    public static void main(String[] args) throws Exception {
        PluginManager manager = boot();
        manager.activatePlugin("epos.ui");
        ClassLoader loader = manager.getPluginClassLoader(manager.getRegistry().getPluginDescriptor("epos.ui"));
        // The cast to Object passes args as the single argument of start instead of spreading it
        // as the reflective argument array.
        loader.loadClass(Epos.class.getName()).getMethod("start", String[].class).invoke(null, (Object) args);
    }

    /**
     * Runs the application with the classes of the plug-in class loader that loaded this class.
     */
    public static void start(String[] args) {
        launch(Epos.class, args);
    }

    /**
     * Creates the plug-in manager and publishes the manifests of every "plugins" folder on the
     * class path; a manifest's libraries lie relative to the folder holding "plugins".
     */
    public static PluginManager boot() throws Exception {
        ExtendedProperties config = new ExtendedProperties();
        // Makes the plug-in class loaders look in their own libraries before asking the parent
        // loader.
        config.put("org.java.plugin.standard.StandardPluginLifecycleHandler.probeParentLoaderLast", "true");
        PluginManager manager = ObjectFactory.newInstance(config).createManager();
        List<PluginLocation> locations = new ArrayList<PluginLocation>();
        // Every class path entry that has a "plugins" resource contributes one folder, so several
        // jars or directories can each add plug-ins.
        Enumeration<URL> folders = Epos.class.getClassLoader().getResources("plugins");
        while (folders.hasMoreElements()) {
            // new File(URI) accepts only file: URIs, so each "plugins" resource must be a
            // directory on disk, and listFiles below needs it to be a readable directory.
            File folder = new File(folders.nextElement().toURI());
            URL context = folder.getParentFile().toURI().toURL();
            // Each file in the folder is taken as one plug-in manifest.
            for (File manifest : folder.listFiles()) {
                locations.add(new StandardPluginLocation(context, manifest.toURI().toURL()));
            }
        }
        // Publishing only registers the plug-ins; main activates "epos.ui" afterwards.
        manager.publishPlugins(locations.toArray(new PluginLocation[0]));
        return manager;
    }

    @Override
    protected void startup() {
        panes = new JTabbedPane();
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new WorkspaceviewFactory().createView(), panes);
        // Gives the workspace view 280 pixels on the left; the whole window asks for 1000 by 700.
        split.setDividerLocation(280);
        split.setPreferredSize(new Dimension(1000, 700));
        JMenu file = new JMenu("File");
        // The action map keys are the names of the @Action methods below, so renaming one of those
        // methods breaks its menu entry.
        file.add(getContext().getActionMap().get("newProject")).setText("New Project...");
        file.add(getContext().getActionMap().get("importFile")).setText("Import...");
        file.add(getContext().getActionMap().get("exportNodes")).setText("Export...");
        file.addSeparator();
        // quit is the framework's own action; it leads to shutdown.
        file.add(getContext().getActionMap().get("quit")).setText("Exit");
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        getMainFrame().setJMenuBar(bar);
        getMainFrame().setTitle("Workspace");
        show(split);
    }

    @Override
    protected void shutdown() {
        // The framework closes the frame first; lookup then finds the plug-in manager that loaded
        // this class so it can be stopped.
        super.shutdown();
        PluginManager.lookup(this).shutdown();
    }

    /**
     * Adds a new tab on every call, even for a title already shown, and brings it to the front.
     */
    public void showPane(String title, JComponent pane) {
        panes.addTab(title, pane);
        panes.setSelectedComponent(pane);
    }

    private Workspace workspace() {
        return WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace();
    }

    private QNode[] selectedNodes() {
        return QNodeActionManager.getInstance(QNodeActionManager.class).getSelectedNodes();
    }

    @Action
    public void newProject() {
        // Cancel yields null and blank input is ignored; the trimmed name becomes the project
        // name.
        String name = JOptionPane.showInputDialog(getMainFrame(), "Name of the new project:");
        if (name == null || name.trim().length() == 0)
            return;
        Workspace workspace = workspace();
        SProjectQNode project = new SProjectQNode(name.trim());
        // The transaction is ended here only when beginTransaction returned true.
        boolean started = workspace.beginTransaction();
        workspace.persist(project);
        workspace.addProject(project);
        if (started)
            workspace.endTransaction();
    }

    /**
     * Imports a file into the selected project through the chosen importer and the post import
     * handler of each imported node.
     */
    @Action
    public void importFile() {
        // Exactly one selected node is required and it becomes the parent of every imported node;
        // its type is not checked here.
        QNode[] selected = selectedNodes();
        if (selected.length != 1) {
            JOptionPane.showMessageDialog(getMainFrame(), "Select the project to import into.");
            return;
        }
        // The file is chosen before the importer, so cancelling either dialog ends the import
        // without changes.
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(getMainFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        try {
            // Passing no nodes offers every connected importer.
            QNodeImporter<?> importer = (QNodeImporter<?>) choose("Import", "epos.qnode@QNodeImporter", null);
            if (importer == null)
                return;
            WorkspaceManager manager = WorkspaceManager.getInstance(WorkspaceManager.class);
            // Each node gets the handler registered for its runtime class; a node without one
            // stops the loop, and nodes handled before it stay persisted since nothing here undoes
            // them.
            for (QNode node : importer.importData(chooser.getSelectedFile())) {
                PostImportHandler handler = manager.getPostImportHandler(node.getClass());
                if (handler == null)
                    throw new IllegalStateException("Nothing files a " + node.getClass().getSimpleName());
                handler.persist(selected[0], node);
            }
        } catch (Exception e) {
            // Any failure, including a missing handler, is only shown as a message and not
            // rethrown.
            JOptionPane.showMessageDialog(getMainFrame(), "Import failed: " + e.getMessage(), "Import", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Exports the selected nodes through an exporter that takes all of them.
     */
    @Action
    public void exportNodes() {
        QNode[] selected = selectedNodes();
        try {
            // An empty selection skips the extension dialog; it, no matching exporter and a
            // cancelled dialog all end in the same message below.
            QNodeExporter<?> exporter = selected.length == 0 ? null : (QNodeExporter<?>) choose("Export", "epos.qnode@QNodeExporter", selected);
            if (exporter == null) {
                JOptionPane.showMessageDialog(getMainFrame(), "No exporter takes the selected nodes.");
                return;
            }
            JFileChooser chooser = new JFileChooser();
            // Cancelling the save dialog returns without a message.
            if (chooser.showSaveDialog(getMainFrame()) == JFileChooser.APPROVE_OPTION)
                exporter.exportData(selected, chooser.getSelectedFile());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getMainFrame(), "Export failed: " + e.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Lets the user pick one of the extensions of the point and set its properties. With nodes,
     * only exporters that take every node are offered. Returns null when none is offered or the
     * user cancels.
     */
    private Object choose(String title, String point, QNode[] nodes) throws Exception {
        // objects and names are parallel lists, so index i of the combo box picks objects.get(i).
        final List<Object> objects = new ArrayList<Object>();
        List<String> names = new ArrayList<String>();
        for (Extension extension : PluginManager.lookup(this).getRegistry().getExtensionPoint(point).getConnectedExtensions()) {
            // A fresh instance is created for each extension on every call, so properties set in
            // one dialog do not carry over to the next import or export.
            Object object = ClassExtensionFactory.create(extension);
            // With nodes given, every extension of the point must be a QNodeExporter or the cast
            // throws; only exportNodes passes nodes.
            if (nodes == null || takes((QNodeExporter<?>) object, nodes)) {
                objects.add(object);
                names.add(extension.getParameter("name").valueAsString());
            }
        }
        // Returns before any dialog when nothing qualifies.
        if (objects.isEmpty())
            return null;
        final JComboBox box = new JComboBox(names.toArray());
        final JPanel properties = new JPanel(new BorderLayout());
        properties.add(new PropertyPanel(objects.get(0)));
        final JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.add(box, BorderLayout.NORTH);
        panel.add(properties, BorderLayout.CENTER);
        // Swaps in the property panel of the chosen extension and repacks the dialog to fit it;
        // actionPerformed cannot throw checked exceptions, so a PropertyPanel failure is rethrown
        // unchecked.
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                properties.removeAll();
                try {
                    properties.add(new PropertyPanel(objects.get(box.getSelectedIndex())));
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                SwingUtilities.getWindowAncestor(panel).pack();
            }
        });
        // Any answer other than OK, including closing the dialog, returns null.
        if (JOptionPane.showConfirmDialog(getMainFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return null;
        // The returned instance is the one whose property panel was last shown.
        return objects.get(box.getSelectedIndex());
    }

    /**
     * Each node must be an instance of at least one input type before the exporter judges the
     * whole array; for example, with input types {AlignmentQNode} and nodes [alignment, tree], the
     * tree matches none, so false is returned without calling isApplicable.
     */
    private static boolean takes(QNodeExporter<?> exporter, QNode[] nodes) {
        for (QNode node : nodes) {
            boolean taken = false;
            for (Class<?> type : exporter.getInputType())
                taken |= type.isInstance(node);
            if (!taken)
                return false;
        }
        return exporter.isApplicable(nodes);
    }
}
