/*
 * A Swing action that saves the tree of the power pane's current node as one Newick line. The file
 * is picked through a save dialog, and a write error is reported in a message dialog.
 */
package epos.model.tree.qnodes.ui;

import epos.model.tree.io.Newick;
import epos.model.tree.qnodes.STreeQNode;
import epos.ui.util.PPAction;
import epos.ui.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class TreeExporter extends PPAction {
	private Component parentComponent;
	private STreeQNode node;
	private File file;

	public TreeExporter() {
		putValue(NAME, "Export Newick Tree...");
		putValue(SMALL_ICON, ResourceManager.getIcon("icon.file.export", this));
		putValue(SHORT_DESCRIPTION, "Export selected Tree in Newick Format");
	}

	public PPAction getAction() {
		return this;
	}

	/**
	 * Asks for a file and writes the tree of the pane's node to it in Newick format.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The pane's node is cast to STreeQNode. canExport describes which node classes this
		// exporter is meant for.
		node = (STreeQNode) getPowerPane().getNode();
		// The pane serves as the dialog owner unless setParentComponent supplied one earlier. Once
		// set, it stays for later calls.
		if (parentComponent == null)
			parentComponent = getPowerPane();
		JFileChooser chooser = new JFileChooser();
		// Cancelling or closing the dialog returns without touching any file.
		if (chooser.showSaveDialog(parentComponent) != JFileChooser.APPROVE_OPTION)
			return;
		file = chooser.getSelectedFile();
		try {
			FileWriter writer = new FileWriter(file);
			// FileWriter replaces any existing file, and the tree is written as a single line
			// ending in a newline.
			writer.write(Newick.getStringFromTree(node.getTree()) + "\n");
			writer.close();
		} catch (IOException ex) {
			// Reports the failure with the exporter's name as the dialog title instead of passing
			// the exception on.
			JOptionPane.showMessageDialog(parentComponent, "Unable to write " + file + ": " + ex.getMessage(),
					getName(), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * True for STreeQNode and its subclasses. For example, passing QNode.class gives false.
	 */
	public boolean canExport(Class filter) {
		return STreeQNode.class.isAssignableFrom(filter);
	}

	public String getName() {
		return "Newick Tree Exporter";
	}
}
