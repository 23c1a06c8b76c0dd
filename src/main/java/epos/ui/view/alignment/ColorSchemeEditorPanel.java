/*
 * Lets the user recolor the letters of a ColorScheme. The constructor builds one button per letter
 * that has a color, and each button shows its letter with a Swatch icon that reads the scheme's
 * current color every time it paints. A click opens a color chooser seeded with that color. A
 * confirmed choice is written straight into the shared scheme and every open window is repainted,
 * so views drawing with the scheme pick up the change. The panel keeps the scheme itself, not a
 * copy of its colors, so edits take effect at once.
 */
package epos.ui.view.alignment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the letters of a color scheme, each with a swatch button that opens a color chooser
 * and stores the chosen color in the scheme.
 */
public class ColorSchemeEditorPanel extends JPanel {

    private final ColorScheme scheme;

    public ColorSchemeEditorPanel(ColorScheme scheme) {
        super(new BorderLayout(5, 5));
        this.scheme = scheme;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(new JLabel(scheme.getName()), BorderLayout.NORTH);
        // Zero rows with five columns lets the grid add rows as needed; 20 letters fill 4 rows of
        // 5. Letters come from the scheme's TreeMap key set, so the buttons run alphabetically,
        // left to right.
        JPanel letters = new JPanel(new GridLayout(0, 5, 4, 4));
        for (Character letter : scheme.getLetters()) {
            letters.add(createButton(letter.charValue()));
        }
        add(letters, BorderLayout.CENTER);

        // The surrounding dialog is shown without being sized, so size it once it appears.
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Only the event that makes the panel showing counts, and pack runs only when the
                // window is narrower than the panel wants, so a window already sized wider is left
                // alone.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                    Window w = SwingUtilities.getWindowAncestor(ColorSchemeEditorPanel.this);
                    if (w != null && w.getWidth() < getPreferredSize().width) {
                        w.pack();
                        // Recenters the window after pack changed its size; with no owner,
                        // setLocationRelativeTo centers it on the screen.
                        w.setLocationRelativeTo(w.getOwner());
                    }
                }
            }
        });
    }

    private JButton createButton(final char letter) {
        final JButton button = new JButton(String.valueOf(letter), new Swatch(letter));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // showDialog returns null when the user cancels, and the scheme is then left
                // unchanged.
                Color color = JColorChooser.showDialog(ColorSchemeEditorPanel.this, "Color of " + letter, scheme.getColor(letter));
                if (color != null) {
                    scheme.setColor(letter, color);
                    // Repainting the button redraws its Swatch, which picks up the new color from
                    // the scheme.
                    button.repaint();
                    // Views using this scheme live in other windows.
                    for (Window w : Window.getWindows()) {
                        w.repaint();
                    }
                }
            }
        });
        return button;
    }

    /**
     * A small square in the letter's current color.
     */
    private class Swatch implements Icon {
        private final char letter;

        Swatch(char letter) {
            this.letter = letter;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The color is looked up at each paint rather than stored, so the swatch follows any
            // later setColor on the scheme.
            g.setColor(scheme.getColor(letter));
            g.fillRect(x, y, getIconWidth(), getIconHeight());
            g.setColor(Color.DARK_GRAY);
            // drawRect covers width plus one pixel, so subtracting one keeps the outline inside
            // the 16 by 16 icon area.
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }
    }
}
