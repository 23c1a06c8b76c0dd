package epos.ui.view.treeview.components;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The selected nodes of a tree view, and the temporary selection of a rectangle being dragged.
 */
public class SelectionManager {

    private final Component view;
    /**
     * Insertion order is kept, and adding a node twice leaves one entry.
     */
    private final Set<NodeComponent> selected = new LinkedHashSet<NodeComponent>();
    private Set<NodeComponent> temporary;

    public SelectionManager(Component view) {
        this.view = view;
    }

    public Collection<NodeComponent> getSelectedNodes() {
        return Collections.unmodifiableSet(selected);
    }

    public void setSelectedNodes(Collection<NodeComponent> nodes) {
        // Clearing comes first, so an empty collection clears the selection and still repaints.
        selected.clear();
        addSelectedNodes(nodes);
    }

    public void addSelectedNodes(Collection<NodeComponent> nodes) {
        selected.addAll(nodes);
        view.repaint();
    }

    /**
     * The nodes inside the rectangle being dragged, or null when no drag is going on.
     */
    public Collection<NodeComponent> getTemporarySelection() {
        return temporary == null ? null : Collections.unmodifiableSet(temporary);
    }

    public void setTemporarySelection(Collection<NodeComponent> nodes) {
        // The nodes are copied, so later changes to the argument are not seen; null ends the drag
        // state.
        temporary = nodes == null ? null : new LinkedHashSet<NodeComponent>(nodes);
        view.repaint();
    }

    public boolean isSelected(NodeComponent node) {
        // Nodes inside the drag rectangle show as selected before they join the selection.
        return selected.contains(node) || (temporary != null && temporary.contains(node));
    }
}
