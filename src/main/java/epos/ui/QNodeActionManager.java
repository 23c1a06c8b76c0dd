package epos.ui;

import de.unijena.bioinf.commons.plugin.ManagerPlugin;

import epos.qnode.QNode;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Plug-in of the user interface: holds the nodes selected in the workspace view and the actions
 * that act on them.
 */
public class QNodeActionManager extends ManagerPlugin {

    private Map<String, Action> actions;
    private QNode[] selectedNodes;

    protected void startManager() throws Exception {
        actions = new HashMap<String, Action>();
        // An empty array rather than null, so callers can loop over the selection before anything
        // is selected.
        selectedNodes = new QNode[0];
    }

    protected void stopManager() throws Exception {
        actions = null;
    }

    /**
     * Returns the one instance of the action class of that name.
     */
    public synchronized Action getActionInstance(String className) {
        // Valid only between startManager and stopManager, since actions is null outside that
        // span.
        Action action = actions.get(className);
        if (action == null) {
            try {
                // Loaded through Class.forName from this class's loader; needs a public
                // no-argument constructor.
                action = (Action) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Unable to create the action " + className, e);
            }
            actions.put(className, action);
        }
        return action;
    }

    public QNode[] getSelectedNodes() {
        return selectedNodes;
    }

    public void setSelectedNodes(QNode[] selectedNodes) {
        // Kept as given, not copied.
        this.selectedNodes = selectedNodes;
    }
}
