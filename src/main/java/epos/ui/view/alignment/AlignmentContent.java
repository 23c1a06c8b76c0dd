package epos.ui.view.alignment;

import epos.model.sequence.AlignmentQNode;
import epos.model.sequence.SequenceQNode;

/**
 * Content of an alignment pane: the alignment node that is shown.
 */
public class AlignmentContent {

    /**
     * Fixed for the life of the content.
     */
    private final AlignmentQNode node;

    /**
     * The node must not be null; getType reads from it.
     */
    public AlignmentContent(AlignmentQNode node) {
        this.node = node;
    }

    public AlignmentQNode getNode() {
        return node;
    }

    /**
     * The sequence type of the alignment, used to pick matching color schemes.
     */
    public SequenceQNode.Type getType() {
        return node.getType();
    }
}
