/*
 * Shows one level of a workspace in a JList backed by a WorkspaceListModel. Double-clicking a row
 * whose node has children calls moveTo on the model to enter that node. Each settled selection is
 * handed as an array to the shared QNodeActionManager. Any added, changed or removed event from
 * the workspace makes the model refresh. For WorkspaceView, the list also keeps a selected
 * component, which starts out as the list itself.
 */
package epos.ui.view.workspaceview.listview;

import epos.qnode.QNode;
import epos.qnode.QNodeChangeEvent;
import epos.qnode.QNodeChangeListener;
import epos.qnode.Workspace;
import epos.qnode.ui.UIProvider;
import epos.qnode.ui.WorkspaceListModel;
import epos.ui.QNodeActionManager;
import epos.ui.view.workspaceview.WorkspaceView;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows one level of the workspace as a list; double-click enters a node with children.
 */
public class WorkspaceList extends JList<QNode> implements WorkspaceView {

	private final WorkspaceListModel model;

	/**
	 * Starts as the list itself. A caller may replace it through the setter; the list does not
	 * read it otherwise.
	 */
	private JComponent selectedComponent = this;

	public WorkspaceList(Workspace workspace) {
		model = new WorkspaceListModel(workspace);
		setModel(model);
		setCellRenderer(new NodeRenderer());

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2)
					return;
				int index = locationToIndex(e.getPoint());
				// locationToIndex returns the nearest row even for a click below the last one, so
				// the cell bounds check ignores clicks on empty space.
				if (index < 0 || !getCellBounds(index, index).contains(e.getPoint()))
					return;
				if (model.getElementAt(index).childCount() > 0)
					model.moveTo(index);
			}
		});

		addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a mouse-drag selection are skipped; only the final
				// selection is passed on.
				if (e.getValueIsAdjusting())
					return;
				List<QNode> selected = getSelectedValuesList();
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
	 * Reads the shown level again.
	 */
	public void refresh() {
		model.refresh();
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public JComponent getSelectedComponent() {
		return selectedComponent;
	}

	@Override
	public void setSelectedComponent(JComponent c) {
		selectedComponent = c;
	}

	/**
	 * Shows a node's name with its icon.
	 */
	private static class NodeRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Values that are not QNodes keep the default rendering.
			if (value instanceof QNode) {
				QNode node = (QNode) value;
				String className = node.getClass().getName();
				setText(node.getName());
				// The icon is picked by the node's runtime class name, with the empty variant for
				// nodes without children.
				setIcon(node.childCount() > 0 ? UIProvider.getInstance().getIcon(className)
						: UIProvider.getInstance().getEmptyIcon(className));
			}
			return this;
		}
	}
}
