package epos.ui.view;

import javax.swing.JComponent;

/**
 * Creates a view component.
 */
public interface ViewFactory {

	/**
	 * A Swing component has only one parent, so each place it is shown needs its own component.
	 */
	JComponent createView();
}
