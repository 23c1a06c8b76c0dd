package epos.model.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A rooted tree. Vertices are numbered in the order they are added; the first vertex is the root.
 */
public class Tree {
    private String name;
    private TreeNode root;
    /**
     * Invariant: vertices.get(i).getIndex() == i, because each index is taken from the list size
     * just before the vertex is added.
     */
    private final List<TreeNode> vertices = new ArrayList<TreeNode>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TreeNode getRoot() {
        return root;
    }

    /**
     * All vertices in index order.
     */
    public List<TreeNode> vertices() {
        // Read-only view, so vertices can only be added through addVertex, which keeps the indices
        // dense.
        return Collections.unmodifiableList(vertices);
    }

    public TreeNode getVertex(int index) {
        // An index that has not been assigned yet throws IndexOutOfBoundsException.
        return vertices.get(index);
    }

    /**
     * Creates a vertex with the next free index. The first vertex becomes the root.
     */
    public TreeNode addVertex(String label) {
        TreeNode v = new TreeNode(vertices.size(), label);
        vertices.add(v);
        if (root == null)
            root = v;
        return v;
    }

    /**
     * Makes target a child of source.
     */
    public TreeNodeEdge addEdge(TreeNode source, TreeNode target, double weight) {
        // The edge is recorded on both ends. Children are kept in call order, and that is the
        // order Newick writes them in.
        TreeNodeEdge e = new TreeNodeEdge(source, target, weight);
        source.addChild(e);
        target.setEdgeToParent(e);
        return e;
    }
}
