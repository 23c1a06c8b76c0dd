/*
 * Base for alignment readers keeping settings and results in protected fields: callers set file
 * and type, a subclass's read fills names and sequences, and the getters return those arrays as
 * they are, null until assigned.
 */
package epos.model.sequence.io;

import epos.model.sequence.SequenceQNode;

import java.io.File;

public abstract class AbstractAlignmentReader implements AlignmentReader {

    protected File file;
    protected SequenceQNode.Type type;
    protected String[] names;
    protected String[] sequences;

    public void setFile(File file) {
        this.file = file;
    }

    public void setType(SequenceQNode.Type type) {
        this.type = type;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getSequences() {
        return sequences;
    }
}
