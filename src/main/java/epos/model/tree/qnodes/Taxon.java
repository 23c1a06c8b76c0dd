/*
 * Persistent taxon entity ordered by name, then by id.
 */
package epos.model.tree.qnodes;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A named taxon. Taxa are ordered by name, then by id.
 */
@Entity
public class Taxon implements Serializable, Comparable<Taxon> {
	/**
	 * Generated when persisted; 0 until then, so two unsaved taxa with equal names compare equal.
	 */
	@Id
	@GeneratedValue
	private int id;
	private String name;

	public Taxon() {

	}

	public Taxon(String name) {
		this();
		setName(name);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int compareTo(Taxon o) {
		// The reference check lets the same name object, including two nulls, fall straight
		// through to the ids; null names sort before all others.
		if (name != o.name) {
			if (name == null)
				return -1;
			if (o.name == null)
				return 1;
			int c = name.compareTo(o.name);
			if (c != 0)
				return c;
		}
		// Compared explicitly, not by subtraction, so large ids cannot overflow into a wrong sign;
		// e.g. ("Ape", 3) against ("Ape", 5) gives -1.
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	public String toString() {
		return name;
	}
}
