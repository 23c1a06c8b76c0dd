/*
 * Tests QNode behaviour against the workspace of the booted plug-in runtime: one parent per child,
 * property lookups with defaults, links kept as ids, merge, and cascading removal. Most tests
 * start from nodes named and merged by stored, so they work on managed instances.
 */
package epos.qnode;

import static org.junit.Assert.*;

import epos.PluginRunner;
import epos.qnode.properties.Property;
import epos.qnode.properties.PropertySet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PluginRunner.class)
public class QNodeTest {

    private final Workspace workspace = WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace();

    private <N extends QNode> N stored(N node, String name) {
        node.setName(name);
        // Callers must use the returned node, since merge may return a managed instance other than
        // the argument.
        return node.merge();
    }

    @Test
    public void childrenKeepTheirParentInStep() {
        QNode a = stored(new QNode(), "a"), b = stored(new QNode(), "b"), c = stored(new QNode(), "c");
        // Adding c to b moves it out of a; a child has at most one parent.
        a.addChild(c);
        b.addChild(c);
        assertSame(b, c.getParent());
        assertTrue(a.getChildren().isEmpty());
        assertEquals(0, b.getIndexOfChild(c));
        b.removeChild(c);
        assertNull(c.getParent());
        assertEquals(0, b.childCount());
    }

    @Test
    public void propertiesFallBackToTheirDefault() {
        QNode node = stored(new QNode(), "props");
        PropertySet set = new PropertySet("settings");
        Property colour = new Property("colour");
        colour.setValue("red");
        set.set(colour);
        node.addPropertySet(set);
        assertEquals("red", node.getProperty("settings", "colour"));
        assertEquals("none", node.getProperty("settings", "size", "none"));
        // A missing property set falls back to the default just as a missing property does.
        assertEquals("none", node.getProperty("other", "colour", "none"));
        // A null set name gives null rather than throwing.
        assertNull(node.getProperty(null, "colour"));
    }

    @Test
    public void staleLinksAreDropped() {
        QNode node = stored(new QNode(), "linking");
        QNode kept = stored(new QNode(), "kept"), gone = stored(new QNode(), "gone");
        node.addLink(kept);
        node.addLink(gone);
        assertEquals(Arrays.asList(kept, gone), node.getResolvedLinks());
        workspace.beginTransaction();
        // After gone is removed, the next resolve skips it and drops its id from the stored links.
        workspace.remove(gone);
        workspace.endTransaction();
        assertEquals(Arrays.asList(kept), node.getResolvedLinks());
        assertEquals(Arrays.asList(kept.getId()), node.getLinks());
        node.removeLink(kept);
        // With no links left, the result is null rather than an empty list.
        assertNull(node.getResolvedLinks());
        node.addLink(kept);
        // removeLink inside the caller's transaction must neither commit nor close it.
        workspace.beginTransaction();
        node.removeLink(kept);
        assertTrue("the caller's transaction stays open", workspace.getTransaction().isActive());
        workspace.endTransaction();
        assertNull(node.getResolvedLinks());
    }

    @Test
    public void mergePersistsNewNodesAndReturnsManagedOnes() {
        QNode node = new QNode();
        // A new node is persisted in place, so merge returns the same instance with an id
        // assigned.
        assertSame(node, node.merge());
        assertTrue(node.getId() != 0);
        assertTrue(workspace.getEntityManager().contains(node.merge()));
    }

    @Test
    public void removalTakesViewsRunsPropertySetsAndChildren() throws Exception {
        SProjectQNode project = stored(new SProjectQNode(), "removal");
        QNode node = stored(new QNode(), "node"), child = stored(new QNode(), "child");
        // The setup gives node a child, a run that uses it as a source, a view and a property set,
        // all in one transaction.
        RunQNode run = stored(new RunQNode(), "run");
        QNodeView view = new QNodeView();
        PropertySet set = new PropertySet("set");
        workspace.beginTransaction();
        project.addChild(node);
        node.addChild(child);
        project.addChild(run);
        run.getSources().add(node);
        view.setNode(node);
        node.getViews().add(view);
        workspace.persist(view);
        workspace.persist(set);
        node.addPropertySet(set);
        workspace.endTransaction();

        final List<QNode> removed = new ArrayList<QNode>();
        // The listener sits on node itself, so it hears node's own removal.
        node.addQNodeChangeListener(new QNodeChangeListener() {
            public void nodeAdded(QNodeChangeEvent evt) {
            }

            public void nodeChanged(QNodeChangeEvent evt) {
            }

            public void nodeRemoved(QNodeChangeEvent evt) {
                removed.add(evt.getNode());
            }
        });
        workspace.beginTransaction();
        workspace.remove(node);
        workspace.endTransaction();
        // Change events reach listeners on the Swing event thread; waiting for an empty task
        // ensures that every event queued before it has been delivered.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });

        // Only node is reported, once, even though its child went too.
        assertEquals(Arrays.asList(node), removed);
        assertTrue(project.getChildren().isEmpty());
        assertNull(workspace.getQNodeByID(child.getId()));
        // The run is removed because node was one of its sources.
        assertNull(workspace.getQNodeByID(run.getId()));
        assertNull(workspace.getEntityManager().find(QNodeView.class, view.getId()));
        // The set is looked up by name because no id was kept for it.
        assertTrue(workspace.getEntityManager().createQuery("SELECT s FROM PropertySet s WHERE s.name = :name").setParameter("name", "set").getResultList().isEmpty());
    }
}
