package epos.qnode.io;

import epos.qnode.QNode;

/**
 * Files an imported node under its parent in the workspace.
 */
public interface PostImportHandler {

    /**
     * Called with the parent node and the newly imported node to store.
     */
    void persist(QNode parent, QNode data) throws Exception;
}
