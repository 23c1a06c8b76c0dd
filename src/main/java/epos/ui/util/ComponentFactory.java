package epos.ui.util;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Creates buttons for tool bars.
 */
public class ComponentFactory {

	/**
	 * 24 by 24 pixels for every button made here.
	 */
	private static final Dimension SIZE = new Dimension(24, 24);

	public static JButton getToolbarButton(Action action) {
		return setup(new JButton(action));
	}

	public static JButton getToolbarButton() {
		return setup(new JButton());
	}

	public static AbstractButton getToolbarToggleButton() {
		return setup(new JToggleButton());
	}

	/**
	 * Gives the button a fixed size and a border so it stays visible with a blank icon.
	 */
	private static <B extends AbstractButton> B setup(B button) {
		// All three sizes are set so a tool bar layout neither stretches nor squeezes the button.
		button.setPreferredSize(SIZE);
		button.setMinimumSize(SIZE);
		button.setMaximumSize(SIZE);
		// Clicking leaves keyboard focus where it was.
		button.setFocusable(false);
		button.setBorder(BorderFactory.createEtchedBorder());
		return button;
	}
}
