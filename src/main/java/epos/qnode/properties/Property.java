/*
 * JPA entity pairing a name with a Serializable value, which is stored in a large-object column
 * named PROPERTY_VALUE.
 */
package epos.qnode.properties;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * A named value of a property set; the value is stored serialized.
 */
@Entity
public class Property implements Serializable {

    /**
     * Assigned by the persistence provider when stored; it stays 0 until then.
     */
    @Id
    @GeneratedValue
    protected int id;

    protected String name;

    @Lob
    @Column(name = "PROPERTY_VALUE")
    protected Serializable value;

    /**
     * No-argument constructor for JPA.
     */
    public Property() {
    }

    public Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }
}
