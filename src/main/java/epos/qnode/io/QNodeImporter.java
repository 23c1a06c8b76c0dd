package epos.qnode.io;

import epos.qnode.QNode;

/**
 * Turns input data (such as a file) into new nodes.
 */
public interface QNodeImporter<T extends QNode> {

    Class<?>[] getInputType();

    Class<? extends T> getOutputType();

    /**
     * Returns the created nodes, typed by the output type.
     */
    T[] importData(Object data) throws Exception;

    boolean isApplicable(Object data);
}
