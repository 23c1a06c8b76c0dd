/*
 * Tests tree import, storage and in-place edits, tree renaming through the name table, and taxon
 * lists, all inside the booted plug-in runtime. importFile runs the registered tree importer on a
 * file and files every tree under a parent through the post import handler. storedNewick reads the
 * tree string column straight from the database, so the checks cover what was stored and not only
 * the objects in memory.
 */
package epos.model.tree.qnodes;

import static org.junit.Assert.*;

import de.unijena.bioinf.commons.plugin.ClassExtensionFactory;

import epos.PluginRunner;
import epos.model.tree.TreeNode;
import epos.model.tree.io.Newick;
import epos.model.tree.io.STreeQNodeImporter;
import epos.model.tree.qnodes.ui.TreeNameTable;
import epos.qnode.QNode;
import epos.qnode.SProjectQNode;
import epos.qnode.Workspace;
import epos.qnode.WorkspaceManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PluginRunner.class)
public class TreeQNodeTest {

    private final WorkspaceManager manager = WorkspaceManager.getInstance(WorkspaceManager.class);
    private final Workspace workspace = manager.getWorkspace();

    /** Imports as the main frame does: the registered importer and the post import handler. */
    private STreeQNode[] importFile(QNode parent, String text, boolean clean) throws Exception {
        // A fresh folder on each call keeps the file name "f.nwk", which gives the trees their
        // names.
        File file = new File(Files.createTempDirectory("trees").toFile(), "f.nwk");
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        // Keeps the last STreeQNodeImporter found; if none exists, importer stays null and the
        // next line throws.
        STreeQNodeImporter importer = null;
        for (Object o : ClassExtensionFactory.createAll("epos.qnode@QNodeImporter"))
            if (o instanceof STreeQNodeImporter)
                importer = (STreeQNodeImporter) o;
        // Uses the first reader the importer offers.
        importer.setSelectedImporter(importer.getImporter().get(0));
        importer.setCleanLabels(clean);
        STreeQNode[] trees = importer.importData(file);
        // Each tree is persisted on its own; if one persist throws, the trees after it in the
        // array are not filed.
        for (STreeQNode tree : trees)
            manager.getPostImportHandler(tree.getClass()).persist(parent, tree);
        return trees;
    }

    private String storedNewick(STreeQNode node) {
        // getSingleResult throws if no row has this id, so a tree that was never stored fails here
        // rather than comparing against null.
        return (String) workspace.getEntityManager().createQuery("SELECT t.treeString FROM STreeQNode t WHERE t.id = :id")
                .setParameter("id", node.getId()).getSingleResult();
    }

    @Test
    public void newickFilesAreNamedCleanedAndFiledUnderTrees() throws Exception {
        SProjectQNode project = new SProjectQNode("trees").merge();
        // Two trees in one file are named from the file name plus a 1-based count: "f.nwk 1" and
        // "f.nwk 2".
        STreeQNode[] trees = importFile(project, "((Homo_sapiens:0.1,Pan:0.2)ape:0.3,Mus:0.5);\n(A,B);\n", true);
        STreeQNode[] raw = importFile(project, "(Homo_sapiens,Mus);", false);
        assertEquals("f.nwk 1", trees[0].getName());
        assertEquals("f.nwk 2", trees[1].getName());
        // Preorder root 0, ape 1, Homo_sapiens 2, so vertex 2 carries the cleaned label.
        assertEquals("Homo sapiens", trees[0].getTree().getVertex(2).getLabel());
        assertEquals("Homo_sapiens", raw[0].getTree().getVertex(1).getLabel());
        // Both imports share one "Trees" list: 2 + 1 = 3 trees.
        assertEquals(1, project.childCount());
        STreeList list = (STreeList) project.getChildAt(0);
        assertEquals("Trees", list.getName());
        assertEquals(3, list.getTrees().length);
        assertEquals(Newick.getStringFromTree(trees[0].getTree()), storedNewick(trees[0]));

        // Vertex 3 is Pan, taken from a separate tree parsed from the stored text; updateTreeNode
        // writes that node's label and edge weight back into the stored string.
        TreeNode pan = Newick.getTreeFromString(storedNewick(trees[0])).getVertex(3);
        pan.setLabel("Pan troglodytes");
        pan.getEdgeToParent().setWeight(0.25);
        trees[0].updateTreeNode(pan);
        TreeNode stored = Newick.getTreeFromString(storedNewick(trees[0])).getVertex(3);
        assertEquals("Pan troglodytes", stored.getLabel());
        // The weight goes through text, hence the small tolerance.
        assertEquals(0.25, stored.getDistanceToParent(), 1e-9);
    }

    @Test
    public void wrongInputIsRefused() throws Exception {
        try {
            importFile(new QNode().merge(), "(A,B);", true);
            fail("a parent that is not a project");
        } catch (IllegalArgumentException expected) {
        }
        try {
            manager.getPostImportHandler(STreeQNode.class).persist(new SProjectQNode("p").merge(), new QNode());
            fail("data that is not a tree");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void treeNameTableRenamesTrees() {
        // Only second is merged, so a rename through the table can be read back from the database.
        STreeQNode first = new STreeQNode("first"), second = new STreeQNode("second").merge();
        TreeNameTable table = new TreeNameTable(new STreeQNode[] { first, second });
        assertEquals("second", table.getValueAt(1, 0));
        // Column 0 holds the name, and setting it renames the tree in storage.
        table.setValueAt("renamed", 1, 0);
        assertEquals("renamed", workspace.getEntityManager().createQuery("SELECT t.name FROM STreeQNode t WHERE t.id = :id")
                .setParameter("id", second.getId()).getSingleResult());
        assertNull(table.getValueAt(1, 1));
    }

    @Test
    public void taxonListKeepsItsTaxaOrdered() {
        TaxonList list = new TaxonList();
        Taxon mus = new Taxon("Mus"), homo = new Taxon("Homo"), pan = new Taxon("Pan");
        // containsTaxon looks taxa up by id, so each taxon is persisted in the transaction before
        // it is added.
        workspace.beginTransaction();
        for (Taxon taxon : new Taxon[] { mus, homo, pan }) {
            workspace.persist(taxon);
            list.addTaxon(taxon);
        }
        workspace.endTransaction();
        // The taxa were added as Mus, Homo, Pan but are listed by name.
        assertEquals("[Homo, Mus, Pan]", list.getTaxons().toString());
        assertTrue(list.containsTaxon(pan.getId()));
        list.removeTaxon(pan);
        assertFalse(list.containsTaxon(pan.getId()));
        assertEquals(2, list.size());
    }
}
