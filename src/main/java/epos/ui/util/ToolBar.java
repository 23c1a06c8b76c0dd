/*
 * A JToolBar whose name becomes its title when floated.
 */
package epos.ui.util;

import javax.swing.JToolBar;

/**
 * A tool bar.
 */
public class ToolBar extends JToolBar {

	public ToolBar(String name) {
		super(name);
	}
}
