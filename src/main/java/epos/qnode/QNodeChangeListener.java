/*
 * Callback for nodes being added, changed or removed, one method per kind.
 */
package epos.qnode;

import java.util.EventListener;

public interface QNodeChangeListener extends EventListener {

    void nodeAdded(QNodeChangeEvent evt);

    void nodeChanged(QNodeChangeEvent evt);

    void nodeRemoved(QNodeChangeEvent evt);
}
