/*
 * Builds a six-leaf tree from Newick text and wraps it in a content, a view and a pane with a
 * CollapseTool attached, then drives the tool through the view's selection manager. Collapsing and
 * summarizing are checked on the node components and on the view's preferred height, which is read
 * once before any change as the baseline.
 */
package epos.ui.view.treeview.components.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import epos.model.tree.Tree;
import epos.model.tree.io.Newick;
import epos.model.tree.qnodes.STreeQNode;
import epos.ui.view.ppane.PowerPane;
import epos.ui.view.treeview.TreeContent;
import epos.ui.view.treeview.TreeView;
import epos.ui.view.treeview.components.ComponentManager;
import epos.ui.view.treeview.components.NodeComponent;

import java.util.Arrays;

import org.junit.Test;

public class CollapseToolTest {

    @Test
    public void collapsesAndSummarizesSelectedNodes() throws Exception {
        Tree tree = Newick.getTreeFromString("((A,B)ab,((C,D,E)cde,F));");
        STreeQNode node = new STreeQNode(tree, "t");
        TreeContent content = new TreeContent(node);
        TreeView view = new TreeView(content);
        PowerPane<TreeView, TreeContent> pane = new PowerPane<TreeView, TreeContent>(node, view, content);
        CollapseTool tool = new CollapseTool();
        pane.addTool(tool);
        ComponentManager cm = view.getComponentManager();
        // The label checks below confirm that vertices 1, 5 and 9 are the clades ab and cde and
        // the leaf F.
        NodeComponent ab = cm.getNodeComponent(content.getTree().getVertex(1));
        NodeComponent cde = cm.getNodeComponent(content.getTree().getVertex(5));
        NodeComponent f = cm.getNodeComponent(content.getTree().getVertex(9));
        assertEquals("ab", ab.getNode().getLabel());
        assertEquals("cde", cde.getNode().getLabel());
        assertEquals("F", f.getNode().getLabel());
        int height = view.getPreferredSize().height;

        view.getSelectionManager().setSelectedNodes(Arrays.asList(ab));
        assertNull(view.getSelectionManager().getTemporarySelection());
        tool.collapseSelected(null);
        assertTrue(ab.isCollapsed());
        // Plain collapsing sets no summary text; only summarizing does.
        assertNull(ab.getSummary());
        assertFalse(cde.isCollapsed());
        // The two leaves of ab shrink to one row, so the height drops by one 18-unit row.
        assertEquals(height - 18, view.getPreferredSize().height);

        view.getSelectionManager().setSelectedNodes(Arrays.asList(cde, f));
        tool.sumarizeSelected(null);
        assertTrue(cde.isCollapsed());
        assertEquals("3 taxa", cde.getSummary());
        assertEquals("1 taxon", f.getSummary());
        // ab's one row plus cde's two (three leaves down to one) make 3 * 18; leaf F frees no row
        // but still gets a singular summary.
        assertEquals(height - 3 * 18, view.getPreferredSize().height);
    }
}
