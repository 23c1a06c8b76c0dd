package epos.qnode;

import epos.qnode.jpa.QNodeEntityListenerDelegate;
import epos.qnode.properties.Property;
import epos.qnode.properties.PropertySet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PreRemove;
import javax.persistence.Query;
import javax.persistence.Transient;
import javax.swing.SwingUtilities;

@Entity
@EntityListeners(value = { QNodeEntityListenerDelegate.class })
@Inheritance(strategy = InheritanceType.JOINED)
public class QNode implements Serializable {

	public static final String KEY_VIEWS = "QNodeViews";

	// Shared placeholder value; the map is used only for its key set, so the value carries no
	// meaning.
	@Transient
	private final static transient Integer listenerObject = new Integer(1);
	// Transient and created in the constructor, so it is null after deserialization until a
	// listener is added; fireQNodeChangeEvent_impl and removeQNodeChangeListener check for that.
	@Transient
	private transient Map<QNodeChangeListener, Object> listenerList;

	/**
	 * Default constructor.
	 */
	public QNode() {
		this.listenerList = new HashMap<QNodeChangeListener, Object>();
	}

	@Id
	@GeneratedValue
	protected int id;
	
	protected String name;

	@OneToMany(cascade = { CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH },  mappedBy = "parent")
	protected List<QNode> children;

	@ManyToOne
	protected QNode parent;

	@OneToMany(cascade={ CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH } )
	protected Set<PropertySet> propertySets;

	@OneToMany(cascade={ CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH },  mappedBy = "node")
	protected List<QNodeView> views;

	// Removal order: the removed event is fired first, then views, dependent RunQNodes, property
	// sets, the parent link and finally the children. Children go last and are removed one by one
	// through the workspace, so each child's own preRemove runs and the whole subtree is deleted
	// depth first.
	@PreRemove
	protected void preRemove() {
		{
			// update GUI
			QNodeChangeEvent evt = new QNodeChangeEvent(this);
			// Off the event dispatch thread this event is only queued, so listeners may see it
			// after the rest of this method has run.
			evt.setRemoved(true);
			fireQNodeChangeEvent(evt);
		}
		
		{
			if (views != null) {
				// Iterates over an array copy because removing a view through the workspace can
				// change this list while the loop runs.
				for(QNodeView view : views.toArray(new QNodeView[0])) {
					// removes the views
					getWorkspace().remove(view);
				}
				views.clear();
			}
		}
		
		{
			// if this is the source of some runnode delete it
			EntityManager em = getWorkspace().getEntityManager();
			// Finds every RunQNode that lists this node among its sources; each one is removed as
			// well, since it would otherwise keep a reference to a deleted node.
			Query query = em.createQuery("SELECT r FROM RunQNode r JOIN r.sources source WHERE source = :node  ");
			query.setParameter("node", this);
			for ( Object node : query.getResultList() ) {
				getWorkspace().remove(node);
			}
		}

		{
			// remove all propertysets too
			if (propertySets != null) {
				for(PropertySet ps : getPropertySets().toArray(new PropertySet[0])) {
					getWorkspace().remove(ps);
				}
				propertySets.clear();
			}
		}

		{
			// remove link from parent
			if (parent != null) {
				// Detaches this node from the parent's child list before the row goes away, so the
				// parent no longer holds it in memory.
				parent.removeChild(this);
				parent = null;
			}			
		}

		{
			// remove all childs
			if (children != null) {
				// Copy again: a child's preRemove calls removeChild on this node and shrinks the
				// list during the loop.
				for(QNode child : children.toArray(new QNode[0])) {
					getWorkspace().remove(child);
				}
				children.clear();
			}
		}
		
	}

	@PostPersist
	public void postPersist() {
		// update GUI
		QNodeChangeEvent evt = new QNodeChangeEvent(this);
		evt.setAdded(true);
		fireQNodeChangeEvent(evt);
	}

	@PostRemove
	public void postRemove() {
	}
	
	@PostUpdate
	public void postUpdate() {
		// update GUI
		QNodeChangeEvent evt = new QNodeChangeEvent(this);
		evt.setChanged(true);
		
		fireQNodeChangeEvent(evt);
	}

	/**
	 * Getter of the property <tt>name</tt>
	 * 
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setter of the property <tt>name</tt>
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
		fireChangeEvent();
	}

	/**
	 * Getter of the property <tt>id</tt>
	 * 
	 * @return Returns the id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Setter of the property <tt>id</tt>
	 * 
	 * @param id
	 *            The id to set.
	 */
	public void setId(int id) {
		this.id = id;
		fireChangeEvent();
	}

	/**
	 * Add a child to this node.
	 * 
	 * @param newChild
	 */
	public void addChild(QNode newChild) {
		// A node has at most one parent, so it is first detached from its previous parent.
		// Re-adding it to its current parent only appends it again.
		if (newChild.getParent() != null && newChild.getParent() != this)
			newChild.getParent().removeChild(newChild);
		if (getChildren().add(newChild))
			newChild.setParent(this);
	}

