/*
 * Displays the workspace in a JTree whose model reads the projects and node children afresh on
 * each query instead of caching them. The root is a fixed string kept hidden, so projects appear
 * at the top level. Selection changes send the selected QNodes to the shared QNodeActionManager.
 * Any workspace change event triggers refresh, which announces a structure change from the root
 * and then reopens the paths that were expanded.
 */
package epos.ui.view.workspaceview.treeview;

import epos.qnode.QNode;
import epos.qnode.QNodeChangeEvent;
import epos.qnode.QNodeChangeListener;
import epos.qnode.Workspace;
import epos.qnode.ui.UIProvider;
import epos.ui.QNodeActionManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows the workspace as a tree: a hidden root, the projects below it, then each node's children.
 */
public class WorkspaceTree extends JTree {

	private final WorkspaceTreeModel model;

	public WorkspaceTree(Workspace workspace) {
		super(new WorkspaceTreeModel(workspace));
		// Kept with its own type so refresh can call reload.
		model = (WorkspaceTreeModel) getModel();
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new NodeRenderer());

		addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				List<QNode> selected = new ArrayList<QNode>();
				TreePath[] paths = getSelectionPaths();
				if (paths != null) {
					for (TreePath path : paths) {
						// Only QNode path ends are passed on, which filters out the string root.
						if (path.getLastPathComponent() instanceof QNode)
							selected.add((QNode) path.getLastPathComponent());
					}
				}
				// An empty selection sends an empty array, so the manager also learns of
				// deselection.
				QNodeActionManager.getInstance(QNodeActionManager.class).setSelectedNodes(
						selected.toArray(new QNode[selected.size()]));
			}
		});

		workspace.addQNodeChangeListener(new QNodeChangeListener() {
			@Override
			public void nodeAdded(QNodeChangeEvent evt) {
				refresh();
			}

			@Override
			public void nodeChanged(QNodeChangeEvent evt) {
				refresh();
			}

			@Override
			public void nodeRemoved(QNodeChangeEvent evt) {
				refresh();
			}
		});
	}

	/**
	 * Reloads the whole tree, expanding again the paths that were expanded.
	 */
	public void refresh() {
		TreePath rootPath = new TreePath(model.getRoot());
		// Expanded paths must be collected before reload, because a structure change at the root
		// collapses every descendant; the call returns null when nothing is expanded.
		Enumeration<TreePath> expanded = getExpandedDescendants(rootPath);
		List<TreePath> paths = expanded != null ? Collections.list(expanded) : new ArrayList<TreePath>();
		model.reload();
		for (TreePath path : paths)
			expandPath(path);
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * A tree model reading the workspace directly.
	 */
	private static class WorkspaceTreeModel implements TreeModel {

		/**
		 * Compared by identity in children and isLeaf, so only this exact object counts as the
		 * root.
		 */
		private final Object root = "Workspace";
		private final Workspace workspace;
		private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

		WorkspaceTreeModel(Workspace workspace) {
			this.workspace = workspace;
		}

		private List<? extends QNode> children(Object parent) {
			if (parent == root) {
				List<? extends QNode> projects = workspace.getProjects();
				// A null project list is treated as empty.
				return projects != null ? projects : new ArrayList<QNode>();
			}
			return ((QNode) parent).getChildren();
		}

		@Override
		public Object getRoot() {
			return root;
		}

		@Override
		public Object getChild(Object parent, int index) {
			List<? extends QNode> children = children(parent);
			// An out-of-range index gives null instead of throwing.
			return index >= 0 && index < children.size() ? children.get(index) : null;
		}

		@Override
		public int getChildCount(Object parent) {
			return children(parent).size();
		}

		@Override
		public boolean isLeaf(Object node) {
			// The root is never a leaf, even when there are no projects.
			return node != root && children(node).isEmpty();
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			// Null arguments give -1; otherwise the lookup uses the children list's indexOf.
			return parent == null || child == null ? -1 : children(parent).indexOf(child);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			listeners.add(l);
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			listeners.remove(l);
		}

		void reload() {
			TreeModelEvent e = new TreeModelEvent(this, new Object[] { root });
			// Listeners are called over a copy, so a listener may add or remove listeners during
			// the notification without a ConcurrentModificationException.
			for (TreeModelListener l : new ArrayList<TreeModelListener>(listeners))
				l.treeStructureChanged(e);
		}
	}

	/**
	 * Shows a node's name with its icon.
	 */
	private static class NodeRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof QNode) {
				QNode node = (QNode) value;
				String className = node.getClass().getName();
				setText(node.getName());
				setIcon(node.childCount() > 0 ? UIProvider.getInstance().getIcon(className)
						: UIProvider.getInstance().getEmptyIcon(className));
			}
			return this;
		}
	}
}
