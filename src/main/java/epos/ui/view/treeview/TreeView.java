/*
 * Draws the tree of a TreeContent using one NodeComponent per node, which holds its position,
 * visibility, collapse state and summary. layoutTree recomputes every position from the tree. It
 * runs at the start of getPreferredSize, paintComponent and hit testing, so collapses and label
 * edits show without extra bookkeeping. Selection goes through SelectionManager: a press sets or
 * extends it, a drag sets a temporary selection from the rectangle, and release commits it. A
 * double click edits a label, writes it to the tree node and reports it through the content node's
 * updateTreeNode.
 */
package epos.ui.view.treeview;

import epos.model.tree.Tree;
import epos.model.tree.TreeNode;
import epos.ui.view.treeview.components.ComponentManager;
import epos.ui.view.treeview.components.NodeComponent;
import epos.ui.view.treeview.components.SelectionManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Draws a tree as a rectangular cladogram, or as a phylogram when it has branch lengths. Every
 * leaf and every collapsed node takes one row. Nodes are selected by clicking (ctrl or shift adds
 * to the selection) or by dragging a rectangle; a double click edits the label of a node.
 */
public class TreeView extends JPanel {

    /**
     * Row height in pixels; ROW / 2 puts a row node at the vertical center of its row.
     */
    private static final int ROW = 18;
    private static final int MARGIN = 10;
    /**
     * The deepest visible node always lands at x = MARGIN + TREE_WIDTH, whatever the depth values
     * are.
     */
    private static final int TREE_WIDTH = 400;
    private static final int TRIANGLE = 12;
    private static final Color SELECTION = new Color(0, 90, 200);

    private final TreeContent content;
    private final Tree tree;
    private final SelectionManager selectionManager;
    private final ComponentManager componentManager;
    private Rectangle dragRectangle;
    private int rows;
    private double maxDepth;

