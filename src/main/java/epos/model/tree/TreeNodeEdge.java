/*
 * Parent-to-child link of a tree carrying a branch length.
 */
package epos.model.tree;

/**
 * A weighted edge from a parent (source) to a child (target).
 */
public class TreeNodeEdge {
    private final TreeNode source;
    private final TreeNode target;
    /**
     * Not final: Newick sets it after the edge has been created with weight 0.
     */
    private double weight;

    /**
     * Package-private so edges come only from Tree.addEdge, which also links both nodes.
     */
    TreeNodeEdge(TreeNode source, TreeNode target, double weight) {
        this.source = source;
        this.target = target;
        this.weight = weight;
    }

    public TreeNode getSource() {
        return source;
    }

    public TreeNode getTarget() {
        return target;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