	/**
	 * Remove a child of this node..
	 * 
	 * @param child
	 */
	public void removeChild(QNode child) {
		if (getChildren().remove(child))
			child.setParent(null);
	}

	/**
	 * Getter of the property <tt>parent</tt>
	 * 
	 * @return Returns the parent.
	 */
	public QNode getParent() {
		return parent;
	}

	/**
	 * Setter of the property <tt>parent</tt>
	 * 
	 * @param parent
	 *            The parent to set.
	 */
	public void setParent(QNode parent) {
		this.parent = parent;
	}

	// Identity rests on the generated id alone. Nodes that are not yet persisted all have id 0, so
	// they all compare equal and collapse to one entry in a hash set.
	public int hashCode() {
		return id;
	}

	public boolean equals(Object obj) {
		if (obj instanceof QNode)
			return ((QNode) obj).getId() == id;
		else
			return false;
	}

	public String toString() {
		return getName();
	}

	protected Set<PropertySet> getPropertySets() {
		if (propertySets == null)
			propertySets = new HashSet<PropertySet>();
		return propertySets;
	}

	protected void setPropertySets(Set<PropertySet> propertySets) {
		this.propertySets = propertySets;
	}

	public PropertySet getPropertySet(String name) {
		for (PropertySet ps : getPropertySets()) {
			if (ps.getName().equals(name))
				return ps;
		}
		return null;
	}

	public Serializable getProperty(String setName, String propertyName,
			Serializable defaultValue) {
		// A null set name, a null property name or a missing set all give the default rather than
		// an error.
		if (setName == null)
			return defaultValue;
		if (propertyName == null)
			return defaultValue;
		PropertySet ps = getPropertySet(setName);
		if (ps == null)
			return defaultValue;
		return ps.get(propertyName, defaultValue);
	}

	public Serializable getProperty(String setName, String propertyName) {
		return getProperty(setName, propertyName, null);
	}

	public void addPropertySet(PropertySet set) {
		getPropertySets().add(set);
	}

	public void removePropertySet(PropertySet set) {
		getPropertySets().remove(set);
	}

	public List<QNode> getChildren() {
		if (children == null)
			children = new ArrayList<QNode>();
		return children;
	}

	public void setChildren(List<QNode> children) {

		this.children = children;
	}

	/**
	 * Get index of a sub model object.
	 * 
	 * @param node
	 * @return
	 */
	public int getIndexOfChild(QNode node) {
		return getChildren().indexOf(node);
	}

	public QNode getChildAt(int index) {
		if (index >= 0 && index < getChildren().size())
			return getChildren().get(index);
		else
			return null;
	}

	public int childCount() {
		return getChildren() != null ? getChildren().size() : 0;
	}

	public Workspace getWorkspace() {
		return WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace();
	}

