package epos.model.sequence.io;

import epos.model.sequence.SequenceQNode;

import java.io.File;

/**
 * Reads the names and sequences of an alignment file.
 */
public interface AlignmentReader {

    void setFile(File file);

    void setType(SequenceQNode.Type type);

    /**
     * Uses the file and type set before it. Afterwards names and sequences pair by index.
     */
    void read() throws Exception;

    String[] getNames();

    String[] getSequences();
}
