/*
 * Two actions work on the tree view's current nodes, taking the temporary selection and falling
 * back to the selected nodes when it is null. One hands the whole collection to the component
 * manager to collapse. The other collapses each node itself and sets a summary built from its leaf
 * count.
 */
package epos.ui.view.treeview.components.actions;

import epos.ui.view.ppane.AbstractTool;
import epos.ui.view.treeview.TreeContent;
import epos.ui.view.treeview.TreeView;
import epos.ui.view.treeview.components.NodeComponent;

import java.awt.event.ActionEvent;
import java.util.Collection;

import org.jdesktop.application.Action;

public class CollapseTool extends AbstractTool<TreeView, TreeContent> {
    
    @Action
    public void collapseSelected(ActionEvent e){
        Collection temporarySelection = this.parent.getView().getSelectionManager().getTemporarySelection();
        // Only null falls back, so an empty temporary selection is used as is and the action does
        // nothing.
        if(temporarySelection == null){
            temporarySelection = this.parent.getView().getSelectionManager().getSelectedNodes();
        }
        if(temporarySelection != null && temporarySelection.size() > 0){
            this.parent.getView().getComponentManager().setCollapsed(temporarySelection);
        }
    }
    
    @Action
    public void sumarizeSelected(ActionEvent e){
        Collection temporarySelection = this.parent.getView().getSelectionManager().getTemporarySelection();
        if(temporarySelection == null){
            temporarySelection = this.parent.getView().getSelectionManager().getSelectedNodes();
        }
        if(temporarySelection != null && temporarySelection.size() > 0){
            for(Object rawNode : temporarySelection){
                // Each element must be a NodeComponent, or the cast throws ClassCastException.
                NodeComponent node = (NodeComponent) rawNode;
                node.setCollapsed(true);
                // A node with 1 leaf gets "1 taxon"; a node with 3 leaves gets "3 taxa".
                node.setSummary(node.getLeafCount() + (node.getLeafCount() == 1 ? " taxon" : " taxa"));
                this.parent.getView().revalidate();
                this.parent.getView().repaint();
            }
        }
    }
}
