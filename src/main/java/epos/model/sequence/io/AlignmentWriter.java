package epos.model.sequence.io;

import epos.model.sequence.SequenceQNode;

import java.io.File;

/**
 * Writes names and sequences to an alignment file.
 */
public interface AlignmentWriter {

    void setFile(File file);

    void setSequences(String[] sequences);

    void setNames(String[] names);

    void setType(SequenceQNode.Type type);

    /**
     * Uses the values set before it. names and sequences pair by index.
     */
    void write() throws Exception;
}
