/*
 * Persistent alignment node that owns its sequence nodes: saving or removing it cascades to them,
 * and they are loaded ordered by id. The array helpers read the list in that order, so the name
 * and the sequence at the same index belong to one sequence node.
 */
package epos.model.sequence;

import epos.qnode.QNode;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

/**
 * An alignment: its sequences in file order.
 */
@Entity
public class AlignmentQNode extends QNode {

    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "ALIGNMENT_SEQUENCES")
    @OrderBy("id")
    private List<SequenceQNode> sequences;

    /**
     * Creates the list on first use so callers can add to it before the entity was ever saved or
     * loaded.
     */
    public List<SequenceQNode> getSequences() {
        if (sequences == null)
            sequences = new ArrayList<SequenceQNode>();
        return sequences;
    }

    public void setSequences(List<SequenceQNode> sequences) {
        this.sequences = sequences;
    }

    public String[] getSequenceStrings() {
        // getSequences is called first so the field is not null when the loop reads it directly.
        String[] strings = new String[getSequences().size()];
        for (int i = 0; i < strings.length; i++)
            strings[i] = sequences.get(i).getSequence();
        return strings;
    }

    public String[] getSequenceNames() {
        String[] names = new String[getSequences().size()];
        for (int i = 0; i < names.length; i++)
            names[i] = sequences.get(i).getName();
        return names;
    }

    /**
     * The type of the first sequence, or null for an empty alignment.
     */
    public SequenceQNode.Type getType() {
        // Only the first sequence is consulted; the others are not compared with it.
        return getSequences().isEmpty() ? null : sequences.get(0).getType();
    }
}
