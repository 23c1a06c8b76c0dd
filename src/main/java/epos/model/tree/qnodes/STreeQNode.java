/*
 * Stores a phylogenetic tree in the database only as its Newick text, kept in a large-object
 * column. The in-memory Tree is transient and is rebuilt lazily from that text on first access.
 * setTree writes both fields together. updateTreeNode copies one vertex's edits into the stored
 * text inside a workspace transaction.
 */
package epos.model.tree.qnodes;

import epos.model.tree.Tree;
import epos.model.tree.TreeNode;
import epos.model.tree.io.Newick;
import epos.qnode.QNode;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.PreRemove;
import javax.persistence.Transient;

@Entity
public class STreeQNode extends QNode implements Serializable {
    /**
     * Not persisted. After loading from the database it is null until getTree parses treeString.
     */
    @Transient
    protected transient Tree tree;
    @Lob
    private String treeString;
    
    @Override
    @PreRemove
    protected void preRemove() {
        super.preRemove();
    }
    
    public STreeQNode() {

    }

    public STreeQNode(Tree tree) { this(tree, null); }
    public STreeQNode(Tree tree, String name) {
        this();
        setTree(tree);
        if (name!=null) this.setName(name);
    }
    public STreeQNode(String name) {
        this(null, name);
    }

    /**
     * Keeps treeString in step with the tree. A persisted node therefore never relies on the
     * transient field.
     */
    public void setTree(Tree tree) {
        this.tree = tree;
        setTreeString(Newick.getStringFromTree(this.tree));
    }
    
    public Tree getTree() {
        // Caches the parsed tree, so later calls return the same instance until setTree replaces
        // it.
        if (tree==null)
            tree = Newick.getTreeFromString(this.getTreeString());
        return tree;
    }
    
    /**
     * Parses a fresh copy from the stored text, then finds the vertex with the same index as n. It
     * copies n's label and, if that vertex has a parent edge, n's distance to parent as that
     * edge's weight. The cached tree field is not replaced. With n null, the text is only reparsed
     * and rewritten.
     */
    public void updateTreeNode(TreeNode n) {
        Tree t = Newick.getTreeFromString(this.getTreeString());
        if (n!=null) {
            t.getVertex(n.getIndex()).setLabel(n.getLabel());
            if (t.getVertex(n.getIndex()).getEdgeToParent()!=null) t.getVertex(n.getIndex()).getEdgeToParent().setWeight(n.getDistanceToParent());
        }
        // Ends the transaction only if this call began it, so a caller's outer transaction stays
        // open.
        boolean started = getWorkspace().beginTransaction();
        setTreeString(Newick.getStringFromTree(t));
        if (started) getWorkspace().endTransaction();
    }

    protected String getTreeString() {
        return treeString;
    }

    protected void setTreeString(String treeString) {
        this.treeString = treeString;
    }

}
