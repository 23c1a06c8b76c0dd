/*
 * Reads an XML file back into an object graph by reflection and stores its entities in the
 * workspace. importData resets the shared objects map and entities list, then read walks the
 * root's first child element recursively. A reference element returns an object already built
 * under that id. A value element becomes a string, primitive, enum or deserialized object. Any
 * other element creates an instance of its class attribute and fills its persistent fields from
 * child elements. The collected entities are then persisted in one workspace transaction, and a
 * project node is added to the projects.
 */
package epos.qnode.io;

import epos.qnode.QNode;
import epos.qnode.SProjectQNode;
import epos.qnode.Workspace;
import epos.qnode.WorkspaceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.Entity;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a node written by {@link EposQNodeExporter}, stores every object of it in the workspace and
 * adds it to the projects when it is one.
 */
public class ProjectImporter {

    /**
     * Maps each element's ref attribute to the object built for it; reset per import so ids from
     * an earlier file never resolve.
     */
    private Map<String, Object> objects;
    /**
     * Entity-annotated objects in the order they were created, persisted by importData.
     */
    private List<Object> entities;

    public QNode importData(File file) throws Exception {
        objects = new HashMap<String, Object>();
        entities = new ArrayList<Object>();
        // The root's first child element is the top node; get(0) throws when the root has no
        // element children.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        QNode node = (QNode) read(children(root).get(0), null);

        Workspace workspace = WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace();
        // The transaction is ended below only when this call reports that it started one.
        boolean started = workspace.beginTransaction();
        for (Object entity : entities) {
            workspace.persist(entity);
        }
        // The project is added after its objects are persisted, inside the same transaction.
        if (node instanceof SProjectQNode) {
            workspace.addProject((SProjectQNode) node);
        }
        if (started) {
            workspace.endTransaction();
        }
        return node;
    }

    /**
     * type is the declared field type used to parse a value element; it is null for collection
     * items and the top node, and such values then stay strings.
     */
    private Object read(Element element, Class<?> type) throws Exception {
        String name = element.getTagName();
        if (EposQNodeExporter.REF.equals(name)) {
            // A reference yields null when no object with that id has been read yet, so a
            // referenced object must come earlier in document order.
            return objects.get(element.getTextContent());
        }
        if (EposQNodeExporter.VALUE.equals(name)) {
            String text = element.getTextContent();
            // serialized="true" marks Base64 text holding a Java-serialized object, which skips
            // parse.
            if ("true".equals(element.getAttribute("serialized"))) {
                return new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))).readObject();
            }
            return parse(text, type);
        }
        // Needs a public no-argument constructor; the object is registered under its ref before
        // its fields are read, so a reference inside its own subtree resolves to it.
        Object object = Class.forName(element.getAttribute("class")).newInstance();
        objects.put(element.getAttribute(EposQNodeExporter.REF), object);
        if (object.getClass().isAnnotationPresent(Entity.class)) {
            entities.add(object);
        }
        Map<String, Field> fields = new HashMap<String, Field>();
        for (Field field : EposQNodeExporter.persistentFields(object.getClass())) {
            fields.put(field.getName(), field);
        }
        // Field elements whose name is not a persistent field of the class are skipped.
        for (Element fieldElement : children(element)) {
            Field field = fields.get(fieldElement.getAttribute("name"));
            if (field == null)
                continue;
            // Items are read with no field type, so value items stay strings.
            if (Collection.class.isAssignableFrom(field.getType())) {
                Collection<Object> collection = newCollection(field.getType());
                for (Element item : children(fieldElement)) {
                    collection.add(read(item, null));
                }
                field.set(object, collection);
            } else {
                // A single-valued field takes its first child element; for an int field the text
                // "42" becomes Integer 42, which Field.set unboxes.
                field.set(object, read(children(fieldElement).get(0), field.getType()));
            }
        }
        return object;
    }

    /**
     * SortedSet is checked before Set because every SortedSet type also matches Set: TreeSet or
     * SortedSet gives a TreeSet, HashSet or Set a HashSet, List and other types an ArrayList.
     */
    private static Collection<Object> newCollection(Class<?> type) {
        if (SortedSet.class.isAssignableFrom(type))
            return new TreeSet<Object>();
        if (java.util.Set.class.isAssignableFrom(type))
            return new HashSet<Object>();
        return new ArrayList<Object>();
    }

    /**
     * Enums are looked up by constant name, char takes the first character (empty text throws),
     * and a null or unknown type returns the text unchanged.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object parse(String text, Class<?> type) {
        if (type == null || type == String.class)
            return text;
        if (type.isEnum())
            return Enum.valueOf((Class<Enum>) type, text);
        if (type == int.class || type == Integer.class)
            return Integer.valueOf(text);
        if (type == long.class || type == Long.class)
            return Long.valueOf(text);
        if (type == double.class || type == Double.class)
            return Double.valueOf(text);
        if (type == float.class || type == Float.class)
            return Float.valueOf(text);
        if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(text);
        if (type == short.class || type == Short.class)
            return Short.valueOf(text);
        if (type == byte.class || type == Byte.class)
            return Byte.valueOf(text);
        if (type == char.class || type == Character.class)
            return text.charAt(0);
        return text;
    }

    /**
     * Only element children count, so whitespace text and comments do not shift indices such as
     * get(0).
     */
    private static List<Element> children(Element element) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                list.add((Element) n);
        }
        return list;
    }
}
