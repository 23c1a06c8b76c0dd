/*
 * Persists a named set of Taxon objects. The set is created lazily on first access, and every
 * helper goes through getTaxons, so none of them sees a null set.
 */
package epos.model.tree.qnodes;

import epos.qnode.QNode;

import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Entity;

@Entity
public class TaxonList extends QNode {

	public Set<Taxon> taxons;

	public Set<Taxon> getTaxons() {
		if (this.taxons == null)
			this.taxons = new TreeSet<Taxon>();
		return this.taxons;
	}

	public void setTaxons(Set<Taxon> taxons) {
		this.taxons = taxons;
	}

	/**
	 * Checks the taxa one by one for a matching id and stops at the first match. An empty set
	 * yields false.
	 */
	public boolean containsTaxon(int taxonId) {
		for (Taxon t : this.getTaxons()) {
			if (t.getId() == taxonId)
				return true;
		}
		return false;
	}


	public void addTaxon(Taxon taxon) {
		this.getTaxons().add(taxon);
	}

	public void removeTaxon(Taxon taxon) {
		this.getTaxons().remove(taxon);
	}

	public int size() {
		return this.getTaxons().size();
	}

}
