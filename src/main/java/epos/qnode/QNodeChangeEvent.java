/*
 * Event carrying the affected node as its source plus three independent flags, each false until
 * set, from which a listener reads whether the node was added, changed or removed.
 */
package epos.qnode;

import java.util.EventObject;

/**
 * Tells listeners that a node was added, changed or removed.
 */
public class QNodeChangeEvent extends EventObject {

    private boolean added;
    private boolean changed;
    private boolean removed;

    public QNodeChangeEvent(QNode source) {
        super(source);
    }

    /**
     * The cast holds because the only constructor takes a QNode.
     */
    public QNode getNode() {
        return (QNode) getSource();
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
