package epos.model.tree.io;

import epos.model.tree.Tree;

import java.io.File;

/**
 * Reads the trees of a file. setFile is called before getTrees.
 */
public interface TreeImporter {
    void setFile(File file);

    /**
     * Returns the trees of the file last passed to setFile.
     */
    Tree[] getTrees();
}
