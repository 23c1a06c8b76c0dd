package epos.qnode.io;

import epos.qnode.QNode;

import java.io.File;

/**
 * Writes nodes (a QNode[]) to a file.
 */
public interface QNodeExporter<T extends QNode> {

    Class<? extends T>[] getInputType();

    Class<? extends T> getOutputType();

    /**
     * Returns the file that was written to.
     */
    File exportData(Object data, File file) throws Exception;

    boolean isApplicable(Object data);
}
