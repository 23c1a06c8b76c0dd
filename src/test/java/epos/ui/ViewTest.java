/*
 * Tests Swing views: the workspace view with its toolbar and list/tree switching, and the panes
 * DefaultOpenAction opens for alignments, trees, tree lists and projects. find walks the component
 * tree depth-first and collects matches in layout order, so positions such as buttons.get(1)
 * depend on that order. Clicks and view creation run on the event thread through onEventThread.
 */
package epos.ui;

import static org.junit.Assert.*;

import epos.PluginRunner;
import epos.model.sequence.AlignmentQNode;
import epos.model.sequence.SequenceQNode;
import epos.model.tree.io.Newick;
import epos.model.tree.qnodes.STreeList;
import epos.model.tree.qnodes.STreeQNode;
import epos.model.tree.qnodes.ui.TreeExporter;
import epos.model.tree.qnodes.ui.TreeNameTable;
import epos.qnode.SProjectQNode;
import epos.qnode.ui.WorkspaceListModel;
import epos.ui.view.alignment.AlignmentView;
import epos.ui.view.alignment.ColorScheme;
import epos.ui.view.alignment.SchemeManager;
import epos.ui.view.ppane.PowerPane;
import epos.ui.view.treeview.TreeView;
import epos.ui.view.workspaceview.WorkspaceviewFactory;
import epos.ui.view.workspaceview.listview.WorkspaceList;
import epos.ui.view.workspaceview.treeview.WorkspaceTree;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PluginRunner.class)
public class ViewTest {

    /**
     * Fetched by id from the action manager and cast, so a different registered class would fail
     * at construction.
     */
    private final DefaultOpenAction open = (DefaultOpenAction) QNodeActionManager.getInstance(QNodeActionManager.class)
            .getActionInstance("epos.ui.DefaultOpenAction");

    /**
     * Collects into the list passed in and returns that same list; nested containers are searched
     * after their own entry is checked.
     */
    private static <T> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                find((Container) c, type, found);
        }
        return found;
    }

    private static void onEventThread(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    @Test
    public void workspaceViewListsProjectsAndSwitchesViews() throws Exception {
        final SProjectQNode project = new SProjectQNode("listed").merge();
        project.getWorkspace().addProject(project);
        final JComponent[] panel = new JComponent[1];
        onEventThread(new Runnable() {
            public void run() {
                panel[0] = new WorkspaceviewFactory().createView();
            }
        });
        // The toolbar may appear later, so this polls up to 100 times, 100 ms apart; if it never
        // appears, get(0) below throws.
        for (int i = 0; i < 100 && find(panel[0], JToolBar.class, new ArrayList<JToolBar>()).isEmpty(); i++) {
            Thread.sleep(100);
            onEventThread(new Runnable() {
                public void run() {
                }
            });
        }
        JToolBar bar = find(panel[0], JToolBar.class, new ArrayList<JToolBar>()).get(0);
        final List<AbstractButton> buttons = find(bar, AbstractButton.class, new ArrayList<AbstractButton>());
        assertEquals(5, buttons.size());
        final JScrollPane pane = find(panel[0], JScrollPane.class, new ArrayList<JScrollPane>()).get(0);
        WorkspaceList list = (WorkspaceList) pane.getViewport().getView();
        assertTrue(((WorkspaceListModel) list.getModel()).getSize() > 0);
        // The project just added is the last element of the list.
        assertSame(project, list.getModel().getElementAt(list.getModel().getSize() - 1));
        onEventThread(new Runnable() {
            public void run() {
                // Button 1 switches to the tree view, and button 4 is hidden there.
                buttons.get(1).doClick();
            }
        });
        assertTrue(pane.getViewport().getView() instanceof WorkspaceTree);
        assertFalse(buttons.get(4).isVisible());
        onEventThread(new Runnable() {
            public void run() {
                // Button 2 switches back; the same list instance is shown again.
                buttons.get(2).doClick();
            }
        });
        assertSame(list, pane.getViewport().getView());
        assertTrue(buttons.get(4).isVisible());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alignmentOpensWithTheSchemesOfItsType() throws Exception {
        AlignmentQNode alignment = new AlignmentQNode();
        SequenceQNode sequence = new SequenceQNode();
        sequence.setSequence("ACGT");
        sequence.setType(SequenceQNode.Type.DNA);
        alignment.getSequences().add(sequence);
        PowerPane<AlignmentView, ?> pane = (PowerPane<AlignmentView, ?>) open.open(alignment);
        List<String> all = new ArrayList<String>();
        for (ColorScheme scheme : SchemeManager.getInstance())
            all.add(scheme.getName());
        // The manager offers three schemes in this order.
        assertEquals("[Amino Acids, Nucleotides, Plain]", all.toString());
        assertTrue(SchemeManager.getInstance().contains(2));
        assertFalse(SchemeManager.getInstance().contains(3));
        JComboBox box = find(pane, JComboBox.class, new ArrayList<JComboBox>()).get(0);
        // Only two of the three schemes are offered for this DNA alignment; it starts on
        // Nucleotides, and index 1 is Plain.
        assertEquals(2, box.getItemCount());
        assertEquals("Nucleotides", pane.getView().getColorScheme().getName());
        // Selecting in the box changes the view's scheme at once.
        box.setSelectedIndex(1);
        assertEquals("Plain", pane.getView().getColorScheme().getName());
    }

    @Test
    public void treesOpenWithTheirToolsAndListsWithTheirNames() throws Exception {
        STreeList list = new STreeList("Trees");
        STreeQNode tree = new STreeQNode(Newick.getTreeFromString("((A,B),C);"), "t");
        list.addChild(tree);
        PowerPane<?, ?> pane = open.open(tree);
        assertTrue(pane.getView() instanceof TreeView);
        List<String> actions = new ArrayList<String>();
        JToolBar bar = find(pane, JToolBar.class, new ArrayList<JToolBar>()).get(0);
        for (AbstractButton button : find(bar, AbstractButton.class, new ArrayList<AbstractButton>()))
            actions.add(button.getAction() instanceof TreeExporter ? "export" : String.valueOf(button.getAction().getValue("Name")));
        assertTrue(actions.containsAll(java.util.Arrays.asList("collapseSelected", "sumarizeSelected", "export")));
        // Opening a tree list gives a name table whose rows are the list's trees.
        TreeNameTable names = (TreeNameTable) open.open(list).getView();
        assertEquals("t", names.getValueAt(0, 0));
        // A project has no view, so open returns null.
        assertNull(open.open(new SProjectQNode("no view")));
    }
}