    public TreeView(TreeContent content) {
        this.content = content;
        this.tree = content.getTree();
        setBackground(Color.WHITE);
        selectionManager = new SelectionManager(this);
        componentManager = new ComponentManager(this, tree);
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public ComponentManager getComponentManager() {
        return componentManager;
    }

    /**
     * Sets the location and visibility of every node component.
     */
    private void layoutTree() {
        // Everything is hidden first; place then shows only nodes reached without entering a
        // collapsed subtree, and hidden nodes are skipped by painting and hit tests.
        for (NodeComponent nc : componentManager.getNodeComponents())
            nc.setVisible(false);
        // One positive branch length makes the whole tree a phylogram. If all lengths are zero,
        // every edge counts as one level.
        boolean phylogram = false;
        for (TreeNode v : tree.vertices())
            phylogram |= v.getDistanceToParent() > 0;
        // The array is indexed by node index, so indices must run from 0 to the vertex count minus
        // one.
        double[] depth = new double[tree.vertices().size()];
        rows = 0;
        maxDepth = 0;
        place(tree.getRoot(), 0, depth, phylogram);
        // Example: maxDepth 2.5 gives scale 160, so a node at depth 1 sits at x = 10 + 160 = 170.
        // A lone root has maxDepth 0, and scale 0 avoids dividing by zero.
        double scale = maxDepth > 0 ? TREE_WIDTH / maxDepth : 0;
        for (NodeComponent nc : componentManager.getNodeComponents())
            nc.getLocation().x = MARGIN + (int) Math.round(depth[nc.getNode().getIndex()] * scale);
    }

    /**
     * Depth-first placement that returns the node's y. rows advances in visiting order, so rows
     * run top to bottom in child order.
     */
    private int place(TreeNode v, double d, double[] depth, boolean phylogram) {
        NodeComponent nc = componentManager.getNodeComponent(v);
        nc.setVisible(true);
        depth[v.getIndex()] = d;
        maxDepth = Math.max(maxDepth, d);
        int y;
        if (v.isLeaf() || nc.isCollapsed()) {
            // Example: the third row (rows = 2) gets y = 10 + 36 + 9 = 55.
            y = MARGIN + rows * ROW + ROW / 2;
            rows++;
        } else {
            // first stays -1 until the first child returns. The parent sits midway between its
            // first and last child's y; with one child, the parent lines up with it.
            int first = -1, last = 0;
            for (TreeNode c : v.getChildren()) {
                // A child's depth is the parent's depth plus its branch length, or plus 1 in a
                // cladogram.
                last = place(c, d + (phylogram ? c.getDistanceToParent() : 1), depth, phylogram);
                if (first < 0)
                    first = last;
            }
            y = (first + last) / 2;
        }
        nc.getLocation().y = y;
        return y;
    }

    /**
     * The label of the node, followed by its summary when it is collapsed.
     */
    private String getText(NodeComponent nc) {
        // A null label is treated as empty text.
        String label = nc.getNode().getLabel() == null ? "" : nc.getNode().getLabel();
        // Example: label "A" with summary "5 taxa" gives "A (5 taxa)"; an empty label shows the
        // summary alone.
        if (nc.isCollapsed() && nc.getSummary() != null)
            return label.length() == 0 ? nc.getSummary() : label + " (" + nc.getSummary() + ")";
        return label;
    }

    /**
     * Leaves and collapsed nodes get a row of their own; other inner nodes are just branch points.
     */
    private boolean isRow(NodeComponent nc) {
        return nc.isCollapsed() || nc.getNode().isLeaf();
    }

    private int getTextX(NodeComponent nc) {
        // Text of a collapsed node starts past the triangle plus a 4 pixel gap.
        return nc.getLocation().x + (nc.isCollapsed() ? TRIANGLE + 4 : 4);
    }

    /**
     * Inner nodes get an 8 by 8 square around their point. Row nodes span from 4 pixels left of
     * the point to 4 past the text end, over the full row height, so clicking the label hits the
     * node.
     */
    private Rectangle getBounds(NodeComponent nc, FontMetrics fm) {
        Point p = nc.getLocation();
        if (!isRow(nc))
            return new Rectangle(p.x - 4, p.y - 4, 8, 8);
        int end = getTextX(nc) + fm.stringWidth(getText(nc));
        return new Rectangle(p.x - 4, p.y - ROW / 2, end - p.x + 8, ROW);
    }

    @Override
    public Dimension getPreferredSize() {
        // Layout runs first so that rows, visibility and locations are current before measuring.
        layoutTree();
        FontMetrics fm = getFontMetrics(getFont());
        int width = 0;
        for (NodeComponent nc : componentManager.getNodeComponents()) {
            if (nc.isVisible())
                width = Math.max(width, getTextX(nc) + fm.stringWidth(getText(nc)));
        }
        // The width reaches the right end of the widest visible text plus a margin; the height is
        // all rows plus top and bottom margins.
        return new Dimension(width + MARGIN, rows * ROW + 2 * MARGIN);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        layoutTree();
        // Painting uses a copy of the Graphics, so antialiasing does not leak into other painting;
        // it is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = g2.getFontMetrics();
        for (NodeComponent nc : componentManager.getNodeComponents()) {
            if (!nc.isVisible())
                continue;
            Point p = nc.getLocation();
            TreeNode parent = nc.getNode().getParent();
            g2.setColor(Color.BLACK);
            if (parent != null) {
                Point q = componentManager.getNodeComponent(parent).getLocation();
                // Elbow edge: a vertical line at the parent's x from the parent's y to the child's
                // y, then a horizontal line to the child. Together, a parent's children draw its
                // whole vertical bar.
                g2.drawLine(q.x, q.y, q.x, p.y);
                g2.drawLine(q.x, p.y, p.x, p.y);
            }
            if (nc.isCollapsed()) {
                int h = ROW / 2 - 3;
                // The triangle's apex is at the node and it opens to the right, 2h = 12 pixels
                // tall.
                g2.drawPolygon(new int[] { p.x, p.x + TRIANGLE, p.x + TRIANGLE },
                        new int[] { p.y, p.y - h, p.y + h }, 3);
            }
            boolean selected = selectionManager.isSelected(nc);
            if (selected) {
                g2.setColor(SELECTION);
                g2.fillOval(p.x - 3, p.y - 3, 7, 7);
            }
            String text = getText(nc);
            if (isRow(nc))
                g2.drawString(text, getTextX(nc), p.y + fm.getAscent() / 2 - 1);
            else if (text.length() > 0)
                g2.drawString(text, p.x + 4, p.y - 4);
        }
        if (dragRectangle != null) {
            // Alpha 40 of 255 gives a faint fill, so the nodes under the rectangle stay visible.
            g2.setColor(new Color(SELECTION.getRed(), SELECTION.getGreen(), SELECTION.getBlue(), 40));
            g2.fill(dragRectangle);
            g2.setColor(SELECTION);
            g2.draw(dragRectangle);
        }
        g2.dispose();
    }

    /**
     * Nodes are checked in index order and the first box that contains the point wins.
     */
    private NodeComponent getNodeAt(Point p) {
        layoutTree();
        FontMetrics fm = getFontMetrics(getFont());
        for (NodeComponent nc : componentManager.getNodeComponents()) {
            if (nc.isVisible() && getBounds(nc, fm).contains(p))
                return nc;
        }
        return null;
    }

    private List<NodeComponent> getNodesIn(Rectangle r) {
        List<NodeComponent> nodes = new ArrayList<NodeComponent>();
        for (NodeComponent nc : componentManager.getNodeComponents()) {
            // Only the node's point must lie in the rectangle, not its label box.
            if (nc.isVisible() && r.contains(nc.getLocation()))
                nodes.add(nc);
        }
        return nodes;
    }

    /**
     * Asks for a new label of the node and stores it in the tree node.
     */
    private void editLabel(NodeComponent nc) {
        TreeNode node = nc.getNode();
        String label = JOptionPane.showInputDialog(this, "Label:", node.getLabel());
        if (label == null)
            return;
        node.setLabel(label);
        // Reports the edited tree node to the content's node.
        content.getNode().updateTreeNode(node);
        // revalidate because a longer label can change the preferred width.
        revalidate();
        repaint();
    }

    private class MouseHandler extends MouseAdapter {
        private Point start;

        @Override
        public void mousePressed(MouseEvent e) {
            start = e.getPoint();
            NodeComponent nc = getNodeAt(start);
            // With ctrl or shift on a node, it is added; a plain press on a node replaces the
            // selection; a plain press on empty space clears it. A modified press on empty space
            // keeps it.
            boolean add = e.isControlDown() || e.isShiftDown();
            if (nc != null && add)
                selectionManager.addSelectedNodes(Collections.singleton(nc));
            else if (nc != null)
                selectionManager.setSelectedNodes(Collections.singleton(nc));
            else if (!add)
                selectionManager.setSelectedNodes(Collections.<NodeComponent> emptySet());
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (start == null)
                return;
            // Rectangle.add grows the rectangle to include the current point, so dragging works in
            // any direction.
            dragRectangle = new Rectangle(start);
            dragRectangle.add(e.getPoint());
            selectionManager.setTemporarySelection(getNodesIn(dragRectangle));
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (dragRectangle != null) {
                // The modifiers at release, not at press, decide whether the drag adds to or
                // replaces the selection.
                if (e.isControlDown() || e.isShiftDown())
                    selectionManager.addSelectedNodes(selectionManager.getTemporarySelection());
                else
                    selectionManager.setSelectedNodes(selectionManager.getTemporarySelection());
                dragRectangle = null;
                // The temporary set is cleared after committing, so isSelected then reflects only
                // the committed selection.
                selectionManager.setTemporarySelection(null);
            }
            start = null;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            NodeComponent nc = getNodeAt(e.getPoint());
            // The first click of a double click has already selected the node through
            // mousePressed.
            if (nc != null && e.getClickCount() == 2)
                editLabel(nc);
        }
    }
}
