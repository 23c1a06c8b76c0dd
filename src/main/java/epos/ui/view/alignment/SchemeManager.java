/*
 * Loads colour schemes for the alignment view from plugin extensions and offers them through a
 * shared manager and a combo box tool. Constructing a manager while no shared instance exists
 * fills its list by reading each extension of one extension point, either loading a scheme from a
 * resource location or creating it from a class, and then sorts the list. A manager built once the
 * shared instance exists keeps a null list and forwards every query to getInstance. The combo box
 * model filters the shared list by the parent pane's content type and reads and writes the
 * selection directly on the view.
 */
package epos.ui.view.alignment;

import de.unijena.bioinf.commons.application.Application;
import de.unijena.bioinf.commons.plugin.ClassExtensionFactory;

import epos.model.sequence.SequenceQNode;
import epos.ui.annotations.Component;
import epos.ui.view.ppane.AbstractTool;
import epos.ui.view.ppane.PowerPane;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginRegistry;
import org.jdesktop.application.SingleFrameApplication;

public class SchemeManager extends AbstractTool<AlignmentView, AlignmentContent> implements Iterable<ColorScheme> {

    /**
     * Shared manager, set only by getInstance; managers with a null list delegate to it.
     */
    private static SchemeManager instance;
    /**
     * Null in any manager constructed after the shared one exists; each accessor checks this and
     * forwards to the shared instance.
     */
    public List<ColorScheme> schemes;
    private JComponent colorChooserPanel;
    private JComboBox box;

    /**
     * A manager built directly while no shared instance exists loads its own list but does not
     * become the shared instance.
     */
    public SchemeManager() {
        if (instance == null) {
            startManager();
        }
    }

    public ColorScheme get(int i) {
        if (schemes == null) {
            return getInstance().get(i);
        }
        return schemes.get(i);
    }

    public void add(ColorScheme scheme) {
        if (schemes == null) {
            getInstance().add(scheme);
            return;
        }
        schemes.add(scheme);
    }

    public boolean contains(int index) {
        if (schemes == null) {
            return getInstance().contains(index);
        }
        // Pure bounds check: with three schemes, indices 0 to 2 give true and 3 or -1 give false.
        return index >= 0 && index < schemes.size();
    }

