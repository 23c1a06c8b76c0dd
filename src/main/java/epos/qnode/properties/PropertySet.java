/*
 * JPA entity holding a named list of Property entities. Lookups scan that list by name, and set
 * replaces the property found by that scan. Cascade ALL makes storing or removing the set do the
 * same to its properties.
 */
package epos.qnode.properties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * A named set of properties attached to a node.
 */
@Entity
public class PropertySet implements Serializable {

    @Id
    @GeneratedValue
    protected int id;

    protected String name;

    @OneToMany(cascade = CascadeType.ALL)
    protected List<Property> properties;

    public PropertySet() {
    }

    public PropertySet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear search returning the first property with that name, or null; a null propertyName
     * throws.
     */
    public Property getProperty(String propertyName) {
        for (Property property : getProperties()) {
            if (propertyName.equals(property.getName()))
                return property;
        }
        return null;
    }

    public Serializable get(String propertyName, Serializable defaultValue) {
        Property property = getProperty(propertyName);
        return property == null ? defaultValue : property.getValue();
    }

    /**
     * Adds the property, or replaces the one of the same name.
     */
    public void set(Property property) {
        // When the same instance is already present nothing changes; when no property has the
        // name, old is null and the add is what takes effect.
        Property old = getProperty(property.getName());
        if (old != property) {
            getProperties().remove(old);
            getProperties().add(property);
        }
    }

    /**
     * Created on first use, because the no-argument constructor leaves the field null.
     */
    protected List<Property> getProperties() {
        if (properties == null)
            properties = new ArrayList<Property>();
        return properties;
    }
}
