/*
 * Hosts a node's view in a scroll pane, with a toolbar above and a column of tool panels on the
 * right. addTool wires in a tool by reflection. Each public method annotated Component is called
 * once with no arguments, and its panel is wrapped in a border titled with the annotation value.
 * Each method annotated Action becomes a toolbar button that calls the method with the
 * ActionEvent. The pane listens to its node; on nodeChanged it calls update on every tool in the
 * order added, then repaints the view.
 */
package epos.ui.view.ppane;

import epos.qnode.QNode;
import epos.qnode.QNodeChangeEvent;
import epos.qnode.QNodeChangeListener;
import epos.ui.annotations.Component;
import epos.ui.util.PPAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Shows a node: its view in the centre, the panels of its tools at the side and the buttons of its
 * actions and tools above. The tools are told when the node changes.
 */
public class PowerPane<V extends JComponent, C> extends JPanel implements QNodeChangeListener {

    private final QNode node;
    private final V view;
    private final C content;
    private final List<AbstractTool<V, C>> tools = new ArrayList<AbstractTool<V, C>>();
    private final JToolBar toolBar = new JToolBar();
    private final Box side = Box.createVerticalBox();

    public PowerPane(QNode node, V view, C content) {
        super(new BorderLayout());
        this.node = node;
        this.view = view;
        this.content = content;
        toolBar.setFloatable(false);
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(view), BorderLayout.CENTER);
        JPanel east = new JPanel(new BorderLayout());
        // Putting the box at NORTH of an inner panel gives the tool panels their preferred
        // heights, stacked at the top instead of stretched over the whole east side.
        east.add(side, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);
        // A null node is accepted; the pane then gets no change events, so tools are never updated
        // from here.
        if (node != null)
            node.addQNodeChangeListener(this);
    }

    public QNode getNode() {
        return node;
    }

    public V getView() {
        return view;
    }

    public C getContent() {
        return content;
    }

    /**
     * The tool is parented and registered before its methods run, so its Component methods can
     * already reach the pane through getParentPP.
     */
    public void addTool(AbstractTool<V, C> tool) throws Exception {
        tool.setParentPP(this);
        tools.add(tool);
        // getMethods also returns inherited public methods, in no order Java specifies, so the
        // order of panels and buttons is not fixed.
        for (Method method : tool.getClass().getMethods()) {
            Component component = method.getAnnotation(Component.class);
            if (component != null) {
                // The Component method's result must be a JComponent, or the cast throws
                // ClassCastException.
                JComponent panel = (JComponent) method.invoke(tool);
                JPanel titled = new JPanel(new BorderLayout());
                titled.setBorder(BorderFactory.createTitledBorder(component.value()));
                titled.add(panel, BorderLayout.CENTER);
                side.add(titled);
            }
            // Action methods are later invoked with exactly one ActionEvent argument, so their
            // signatures must accept that.
            if (method.isAnnotationPresent(org.jdesktop.application.Action.class))
                toolBar.add(new ToolAction(tool, method));
        }
    }

    public void addAction(PPAction action) {
        action.setPowerPane(this);
        // JToolBar.add(Action) hides the action's text by default; this turns the text back on.
        toolBar.add((Action) action).setHideActionText(false);
    }

    /**
     * Runs a tool's action method with the event.
     */
    private static class ToolAction extends AbstractAction {
        private final Object tool;
        private final Method method;

        ToolAction(Object tool, Method method) {
            // The button is labeled with the method's name.
            super(method.getName());
            this.tool = tool;
            this.method = method;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                method.invoke(tool, e);
            } catch (Exception ex) {
                // actionPerformed cannot throw checked exceptions, so reflection failures are
                // rethrown unchecked.
                throw new IllegalStateException(ex);
            }
        }
    }

    public void nodeAdded(QNodeChangeEvent evt) {
    }

    public void nodeChanged(QNodeChangeEvent evt) {
        // Added and removed events are ignored; only a change to the node refreshes the tools.
        for (AbstractTool<V, C> tool : tools) {
            tool.update(this);
        }
        view.repaint();
    }

    public void nodeRemoved(QNodeChangeEvent evt) {
    }
}
