/*
 * Base for alignment writers storing file, type, names and sequences for a subclass's write; the
 * arrays are kept as passed, not copied, so the caller's later changes show up in what is written.
 */
package epos.model.sequence.io;

import epos.model.sequence.SequenceQNode;

import java.io.File;

public abstract class AbstractAlignmentWriter implements AlignmentWriter {

    protected File file;
    protected SequenceQNode.Type type;
    protected String[] names;
    protected String[] sequences;

    public void setFile(File file) {
        this.file = file;
    }

    public void setSequences(String[] sequences) {
        this.sequences = sequences;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setType(SequenceQNode.Type type) {
        this.type = type;
    }
}
