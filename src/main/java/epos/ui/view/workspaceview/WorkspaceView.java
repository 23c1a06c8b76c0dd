package epos.ui.view.workspaceview;

import javax.swing.JComponent;

/**
 * A view of the workspace that remembers which component is shown.
 */
public interface WorkspaceView {

	JComponent getComponent();

	/**
	 * WorkspaceList starts with itself as the selected component.
	 */
	JComponent getSelectedComponent();

	void setSelectedComponent(JComponent c);
}
