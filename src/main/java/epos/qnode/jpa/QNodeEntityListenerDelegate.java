package epos.qnode.jpa;

import epos.qnode.WorkspaceManager;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

/**
 * Entity listener of QNode: hands the JPA callbacks on to the workspace, which tells its listeners.
 */
public class QNodeEntityListenerDelegate {

    @PostPersist
    public void postPersist(Object node) {
        // The workspace is looked up on every callback, so the current workspace always receives
        // the event.
        WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace().postPersist(node);
    }

    @PostRemove
    public void postRemove(Object node) {
        WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace().postRemove(node);
    }

    /**
     * Called after an update has been written to the database.
     */
    @PostUpdate
    public void postUpdate(Object node) {
        WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace().postUpdate(node);
    }
}
