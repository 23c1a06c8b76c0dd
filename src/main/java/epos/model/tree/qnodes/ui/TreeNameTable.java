/*
 * Shows an array of tree nodes as a two-column table of name and comment. Only names can be
 * edited, and each edit is written back to the node inside a workspace transaction.
 */
package epos.model.tree.qnodes.ui;

import epos.model.tree.qnodes.STreeQNode;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TreeNameTable extends JTable {
	public TreeNameTable(STreeQNode[] nodes) {
		this.setModel(new TNTModel(nodes));
		// Column order is fixed, because the model maps column 0 to the name.
		this.getTableHeader().setReorderingAllowed(false);
	}

	class TNTModel extends DefaultTableModel {
		protected STreeQNode[] nodes;
		protected String[] colNames = {"Name", "Comment"};

		public TNTModel(STreeQNode[] nodes) {
			this.nodes = nodes;
		}

		@Override
		public int getColumnCount() {
			return colNames.length;
		}

		@Override
		public int getRowCount() {
			// A null array gives an empty table instead of an exception.
			return nodes==null ? 0 : nodes.length;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the name is stored; a comment would have nowhere to go.
			return col == 0;
		}

		@Override
		public Class getColumnClass(int col) {
			return String.class;
		}

		@Override
		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0: return nodes[row].getName();
			}
			// Column 1, "Comment", always shows an empty cell.
			return null;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			switch (col) {
			case 0:
				// Ends the transaction only if this call began it, so the rename joins any
				// transaction already open.
				boolean started = nodes[row].getWorkspace().beginTransaction();
				nodes[row].setName((String)value);
				if (started) nodes[row].getWorkspace().endTransaction();
				break;
			}
		}

		public String getColumnName(int col) {
			return colNames[col];
		}
	}
	
}
