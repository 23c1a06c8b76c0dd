/*
 * Walks the object graph depth first from the given object, turning each entity into an object
 * element whose field elements hold nested entities, plain values as text, or other values as
 * Base64 Java serialization. A fresh identity map per export numbers objects in the order first
 * reached, and later meetings emit only that number, which also ends cycles. persistentFields
 * decides which fields are walked.
 */
package epos.qnode.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a node with everything it holds (children, property sets, sequences, trees ...) to an XML
 * file that {@link ProjectImporter} reads back. Every persistent field is written; an object met a
 * second time is written as a reference to its first occurrence.
 */
public class EposQNodeExporter {

    /**
     * Element and attribute names of the XML format.
     */
    static final String OBJECT = "object", FIELD = "field", REF = "ref", VALUE = "value";

    private Document document;
    /**
     * Keyed by identity, so two equal but distinct objects are both written in full.
     */
    private Map<Object, Integer> written;

    public File exportData(Object data, File file) throws Exception {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Fresh document and map on each call, so one exporter can be reused for several exports.
        written = new IdentityHashMap<Object, Integer>();
        Element root = document.createElement("epos");
        document.appendChild(root);
        root.appendChild(write(data));
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(file));
        return file;
    }

    private Element write(Object object) throws Exception {
        Integer ref = written.get(object);
        if (ref != null) {
            Element element = document.createElement(REF);
            element.setTextContent(ref.toString());
            return element;
        }
        // Numbers follow first visit, 0 for the exported object; if its child B points back to it,
        // B holds <ref>0</ref>.
        written.put(object, written.size());
        Element element = document.createElement(OBJECT);
        element.setAttribute("class", object.getClass().getName());
        element.setAttribute(REF, String.valueOf(written.size() - 1));
        for (Field field : persistentFields(object.getClass())) {
            Object value = field.get(object);
            // Null fields are left out entirely.
            if (value == null)
                continue;
            Element fieldElement = document.createElement(FIELD);
            fieldElement.setAttribute("name", field.getName());
            // A collection field gets one child per item, in iteration order.
            if (Collection.class.isAssignableFrom(field.getType())) {
                for (Object item : (Collection<?>) value) {
                    fieldElement.appendChild(writeValue(item));
                }
            } else {
                fieldElement.appendChild(writeValue(value));
            }
            element.appendChild(fieldElement);
        }
        return element;
    }

    private Element writeValue(Object value) throws Exception {
        // Entity values are written as nested objects and can become references.
        if (value.getClass().isAnnotationPresent(Entity.class))
            return write(value);
        Element element = document.createElement(VALUE);
        if (isPlain(value.getClass())) {
            element.setTextContent(value.toString());
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that is neither entity, plain nor Serializable makes this cast throw and
            // aborts the export.
            out.writeObject((Serializable) value);
            out.close();
            element.setAttribute("serialized", "true");
            element.setTextContent(Base64.getEncoder().encodeToString(bytes.toByteArray()));
        }
        return element;
    }

    static boolean isPlain(Class<?> type) {
        // Only the java.lang number wrappers count as plain; e.g. BigDecimal is serialized
        // instead. Enums are written by toString.
        return type.isPrimitive() || type.isEnum() || type == String.class || type == Boolean.class
                || type == Character.class || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.");
    }

    /**
     * The fields that are stored in the database: neither static, transient nor ids.
     */
    static List<Field> persistentFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // Walks up to Object, collecting the class's own fields before those of its superclasses;
        // ids are left out, so the file carries only the ref numbers as identity.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Transient.class) || field.isAnnotationPresent(Id.class)
                        || field.isSynthetic())
                    continue;
                // Needed to read private fields through field.get.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
