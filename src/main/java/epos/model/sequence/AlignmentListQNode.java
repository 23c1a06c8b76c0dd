/*
 * A persisted QNode that groups alignments: getMatrices returns those of its children that are
 * AlignmentQNodes, and the original flag marks the list that PostAlignmentImport files imported
 * alignments into.
 */
package epos.model.sequence;

import epos.qnode.QNode;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;

@Entity
public class AlignmentListQNode extends QNode {
    /**
     * PostAlignmentImport sets this to true on the list it creates and looks for a list with it
     * set before adding an imported alignment.
     */
    private boolean original;


    public AlignmentListQNode() {
    }

    public AlignmentListQNode(String name) {
        this();
        setName(name);
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    /**
     * Keeps child order and skips children of any other node type; with no matching child the
     * result is an empty array, never null.
     */
    public AlignmentQNode[] getMatrices(){
        List<AlignmentQNode> matrices = new ArrayList<AlignmentQNode>();
        for (QNode node : children){
            if(node instanceof AlignmentQNode){
                matrices.add((AlignmentQNode)node);
            }
        }
        AlignmentQNode[] mats = new AlignmentQNode[matrices.size()];
        matrices.toArray(mats);
        return mats;
    }
}
