/*
 * Workspace holds the JPA EntityManager, a cached list of SProjectQNode projects and a registry of
 * QNodeChangeListeners. Setting the entity manager reloads the project list, and remove and
 * persist pass on to that manager. beginTransaction and endTransaction work as a pair: a caller
 * commits only when its own beginTransaction call returned true. The post* methods wrap a node in
 * a QNodeChangeEvent and pass it to the listeners on the Swing event thread.
 */
package epos.qnode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.swing.SwingUtilities;

import oracle.toplink.essentials.sessions.Session;
import oracle.toplink.essentials.tools.sessionmanagement.SessionManager;

public class Workspace {

	/**
	 * Default constructor.
	 */
	public Workspace() {

	}

	public void setEntityManager(EntityManager em) {
		entityManager = em;
		if (entityManager != null) {
			// Under JPA's COMMIT flush mode, pending changes are flushed at commit, so a query
			// inside an open transaction need not see them.
			entityManager.setFlushMode(FlushModeType.COMMIT);
			updateProjectsfromDB();
		} else {
			// projects is still null when no manager was ever set, so this guard avoids a
			// NullPointerException.
			if (projects != null) {
				projects.clear();
			}
		}
		
	}

	protected void updateProjectsfromDB() {

		Query query = entityManager.createQuery("SELECT p FROM SProjectQNode p");
		if (query != null) {
			// This replaces the cached list; addProject and remove then change this same list.
			projects = query.getResultList();
		} else {
			projects = new ArrayList<SProjectQNode>();
		}
	}

	public List<SProjectQNode> getProjects() {
		return projects;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public void addProject(SProjectQNode project) {
		projects.add(project);
	}

	public synchronized void remove(Object obj) {
		if ( obj instanceof SProjectQNode ) {
			// Dropping the project from the cache first keeps getProjects from returning a removed
			// project.
			projects.remove(obj);
		}
		getEntityManager().remove(obj);
	}

	public synchronized void persist(QNode qnode) {
		entityManager.persist(qnode);
	}

	/**
	 * This returns true only when this call began the transaction. With nested use, only the
	 * outermost caller commits, and an inner call that got false leaves the commit to it. If
	 * getTransaction returns null, this returns false.
	 */
	public synchronized boolean beginTransaction() {
		if ( getEntityManager().getTransaction() == null ) {
			return false;
		}
		if ( getEntityManager().getTransaction().isActive() == false ) {
			getEntityManager().getTransaction().begin();
			return true;
		}
		return false;
	}

	public synchronized void endTransaction() {
		getEntityManager().getTransaction().commit();
	}

	public synchronized void persist(Object obj) {
		getEntityManager().persist(obj);
	}

	public void postPersist(Object o) {
		// update GUI
		QNodeChangeEvent evt = new QNodeChangeEvent((QNode)o);
		evt.setAdded(true);
		fireQNodeChangeEvent(evt);
	}

	
	public void postRemove(Object o) {
		// update GUI
		QNodeChangeEvent evt = new QNodeChangeEvent((QNode)o);
		evt.setRemoved(true);
		fireQNodeChangeEvent(evt);
	}

	public void postUpdate(Object o) {
		// update GUI
		QNodeChangeEvent evt = new QNodeChangeEvent((QNode)o);
		evt.setChanged(true);
		fireQNodeChangeEvent(evt);
	}

	/**
	 * Fire a change event on change of the QNode.
	 */
	public void fireQNodeChangeEvent(final QNodeChangeEvent e) {
		// Listeners are always called on the event thread; from any other thread the call is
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
		// iterate over a copy so listeners may (un)register while being notified; the copy is
		// taken under the lock that guards add and remove
		Set<QNodeChangeListener> _listenerList;
		// This takes the same monitor as the synchronized add and remove methods, so the copy
		// never sees the map mid-update.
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
		// The map is used as a set, and only keys count; adding the same listener twice leaves one
		// entry.
		listenerList.put(listener, listObject);
	}

	/**
	 * Removes a {@link QNodeChangeListener} object from the ListenerList.
	 * 
	 * @param listener
	 */
	public synchronized void removeQNodeChangeListener(QNodeChangeListener listener) {
		listenerList.remove(listener);
	}

	public QNode getQNodeByID(int id) {
		// This returns null when no node has the id; getResolvedLinks then drops that link.
		return entityManager.find(QNode.class, id);
	}

	private EntityManager entityManager;

	private List<SProjectQNode> projects;
	
	private Object listObject = new String("test");
	
	/**
	 * listenerList
	 */
	private Map<QNodeChangeListener, Object> listenerList = new HashMap<QNodeChangeListener, Object>();

	public Session getSession() {
		// get all the sessions of the databaseSessionImpl
		Hashtable<String ,Session>  sessions = SessionManager.getManager().getSessions();
		Iterator sessionIterator = sessions.keySet().iterator();
	
		// The loop returns on its first pass, so this gives the first session in Hashtable
		// iteration order, or null if there are none.
		while (sessionIterator.hasNext()) {
			return sessions.get(sessionIterator.next());
		}
		return null;
	}
	
	public EntityTransaction getTransaction() {
		return getEntityManager().getTransaction();
	}
	
}
