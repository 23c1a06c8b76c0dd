package epos.model.tree.qnodes.ui;

import epos.model.tree.qnodes.STreeQNode;
import epos.ui.util.PPAction;
import epos.ui.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

public class TreeExporter extends PPAction {
	private Component parentComponent;
	private STreeQNode node;
	private File file;

	public TreeExporter() {
		// This menu text differs from the name returned by getName.
		putValue(NAME, "Export Newick Tree...");
		putValue(SMALL_ICON, ResourceManager.getIcon("icon.file.export", this));
		putValue(SHORT_DESCRIPTION, "Export selected Tree in Newick Format");
	}

	public PPAction getAction() {
		return this;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * filter is the class on offer. This is true for STreeQNode and its subclasses and false for
	 * supertypes such as QNode.
	 */
	public boolean canExport(Class filter) {
		return STreeQNode.class.isAssignableFrom(filter);
	}

	public String getName() {
		return "Newick Tree Exporter";
	}
}