    public boolean contains(String name) {
        if (schemes == null) {
            return getInstance().contains(name);
        }
        for (ColorScheme scheme : schemes) {
            if (scheme.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        if (schemes == null) {
            return getInstance().size();
        }
        return schemes.size();
    }

    @Override
    public Iterator<ColorScheme> iterator() {
        if (schemes == null) {
            return getInstance().iterator();
        }
        return schemes.iterator();
    }

    /**
     * The constructor still sees instance as null here, so the new object loads the schemes before
     * it is stored.
     */
    public static SchemeManager getInstance() {
        if (instance == null) {
            instance = new SchemeManager();
        }
        return instance;
    }

    /**
     * Returns the first supporting scheme in sorted order, so schemes supporting fewer types win;
     * null when none supports the type.
     */
    public ColorScheme get(SequenceQNode.Type type) {
        if (schemes == null) {
            return getInstance().get(type);
        }
        for (ColorScheme scheme : schemes) {
            if (scheme.isTypeSupported(type)) {
                return scheme;
            }
        }
        return null;
    }

    protected void startManager() {
        schemes = new ArrayList<ColorScheme>();
        {
            // The plugin's own class loader is tried first when resolving a scheme resource path.
            final ClassLoader pluginClassLoader = PluginManager.lookup(this).getPluginClassLoader(PluginManager.lookup(this).getPluginFor(this).getDescriptor());
            final PluginRegistry registry = PluginManager.lookup(this).getRegistry();
            final ExtensionPoint extensionPoint = registry.getExtensionPoint("epos.model.sequence@ColorScheme");
            for (Extension ex : extensionPoint.getAvailableExtensions()) {
                // A non-null location parameter means the scheme is read from a resource;
                // otherwise the extension is instantiated as a class.
                if (ex.getParameter("location") != null) {
                    final String path = ex.getParameter("location").rawValue();
                    if (path != null && path.length() > 0) {
                        URL schemeUrl = pluginClassLoader.getResource(path);
                        if (schemeUrl == null) {
                            // Falls back to this class's loader; a path found by neither loader is
                            // skipped without a log entry.
                            schemeUrl = this.getClass().getClassLoader().getResource(path);
                        }
                        if (schemeUrl != null){
                            ColorScheme scheme = new ColorScheme();
                            try {
                                scheme.load(schemeUrl);
                                // The list is already non-null here, so add appends directly
                                // instead of delegating.
                                add(scheme);
                            } catch (IOException e) {
                                Logger.getLogger(this.getClass()).error("Error while loading color scheme from " + path, e);
                            }
                        }
                    }
                }else{
                    try {
                        // If the created object is not a ColorScheme, the cast throws and the
                        // general catch logs it, so one bad extension does not stop the loop.
                        final Object createdExtension = ClassExtensionFactory.create(ex);
                        if (createdExtension != null){
                            ColorScheme scheme = (ColorScheme)createdExtension;
                            schemes.add(scheme);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.getLogger(this.getClass()).error("Error while loading color scheme from class parameter", e);
                    }
                }
            }
        }

        // Orders by supported type count ascending, then by name: a scheme with count 1 named B
        // precedes one with count 2 named A, and with equal counts A precedes B.
        Collections.sort(schemes, new Comparator<ColorScheme>() {
            @Override
            public int compare(final ColorScheme s1, final ColorScheme s2) {
                if (s1.getSupportedTypeCount() == s2.getSupportedTypeCount()) {
                    return s1.getName().compareTo(s2.getName());
                } else {
                    return s1.getSupportedTypeCount() - s2.getSupportedTypeCount();
                }
            }
        });
    }

    public void showEditor() {
        // Opens on the first scheme in sorted order, so at least one scheme must be loaded.
        final ColorSchemeEditorPanel panel = new ColorSchemeEditorPanel(get(0));
        // Parents the dialog to the main frame when the application provides one; otherwise the
        // dialog has no owner.
        if (Application.getInstance() instanceof SingleFrameApplication) {
            JDialog d = new JDialog(((SingleFrameApplication)Application.getInstance()).getMainFrame());
            d.add(panel);
            d.setVisible(true);
        } else {
            final JDialog d = new JDialog();
            d.add(panel);
            d.setVisible(true);
        }
    }

    @Component("Color Scheme")
    public JComponent colorSchemeChooser() {
        // Panel and box are created together once and reused; update depends on box staying null
        // until then.
        if (colorChooserPanel == null) {
            colorChooserPanel = new JPanel();
            box = new JComboBox(new SchemeModel(getParentPP().getContent().getType()));
            box.setRenderer(new DefaultListCellRenderer() {
                @Override
                public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    // Shows the scheme's name instead of its toString, so every entry must be a
                    // ColorScheme.
                    return super.getListCellRendererComponent(list, ((ColorScheme) value).getName(), index, isSelected, cellHasFocus);
                }
            });
            colorChooserPanel.setLayout(new BorderLayout());
            colorChooserPanel.add(box, BorderLayout.CENTER);
        }
        return colorChooserPanel;
    }

    @Override
    public void update(final PowerPane<AlignmentView, AlignmentContent> pane) {
        if (box != null) {
            // A fresh model refilters for the pane's current content type; selecting index 0 then
            // pushes that scheme to the view through setSelectedItem, which needs at least one
            // matching scheme.
            box.setModel(new SchemeModel(getParentPP().getContent().getType()));
            box.setSelectedIndex(0);
        }
    }

    /**
     * Holds a filtered snapshot of the shared list; the selection is not stored here but read from
     * and written to the parent pane's view.
     */
    class SchemeModel implements ComboBoxModel {

        List<ColorScheme> schemes;

        public SchemeModel(SequenceQNode.Type type) {
            this.schemes = new ArrayList<ColorScheme>();
            for (ColorScheme scheme : SchemeManager.getInstance()) {
                if (scheme.isTypeSupported(type)) {
                    schemes.add(scheme);
                }
            }
        }

        public Object getSelectedItem() {
            return getParentPP().getView().getColorScheme();
        }

        public void setSelectedItem(final Object item) {
            getParentPP().getView().setColorScheme((ColorScheme) item);
        }

        /**
         * No listeners are kept because the list never changes after construction; update swaps in
         * a new model instead.
         */
        public void addListDataListener(ListDataListener l) {

        }

        public void removeListDataListener(ListDataListener l) {

        }

        public Object getElementAt(final int index) {
            return schemes.get(index);
        }

        public int getSize() {
            return schemes.size();
        }
    }
}
