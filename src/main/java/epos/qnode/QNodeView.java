package epos.qnode;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A stored view of a node; removed together with its node.
 */
@Entity
public class QNodeView implements Serializable {

    /**
     * The persistence provider assigns this id, so a new view reports 0 until then.
     */
    @Id
    @GeneratedValue
    protected int id;

    @ManyToOne
    protected QNode node;

    public int getId() {
        return id;
    }

    public QNode getNode() {
        return node;
    }

    public void setNode(QNode node) {
        this.node = node;
    }
}
