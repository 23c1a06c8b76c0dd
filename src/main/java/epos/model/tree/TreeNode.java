package epos.model.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertex of a {@link Tree}. It is created by {@link Tree#addVertex(String)}.
 */
public class TreeNode {
    /**
     * Fixed at creation; equals the vertex's position in its tree's vertex list.
     */
    private final int index;
    private String label;
    private TreeNodeEdge edgeToParent;
    private final List<TreeNode> children = new ArrayList<TreeNode>();

    /**
     * Package-private, so vertices are created only inside this package, as Tree.addVertex does.
     */
    TreeNode(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public TreeNode getParent() {
        return edgeToParent == null ? null : edgeToParent.getSource();
    }

    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * The edge from the parent to this node, null for the root.
     */
    public TreeNodeEdge getEdgeToParent() {
        return edgeToParent;
    }

    /**
     * The weight of the edge to the parent, 0 for the root.
     */
    public double getDistanceToParent() {
        return edgeToParent == null ? 0 : edgeToParent.getWeight();
    }

    void setEdgeToParent(TreeNodeEdge edgeToParent) {
        this.edgeToParent = edgeToParent;
    }

    void addChild(TreeNodeEdge edge) {
        // Stores the child itself; the edge stays reachable from the child through
        // getEdgeToParent.
        children.add(edge.getTarget());
    }

    public String toString() {
        // Null for a vertex read without a label.
        return label;
    }
}
