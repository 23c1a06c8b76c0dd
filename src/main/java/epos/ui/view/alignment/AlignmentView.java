/*
 * Paints an alignment as a grid of ROW_HEIGHT-pixel rows, each starting with the sequence name
 * followed by CELL_WIDTH-pixel letter cells. The name column is as wide as the widest name plus
 * NAME_GAP. The preferred size follows from the longest sequence and the sequence count. Painting
 * covers only the rows and columns inside the clip. The color scheme is first taken from
 * SchemeManager for the content's sequence type, and setColorScheme replaces it and repaints.
 */
package epos.ui.view.alignment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Paints an alignment: one row per sequence with its name on the left, followed by one
 * fixed-width cell per letter colored by the current color scheme.
 */
public class AlignmentView extends JComponent {

    /**
     * Sizes in pixels, shared by layout and painting.
     */
    private static final int CELL_WIDTH = 14;
    private static final int ROW_HEIGHT = 18;
    private static final int NAME_GAP = 10;

    private final AlignmentContent content;
    private ColorScheme colorScheme;

    public AlignmentView(AlignmentContent content) {
        this.content = content;
        // If this gives null, letters are drawn on the plain background.
        this.colorScheme = SchemeManager.getInstance().get(content.getType());
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        setBackground(Color.WHITE);
        setOpaque(true);

        JPopupMenu popup = new JPopupMenu();
        JMenuItem edit = new JMenuItem("Edit Color Schemes...");
        edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SchemeManager.getInstance().showEditor();
            }
        });
        popup.add(edit);
        setComponentPopupMenu(popup);
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        repaint();
    }

    /**
     * Width of the name column: the widest name plus a gap.
     */
    private int getNameWidth(String[] names) {
        // Uses the component's font, matching what paintComponent draws with.
        FontMetrics fm = getFontMetrics(getFont());
        int width = 0;
        for (String name : names) {
            // Names measuring 40 and 65 pixels give a width of 65 + 10 = 75.
            width = Math.max(width, fm.stringWidth(name == null ? "" : name));
        }
        return width + NAME_GAP;
    }

    @Override
    public Dimension getPreferredSize() {
        // An explicitly set preferred size takes precedence over the computed one.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        String[] sequences = content.getNode().getSequenceStrings();
        int columns = 0;
        for (String s : sequences) {
            columns = Math.max(columns, s == null ? 0 : s.length());
        }
        // With a name width of 75, a longest sequence of 100 letters and 12 sequences, this gives
        // 75 + 1400 = 1475 by 216.
        return new Dimension(getNameWidth(content.getNode().getSequenceNames()) + columns * CELL_WIDTH,
                sequences.length * ROW_HEIGHT);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A null clip means the whole component is repainted.
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        String[] sequences = content.getNode().getSequenceStrings();
        String[] names = content.getNode().getSequenceNames();
        FontMetrics fm = g.getFontMetrics(getFont());
        g.setFont(getFont());
        int nameWidth = getNameWidth(names);
        // Centers the text vertically in the row; ascent 12 and descent 3 give (18 + 12 - 3) / 2 =
        // 13.
        int baseline = (ROW_HEIGHT + fm.getAscent() - fm.getDescent()) / 2;
        // A clip with y 40 and height 50 gives rows 2 through 5 (90 / 18), capped at the last
        // sequence.
        int firstRow = Math.max(0, clip.y / ROW_HEIGHT);
        int lastRow = Math.min(sequences.length - 1, (clip.y + clip.height) / ROW_HEIGHT);
        // With clip.x 100 and a name width of 75 the first column is 25 / 14 = 1; a clip starting
        // inside the name column gives a negative value, which is clamped to 0.
        int firstCol = Math.max(0, (clip.x - nameWidth) / CELL_WIDTH);
        // Can be negative when the clip lies within the name column, and then no cells are drawn;
        // the loop below also stops at the sequence's length.
        int lastCol = (clip.x + clip.width - nameWidth) / CELL_WIDTH;

        for (int row = firstRow; row <= lastRow; row++) {
            int y = row * ROW_HEIGHT;
            g.setColor(Color.BLACK);
            // The names array may be shorter than the sequences, and those rows get no name.
            if (row < names.length && names[row] != null) {
                g.drawString(names[row], 2, y + baseline);
            }
            String seq = sequences[row] == null ? "" : sequences[row];
            for (int col = firstCol; col <= lastCol && col < seq.length(); col++) {
                char letter = seq.charAt(col);
                int x = nameWidth + col * CELL_WIDTH;
                // Letters the scheme gives no color keep the background.
                Color color = colorScheme == null ? null : colorScheme.getColor(letter);
                if (color != null) {
                    g.setColor(color);
                    g.fillRect(x, y, CELL_WIDTH, ROW_HEIGHT);
                }
                g.setColor(Color.BLACK);
                // Centers the letter horizontally in its cell using its own width.
                g.drawString(String.valueOf(letter), x + (CELL_WIDTH - fm.charWidth(letter)) / 2, y + baseline);
            }
        }
    }
}
