package epos.ui.view.treeview.components;

import epos.model.tree.TreeNode;

import java.awt.Point;

/**
 * The view state of one tree node: whether it is collapsed, its summary text and its position in
 * the view.
 */
public class NodeComponent {

    private final TreeNode node;
    private boolean collapsed;
    private String summary;
    /**
     * getLocation returns this same Point, and TreeView changes its x and y in place during
     * layout.
     */
    private final Point location = new Point();
    /**
     * This stays false until the first layout.
     */
    private boolean visible;

    public NodeComponent(TreeNode node) {
        this.node = node;
    }

    public TreeNode getNode() {
        return node;
    }

    /**
     * A collapsed node hides its subtree.
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Text shown next to a collapsed node in place of its subtree, or null.
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The number of leaves below this node, 1 for a leaf.
     */
    public int getLeafCount() {
        // The count is made fresh on each call by walking the whole subtree, including nodes
        // hidden under collapsed descendants.
        return countLeaves(node);
    }

    /**
     * The recursion is as deep as the subtree is high.
     */
    private static int countLeaves(TreeNode v) {
        if (v.isLeaf())
            return 1;
        int n = 0;
        for (TreeNode c : v.getChildren())
            n += countLeaves(c);
        return n;
    }

    /**
     * Position of the node in the view, set when the view lays out the tree.
     */
    public Point getLocation() {
        return location;
    }

    /**
     * False when the node lies in the subtree of a collapsed node.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