	/**
	 * Fire a change event on change of the QNode.
	 */
	public void fireQNodeChangeEvent(final QNodeChangeEvent e) {
		// Listeners are always notified on the Swing event dispatch thread, either directly or
		// queued with invokeLater.
		if (SwingUtilities.isEventDispatchThread()) {
			fireQNodeChangeEvent_impl(e);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					fireQNodeChangeEvent_impl(e);
				}
			});
		}
	}

	/**
	 * Fires the {@link QNodeChangeEvent} in EDT.
	 * 
	 * @param evt
	 *            the event to dispatch
	 */
	protected void fireQNodeChangeEvent_impl(QNodeChangeEvent evt) {
		// Null only for a deserialized node that has no listener yet; it notifies no one.
		if (listenerList == null)
			return;
		// iterate over a copy so listeners may (un)register while being notified; the copy is
		// taken under the lock that guards add and remove
		Set<QNodeChangeListener> _listenerList;
		synchronized (this) {
			_listenerList = new HashSet<QNodeChangeListener>(listenerList.keySet());
		}
		for (QNodeChangeListener listener : _listenerList) {
			if (evt.isAdded())
				listener.nodeAdded(evt);
			if (evt.isChanged())
				listener.nodeChanged(evt);
			if (evt.isRemoved())
				listener.nodeRemoved(evt);
		}
	}

	/**
	 * Adds a {@link QNodeChangeListener} object to the ListenerList.
	 * 
	 * @param listener
	 */
	public synchronized void addQNodeChangeListener(QNodeChangeListener listener) {
		if (listenerList == null)
			listenerList = new HashMap<QNodeChangeListener, Object>();
		listenerList.put(listener, listenerObject);
	}

	/**
	 * Removes a {@link QNodeChangeListener} object from the ListenerList.
	 * 
	 * @param listener
	 */
	public synchronized void removeQNodeChangeListener(QNodeChangeListener listener) {
		if (listenerList != null)
			listenerList.remove(listener);
	}

	public List<QNodeView> getViews() {
		if (views == null)
			views = new ArrayList<QNodeView>();
		return views;
	}

	public void setViews(List<QNodeView> views) {
		this.views = views;
	}
	
	public final static String KEY_LINKS = "Links";

	/**
	 * Returns the ids of the linked nodes
	 * @return ids of Links
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getLinks() {
		PropertySet propertySet = getPropertySet(KEY_LINKS);
		if (propertySet == null)
			return null;
		Property property = propertySet.getProperty(KEY_LINKS);
		if (property == null) return null;

		// The stored value is expected to be an ArrayList of node ids.
		ArrayList<Integer> links = (ArrayList<Integer>) property.getValue();

		// Note: The Copy is necessary to handle the property changes correctly
		// (otherwise, the property does not know the difference of old/new)
		ArrayList<Integer> res = new ArrayList<Integer>(links.size());
		for (Integer i : links) res.add(i);

		return res;
	}
	
	/**
	 * Adds a link to another node of the workspace. The link is stored as the
	 * id of the node in the "Links" property set.
	 * 
	 * @param newLinkedNode
	 *            the node to link to.
	 */
	public synchronized void addLink(QNode newLinkedNode) {
	
		// True only when this call opened the transaction. In that case it commits here, and a
		// surrounding transaction is left to its owner.
		boolean closeTransaction = getWorkspace().beginTransaction();
		ArrayList<Integer> links = getLinks();
		if ( links == null ) {
			links = new ArrayList<Integer>();
		}
		// Duplicate ids are not filtered, so linking the same node twice stores its id twice.
		links.add(newLinkedNode.getId());
		PropertySet propertySet = getPropertySet(KEY_LINKS);
		if ( propertySet == null ) {
			propertySet = new PropertySet(KEY_LINKS);
			getWorkspace().persist(propertySet);
		}
		Property property = propertySet.getProperty(KEY_LINKS);
		if ( property == null ) property = new Property(KEY_LINKS);
		// Sets a new list rather than changing the old one in place, so the property can see the
		// old and new values as different.
		property.setValue(links);
		propertySet.set(property);
		addPropertySet(propertySet);
		if ( closeTransaction ) {
			getWorkspace().endTransaction();
		}
		fireChangeEvent();
	}

	/**
	 * Removes a linked node
	 * 
	 * @param linkedNode
	 *            the linked node to be removed.
	 */
	public synchronized void removeLink(QNode linkedNode) {
		
		PropertySet propertySet = getPropertySet(KEY_LINKS);
		if ( propertySet == null ) {
			return;		
		}
		Property property = propertySet.getProperty(KEY_LINKS);
		if ( property == null ) return;
		ArrayList<Integer> links = getLinks();
		if ( links == null ) return;

		boolean closeTransaction = getWorkspace().beginTransaction();
		// Integer.valueOf selects remove(Object) so that the id is removed, not an index. For
		// example, with links [5, 3] and id 3 the result is [5], whereas remove(3) would refer to
		// position 3. Only the first occurrence is removed.
		links.remove(Integer.valueOf(linkedNode.getId()));
		property.setValue(links);

		if ( closeTransaction ) {
			getWorkspace().endTransaction();
		}
		fireChangeEvent();
	}

	/**
	 * Returns the Linked QNodes
	 * @return Linked QNodes
	 */
	public List<QNode> getResolvedLinks() {
		ArrayList<Integer> links = getLinks();
		// An empty link list gives null, the same as no links at all.
		if ( links == null || links.size() == 0 ) return null;
		ArrayList<QNode> linkedQNodes = new ArrayList<QNode>();
		ArrayList<Integer> unresolvedLinks = new ArrayList<Integer>();
		for ( int id : links ) {
			QNode node = getWorkspace().getQNodeByID(id);
			if (node != null) {
				linkedQNodes.add(node);
			} else {
				// Ids with no matching node are collected and then removed from the stored
				// property, so this getter can write to the database.
				unresolvedLinks.add(id);
			}
		}
		// clear invalid links...
		{
			// use the property changes rather than call merge directly!
			boolean closeTransaction = getWorkspace().beginTransaction();
			for ( Integer link : unresolvedLinks ) {
				links.remove(link);
			}
			getPropertySet(KEY_LINKS).getProperty(KEY_LINKS).setValue(links);
			if ( closeTransaction ) {
				getWorkspace().endTransaction();
			}
		}
		return linkedQNodes;
	}

	
	
	protected void fireChangeEvent() {
		QNodeChangeEvent evt = new QNodeChangeEvent(this);
		evt.setChanged(true);
		fireQNodeChangeEvent(evt);
	}

	/**
	 * Persists a new node or merges an existing one into the workspace.
	 */
	public synchronized <I extends QNode> I merge() {
		I newNode = null;
		boolean closeTransaction = getWorkspace().beginTransaction();
		// Id 0 means the node has not been persisted yet. Persist keeps this instance, while merge
		// returns a managed copy, so callers must use the returned node.
		if ( id == 0 ) {
			getWorkspace().persist(this);
			newNode = (I) this;
		} else {
			newNode = (I)getWorkspace().getEntityManager().merge(this);
		}
		if ( closeTransaction ) {
			getWorkspace().endTransaction();
		}
		return newNode;
	}

}
