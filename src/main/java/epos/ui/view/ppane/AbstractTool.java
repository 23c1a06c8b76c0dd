package epos.ui.view.ppane;

import javax.swing.JComponent;

/**
 * A tool of a PowerPane. Its {@link epos.ui.annotations.Component} methods give the pane's panels,
 * its {@link org.jdesktop.application.Action} methods the pane's buttons.
 */
public abstract class AbstractTool<V extends JComponent, C> {

    protected PowerPane<V, C> parent;

    public PowerPane<V, C> getParentPP() {
        return parent;
    }

    /**
     * PowerPane.addTool sets this before it calls the tool's panel methods, so those methods can
     * already use the parent.
     */
    public void setParentPP(PowerPane<V, C> parent) {
        this.parent = parent;
    }

    /**
     * Called when the content of the pane changed.
     */
    public void update(PowerPane<V, C> pane) {
    }
}
