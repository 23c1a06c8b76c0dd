package epos.qnode;

import javax.persistence.Entity;

/**
 * A project: a top level node of the workspace.
 */
@Entity
public class SProjectQNode extends QNode {

    /**
     * JPA requires a no-argument constructor on entities.
     */
    public SProjectQNode() {
    }

    public SProjectQNode(String name) {
        this();
        setName(name);
    }
}
