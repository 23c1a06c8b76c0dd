/*
 * Wraps a selectable tree-file reader so that each tree read from a file becomes a named
 * STreeQNode. The constructor fills the list of available TreeImporter extensions. The UI picks
 * one through the annotated "Type" property, which uses that list as its choices. importData then
 * hands the file to the chosen reader and wraps every returned Tree, optionally tidying vertex
 * labels first. The selected reader and the label flag are bean properties, and their setters fire
 * change events.
 */
package epos.model.tree.io;

import de.unijena.bioinf.commons.plugin.ClassExtensionFactory;

import epos.model.tree.Tree;
import epos.model.tree.TreeNode;
import epos.model.tree.qnodes.STreeQNode;
import epos.qnode.io.QNodeImporter;
import epos.ui.util.Property;
import epos.ui.util.PropertyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdesktop.application.AbstractBean;

@PropertyProvider(provider="getSelectedImporter")
public class STreeQNodeImporter extends AbstractBean implements QNodeImporter<STreeQNode> {
    /**
     * Holds every TreeImporter created from the "epos.model.tree@TreeImporter" extension key. It
     * is offered as the list of choices for selectedImporter.
     */
    private List<TreeImporter> importer = new ArrayList<TreeImporter>();
    @Property(value="Type", collectionList="getImporter")
    private TreeImporter selectedImporter;
    @Property("Clean labels")
    private boolean cleanLabels = true;

    public STreeQNodeImporter() {
        try {
            // Any failure while loading the importer extensions is logged. The list stays empty
            // or holds only those created before the failure.
            for (Object o : ClassExtensionFactory.createAll("epos.model.tree@TreeImporter")) importer.add((TreeImporter)o);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }

    @Override
    public Class[] getInputType() {
        return new Class[]{File.class};
    }

    @Override
    public Class<? extends STreeQNode> getOutputType() {
        return STreeQNode.class;
    }

    @Override
    public STreeQNode[] importData(Object source) throws Exception {
        // A reader must already be selected, because its file is set and its trees are read here.
        File f = (File)source;
        selectedImporter.setFile(f);
        Tree[] trees = selectedImporter.getTrees();
        STreeQNode[] stqnodes = new STreeQNode[trees.length];
        for (int i = 0; i < trees.length; i++) {
            STreeQNode stqnode = new STreeQNode();
            // A tree without its own name is named after the file and its one-based position, e.g.
            // the first tree of trees.nwk becomes "trees.nwk 1".
            if (trees[i].getName()!=null) stqnode.setName(trees[i].getName());
            else
            stqnode.setName(f.getName()+" "+(i+1));
            // Labels are rewritten in place on the Tree before it is wrapped, so the stored Newick
            // string already holds the cleaned labels.
            if (cleanLabels) {
                for (TreeNode v : trees[i].vertices()) {
                    final String label = v.getLabel();
                    // Null and empty labels are left alone. Others are trimmed and underscores
                    // become spaces, e.g. " Homo_sapiens " becomes "Homo sapiens".
                    if (label!=null && label.length()>0)
                        v.setLabel(label.trim().replaceAll("_", " "));
                }
            }
            // setTree also serialises the tree to Newick, so it comes after label cleaning.
            stqnode.setTree(trees[i]);
            stqnodes[i] = stqnode;
        }
        return stqnodes;
    }

    @Override
    public boolean isApplicable(Object source) {
        // Accepts any source. importData still casts the source to File.
        return true;
    }

    public TreeImporter getSelectedImporter() {
        return selectedImporter;
    }

    public void setSelectedImporter(TreeImporter selectedImporter) {
        Object old = this.selectedImporter;
        this.selectedImporter = selectedImporter;
        firePropertyChange("selectedImporter", old, this.selectedImporter);
    }

    public List<TreeImporter> getImporter() {
        return importer;
    }

    public void setImporter(List<TreeImporter> importer) {
        this.importer = importer;
    }

    public boolean isCleanLabels() {
        return cleanLabels;
    }
    public void setCleanLabels(final boolean cleanLabels) {
        boolean old = this.cleanLabels;
        this.cleanLabels = cleanLabels;
        firePropertyChange("cleanLabels", old, this.cleanLabels);
    }
}
