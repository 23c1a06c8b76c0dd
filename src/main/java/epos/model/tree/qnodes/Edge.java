/*
 * Persists a directed, weighted link between two Taxon objects as a JPA entity. Each edge belongs
 * to one STreeQNode through a many-to-one relation. Plain getters and setters expose every field.
 */
package epos.model.tree.qnodes;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Database container for a TreeNodeEdge
 */
@Entity
public class Edge implements Serializable {
  /**
   * The persistence provider assigns the id on persist. Until then it keeps the primitive default
   * of 0.
   */
  @Id
  @GeneratedValue
  private long id;
  private Taxon source;
  private Taxon target;
  /**
   * Defaults to 0.0 unless set, because neither constructor assigns it.
   */
  private double weight;
  @ManyToOne
  private STreeQNode tree;

  public Edge() {

  }

  /**
   * Leaves weight and tree unset. Callers attach the owning STreeQNode separately.
   */
  public Edge(Taxon s, Taxon t) {
    this();
    setSource(s);
    setTarget(t);
  }

  public double getWeight() {
    return weight;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Taxon getSource() {
    return source;
  }

  public void setSource(Taxon source) {
    this.source = source;
  }

  public Taxon getTarget() {
    return target;
  }

  public void setTarget(Taxon target) {
    this.target = target;
  }

  public STreeQNode getTree() {
    return tree;
  }

  public void setTree(STreeQNode tree) {
    this.tree = tree;
  }
}
