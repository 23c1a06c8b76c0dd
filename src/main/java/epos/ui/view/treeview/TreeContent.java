package epos.ui.view.treeview;

import epos.model.tree.Tree;
import epos.model.tree.qnodes.STreeQNode;

/**
 * Content of a tree pane: the tree node that is shown.
 */
public class TreeContent {

    private final STreeQNode node;

    public TreeContent(STreeQNode node) {
        this.node = node;
    }

    public STreeQNode getNode() {
        return node;
    }

    /**
     * This asks the node on every call; nothing is cached here.
     */
    public Tree getTree() {
        return node.getTree();
    }
}
