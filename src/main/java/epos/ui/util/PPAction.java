package epos.ui.util;

import epos.ui.view.ppane.PowerPane;

import javax.swing.AbstractAction;

/**
 * An action of a PowerPane; it acts on the pane it was added to.
 */
public abstract class PPAction extends AbstractAction {

    /**
     * Null until setPowerPane is called.
     */
    protected PowerPane<?, ?> powerPane;

    public PowerPane<?, ?> getPowerPane() {
        return powerPane;
    }

    public void setPowerPane(PowerPane<?, ?> powerPane) {
        this.powerPane = powerPane;
    }
}
