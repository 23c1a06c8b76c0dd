/*
 * Checks that stored projects read back identically after the recorded workspace version is
 * changed to an older one. run boots the runtime and loads this class again through the test
 * plug-in's class loader. It then calls a static method there by reflection, so store and describe
 * run against that runtime's classes and workspace. The runtime is shut down after each run, so
 * the second boot opens the same folder afresh. describe flattens every project into lines of
 * text, so comparing the two strings compares names, residues, types, Newick text and a property.
 */
package epos.qnode;

import static org.junit.Assert.*;

import epos.Epos;
import epos.model.sequence.AlignmentQNode;
import epos.model.sequence.SequenceQNode;
import epos.model.tree.io.Newick;
import epos.model.tree.qnodes.STreeQNode;
import epos.qnode.properties.Property;
import epos.qnode.properties.PropertySet;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.java.plugin.PluginManager;
import org.junit.Test;

/**
 * Starts the program's runtime twice on one workspace folder, as two runs of the program.
 */
public class MigrationTest {

    @Test
    public void projectsSurviveAVersionChange() throws Exception {
        // The "ws" subfolder does not exist yet, so the first boot has to create the workspace.
        File dir = new File(Files.createTempDirectory("epos-migration").toFile(), "ws");
        System.setProperty(WorkspaceManager.WORKSPACE_DIR, dir.getAbsolutePath());
        String before = (String) run("store");
        FileWriter writer = new FileWriter(new File(dir, "epos.version"));
        writer.write("0.1");
        writer.close();
        assertEquals(before, run("describe"));
        assertEquals(Epos.getVersion(), new String(Files.readAllBytes(new File(dir, "epos.version").toPath())));
    }

    private static Object run(String method) throws Exception {
        PluginManager manager = Epos.boot();
        // Saved so the caller's context loader is restored even when the call fails.
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        try {
            manager.activatePlugin("epos.test");
            ClassLoader loader = manager.getPluginClassLoader(manager.getRegistry().getPluginDescriptor("epos.test"));
            Thread.currentThread().setContextClassLoader(loader);
            // The plug-in loader yields its own copy of MigrationTest, distinct from this class;
            // invoke gets null because the method is static.
            return loader.loadClass(MigrationTest.class.getName()).getMethod(method).invoke(null);
        } finally {
            // Shutting down in finally releases the workspace even after a failed run, before the
            // next boot opens it.
            manager.shutdown();
            Thread.currentThread().setContextClassLoader(context);
        }
    }

    public static String store() throws Exception {
        Workspace workspace = WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace();
        SProjectQNode project = new SProjectQNode("kept");
        AlignmentQNode alignment = new AlignmentQNode();
        alignment.setName("alignment");
        for (String sequence : new String[] { "ACGT", "AC-T" }) {
            SequenceQNode s = new SequenceQNode();
            // Names come from the current sequence count, giving s0 and s1.
            s.setName("s" + alignment.getSequences().size());
            s.setSequence(sequence);
            s.setType(SequenceQNode.Type.DNA);
            alignment.getSequences().add(s);
        }
        PropertySet set = new PropertySet("settings");
        Property property = new Property("colour");
        property.setValue("red");
        set.set(property);
        workspace.beginTransaction();
        // All writes share one transaction: the project is persisted and registered first, then
        // the children and the property set are attached.
        workspace.persist(project);
        workspace.addProject(project);
        project.addChild(alignment);
        alignment.addPropertySet(set);
        project.addChild(new STreeQNode(Newick.getTreeFromString("((A:1,B:2)x,C);"), "tree"));
        workspace.endTransaction();
        // Describing right after the commit, in the same runtime, gives the text the second run
        // must reproduce.
        return describe();
    }

    public static String describe() {
        StringBuilder text = new StringBuilder();
        for (SProjectQNode project : WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace().getProjects())
            describe(project, text);
        return text.toString();
    }

    private static void describe(QNode node, StringBuilder text) {
        text.append(node.getClass().getSimpleName()).append(' ').append(node.getName());
        if (node instanceof AlignmentQNode) {
            AlignmentQNode alignment = (AlignmentQNode) node;
            text.append(' ').append(String.join(",", alignment.getSequenceNames()))
                    .append(' ').append(String.join(",", alignment.getSequenceStrings())).append(' ').append(alignment.getType());
        }
        if (node instanceof STreeQNode)
            text.append(' ').append(Newick.getStringFromTree(((STreeQNode) node).getTree()));
        // Every node is asked for the property; whatever getProperty returns is appended, and a
        // null appends as the text "null".
        text.append(' ').append(node.getProperty("settings", "colour")).append('\n');
        // Depth-first, parent before children, so the line order follows the stored child order.
        for (QNode child : node.getChildren())
            describe(child, text);
    }
}
