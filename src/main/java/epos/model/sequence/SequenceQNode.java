/*
 * Persistent node for a single sequence string and its kind.
 */
package epos.model.sequence;

import epos.qnode.QNode;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;

/**
 * One named sequence of an alignment.
 */
@Entity
public class SequenceQNode extends QNode {

    public enum Type {
        DNA, RNA, PROTEIN
    }

    /**
     * Mapped as a large object so long sequences are not cut to a column length.
     */
    @Lob
    private String sequence;

    /**
     * Stored by constant name, so reordering the constants keeps stored rows readable but renaming
     * one does not.
     */
    @Enumerated(EnumType.STRING)
    private Type type;

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
