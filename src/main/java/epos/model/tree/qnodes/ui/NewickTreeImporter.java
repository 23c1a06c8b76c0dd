/*
 * Plugs a Newick-format reader into the tree import choices, handing the whole file to
 * Newick.getTreeFromFile.
 */
package epos.model.tree.qnodes.ui;

import de.unijena.bioinf.commons.plugin.annotations.ClassExtension;

import epos.model.tree.Tree;
import epos.model.tree.io.Newick;
import epos.model.tree.io.TreeImporter;

import java.io.File;

/**
 * Registered under the same key that STreeQNodeImporter loads its readers from.
 */
@ClassExtension(value="epos.model.tree@TreeImporter")
public class NewickTreeImporter implements TreeImporter {
    private File file;

    public String toString() {
        return "Newick Tree";
    }

    @Override
    public Tree[] getTrees() {
        // Reads the file given by the most recent setFile call. setFile must be called first.
        return Newick.getTreeFromFile(file);
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }
}
