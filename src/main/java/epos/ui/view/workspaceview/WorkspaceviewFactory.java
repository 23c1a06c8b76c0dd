/*
 * Builds a workspace panel that shows a loading spinner while a background thread fetches the
 * workspace, then replaces the spinner on the Swing event thread with a toolbar and a scroll pane
 * holding a list view of it. Toolbar toggles swap the scroll pane content between that list and a
 * tree that is built on first use. Refresh reloads whichever view is showing, and the upward
 * button steps the list model with moveTo(-1). The panel, spinner, list and tree fields are shared
 * by the loader and the button listeners.
 */
package epos.ui.view.workspaceview;

import de.unijena.bioinf.commons.ui.RoundProgress;

import epos.qnode.Workspace;
import epos.qnode.WorkspaceManager;
import epos.qnode.ui.WorkspaceListModel;
import epos.ui.QNodeActionManager;
import epos.ui.util.ComponentFactory;
import epos.ui.util.ResourceManager;
import epos.ui.util.ToolBar;
import epos.ui.view.ViewFactory;
import epos.ui.view.workspaceview.listview.WorkspaceList;
import epos.ui.view.workspaceview.treeview.WorkspaceTree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class WorkspaceviewFactory implements ViewFactory {

	protected JPanel panel;
	protected RoundProgress progress;
	protected WorkspaceList list;
	protected WorkspaceTree tree;
	protected JComponent actualView;
	
	public WorkspaceviewFactory() {
	}

	@Override
	public JComponent createView() {
		// Each call builds a fresh panel and starts a new load, overwriting the fields from any
		// earlier call.
		initPanel();
		return panel;
	}

	@SuppressWarnings("unchecked")
	private void initPanel() {		
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		progress = new RoundProgress("Loading Workspace");
		
		panel.add(progress, BorderLayout.CENTER);
		
		// The spinner keeps running until initWithWorkspace stops it once the workspace has
		// arrived.
		progress.start();
		
		
		// load the workspace off the event thread, then build the view on it
		Runnable loader = new Runnable() {			
			@Override
			public void run() {
				// The workspace is fetched on the loader thread so the event thread stays
				// responsive while it loads.
				final Workspace workspace = WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace();
				// Swing components may only be changed on the event thread, so building the view
				// is handed back to it here.
				SwingUtilities.invokeLater(new Runnable() {					
					@Override
					public void run() {
						initWithWorkspace(workspace);
					}
				});
			}
		};
		
		
		new Thread(loader).start();
		
		
	}
	
	@SuppressWarnings("unchecked")
	private void initWithWorkspace(final Workspace workspace) {
		// The spinner is stopped before it is removed, and the field is cleared because the
		// spinner is not used again.
		progress.stop();
		panel.removeAll();
		progress = null;
		
		list = new WorkspaceList(workspace);
		
		final WorkspaceListModel model = (WorkspaceListModel)list.getModel();

		// This local always refers to the list and hides the field of the same name, so every
		// selection check and setSelectedComponent call below goes through the list.
		final WorkspaceView actualView = list;
		
		final JScrollPane workspacepane = new JScrollPane(actualView.getComponent());
		
		JToolBar bar = new ToolBar("Toolbar");
		bar.setFloatable(false);

		AbstractButton openButton = ComponentFactory.getToolbarButton(QNodeActionManager.getInstance(QNodeActionManager.class).getActionInstance("epos.ui.DefaultOpenAction"));
		openButton.setIcon(ResourceManager.getIcon("epos.ui.view.workspaceview.view", this));
		openButton.setText("");
		bar.add(openButton);
		
		bar.addSeparator();
		
		final AbstractButton treeToggleButton = ComponentFactory.getToolbarToggleButton();
		
		final AbstractButton listToggleButton = ComponentFactory.getToolbarToggleButton();

		ButtonGroup group = new ButtonGroup();
		
		group.add(treeToggleButton);
		
		group.add(listToggleButton);
		
		// The list toggle starts selected to match the list view that is placed in the scroll pane
		// first.
		listToggleButton.setSelected(true);
		
		final JButton upward = ComponentFactory.getToolbarButton();

		treeToggleButton.setIcon(ResourceManager.getIcon("epos.ui.view.workspaceview.tree", this));
		
		listToggleButton.setIcon(ResourceManager.getIcon("epos.ui.view.workspaceview.list", this));


		treeToggleButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(tree==null){
					tree = new WorkspaceTree(workspace);
				}
				// Swapping only when the tree is not already selected avoids needless viewport
				// churn; remove(0) clears the viewport's single child before the new view is set.
				if(actualView.getSelectedComponent() != tree.getComponent()){
					workspacepane.getViewport().remove(0);
					workspacepane.getViewport().setView(tree);
					actualView.setSelectedComponent(tree);
				}
				upward.setVisible(false);
			}
		});
		
		listToggleButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(list==null){
					list = new WorkspaceList(workspace);
				}
				if(actualView.getSelectedComponent() != list.getComponent()){
					workspacepane.getViewport().remove(0);
					workspacepane.getViewport().setView(list);
					actualView.setSelectedComponent(list);
				}
				upward.setVisible(true);
			}
		});
		
		bar.add(treeToggleButton);
		
		bar.add(listToggleButton);
		
		JButton refreshButton = ComponentFactory.getToolbarButton();
		
		refreshButton.setIcon(ResourceManager.getIcon("epos.ui.view.workspaceview.refresh", this));
		
		bar.add(refreshButton);
		
		refreshButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Only the view that is currently selected is refreshed, and it is then put back
				// into the viewport so the refreshed content is displayed.
				if(list!=null && actualView.getSelectedComponent() == list.getComponent()){
					list.refresh();
					workspacepane.getViewport().remove(0);
					workspacepane.getViewport().setView(list);
				}else if(tree!=null && actualView.getSelectedComponent() == tree.getComponent()){
					tree.refresh();
					workspacepane.getViewport().remove(0);
					workspacepane.getViewport().setView(tree);
				}
			}
		});
		
		bar.addSeparator();
		
		upward.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Uses the list model captured when the view was built.
				model.moveTo(-1);
			}
		});
		
		upward.setIcon(ResourceManager.getIcon("epos.ui.view.workspaceview.upward", this));
		
		bar.add(upward);
		
		panel.add(bar, BorderLayout.NORTH);
		
		panel.add(workspacepane, BorderLayout.CENTER);
		
		// The panel was already returned by createView, so it is revalidated to lay out the
		// children added after loading.
		panel.revalidate();
	}
}
