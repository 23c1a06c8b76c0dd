package epos.qnode;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * The result of a run over other nodes, its sources. It is removed when one of its sources is.
 */
@Entity
public class RunQNode extends QNode {

    @ManyToMany
    @JoinTable(name = "RUNQNODE_SOURCES")
    protected List<QNode> sources;

    /**
     * Never returns null. A missing list is replaced by an empty, modifiable one that callers may
     * add to.
     */
    public List<QNode> getSources() {
        if (sources == null)
            sources = new ArrayList<QNode>();
        return sources;
    }
}
