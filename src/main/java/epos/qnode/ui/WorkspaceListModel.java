package epos.qnode.ui;

import epos.qnode.QNode;
import epos.qnode.Workspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model showing one level of the workspace: the projects at the top, otherwise the
 * children of the current node. Use it on the Swing event thread only.
 */
public class WorkspaceListModel extends AbstractListModel<QNode> {

	/**
	 * Never replaced; every level is read from this workspace.
	 */
	private final Workspace workspace;

	/**
	 * The node whose children are listed, null at the top.
	 */
	private QNode current;

	/**
	 * Always replaced by a new list and never changed in place, so a list built for one level is
	 * never mixed with another.
	 */
	private List<QNode> items = new ArrayList<QNode>();

	public WorkspaceListModel(Workspace workspace) {
		this.workspace = workspace;
		items = readItems();
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public QNode getElementAt(int index) {
		return items.get(index);
	}

	/**
	 * Returns the node whose children are listed, or null at the top.
	 */
	public QNode getCurrentNode() {
		return current;
	}

	/**
	 * Enters the node at the given index; -1 goes up one level. Other indices are ignored.
	 */
	public void moveTo(int index) {
		if (index == -1) {
			if (current == null)
				return;
			// When the parent is null, readItems lists the projects again.
			current = current.getParent();
		} else if (index >= 0 && index < items.size()) {
			current = items.get(index);
		} else {
			return;
		}
		// removed then added, so a list drops its selection of the old level
		int oldSize = items.size();
		// Cleared before the removal event, so listeners reading the model during it see size 0,
		// which matches the removed range.
		items = new ArrayList<QNode>();
		if (oldSize > 0)
			fireIntervalRemoved(this, 0, oldSize - 1);
		items = readItems();
		if (items.size() > 0)
			fireIntervalAdded(this, 0, items.size() - 1);
	}

	/**
	 * Reads the current level again.
	 */
	public void refresh() {
		int oldSize = items.size();
		items = readItems();
		// One event covers both ranges: 3 old rows and 5 new rows report rows 0 to 4.
		int max = Math.max(oldSize, items.size());
		if (max > 0)
			fireContentsChanged(this, 0, max - 1);
	}

	private List<QNode> readItems() {
		List<QNode> result = new ArrayList<QNode>();
		if (current != null) {
			result.addAll(current.getChildren());
		} else if (workspace.getProjects() != null) {
			result.addAll(workspace.getProjects());
		}
		return result;
	}
}
