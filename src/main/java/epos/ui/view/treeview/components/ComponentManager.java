package epos.ui.view.treeview.components;

import epos.model.tree.Tree;
import epos.model.tree.TreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Holds the {@link NodeComponent} of every node of the tree shown in a view.
 */
public class ComponentManager {

    private final JComponent view;
    private final List<NodeComponent> components = new ArrayList<NodeComponent>();

    public ComponentManager(JComponent view, Tree tree) {
        this.view = view;
        // There is one component per vertex, in vertex order. getNodeComponent looks components up
        // by index, so vertex i must have index i.
        for (TreeNode v : tree.vertices())
            components.add(new NodeComponent(v));
    }

    public NodeComponent getNodeComponent(TreeNode node) {
        return components.get(node.getIndex());
    }

    /**
     * All node components in the index order of their nodes.
     */
    public List<NodeComponent> getNodeComponents() {
        // The list is read-only; collapse state and positions change through the components
        // themselves.
        return Collections.unmodifiableList(components);
    }

    /**
     * Collapses the given node components.
     */
    public void setCollapsed(Collection nodes) {
        // This only ever collapses. Every element must be a NodeComponent, or the cast throws. The
        // view is revalidated so its preferred size is computed again.
        for (Object node : nodes)
            ((NodeComponent) node).setCollapsed(true);
        view.revalidate();
        view.repaint();
    }
}
