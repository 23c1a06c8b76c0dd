/*
 * Tests Newick reading from a file and from a string, and writing back to text, without the
 * plug-in runtime. Vertices are numbered in preorder: the root first, then each subtree from left
 * to right. The index assertions below depend on that order.
 */
package epos.model.tree.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import epos.model.tree.Tree;
import epos.model.tree.TreeNode;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class NewickTest {

    @Test
    public void readsTwoTreesFromFile() throws Exception {
        // Removed when the JVM exits.
        File f = File.createTempFile("trees", ".nwk");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        // The first line names its tree with a "tree first =" prefix; the second has no prefix.
        // The quotes around 'B c' keep the space in the label.
        w.write("tree first = ((A:0.5,'B c':1.5)inner:2,C);\n((x,y),z)root;\n");
        w.close();
        Tree[] trees = Newick.getTreeFromFile(f);
        assertEquals(2, trees.length);

        Tree t = trees[0];
        assertEquals("first", t.getName());
        // In preorder: root 0, inner 1, A 2, 'B c' 3, C 4.
        assertEquals(5, t.vertices().size());
        TreeNode inner = t.getVertex(1);
        assertEquals("inner", inner.getLabel());
        assertEquals(2.0, inner.getDistanceToParent(), 0);
        assertEquals(t.getRoot(), inner.getParent());
        assertEquals("A", t.getVertex(2).getLabel());
        assertEquals(0.5, t.getVertex(2).getDistanceToParent(), 0);
        assertEquals("B c", t.getVertex(3).getLabel());
        assertEquals(1.5, t.getVertex(3).getEdgeToParent().getWeight(), 0);
        assertTrue(t.getVertex(4).isLeaf());
        // The root has no edge, yet its distance to the parent reads as 0 rather than failing.
        assertNull(t.getRoot().getEdgeToParent());
        assertEquals(0, t.getRoot().getDistanceToParent(), 0);

        assertNull(trees[1].getName());
        assertEquals("root", trees[1].getRoot().getLabel());
        // Second tree: root 0, (x,y) 1, x 2, y 3, z 4.
        assertEquals("y", trees[1].getVertex(3).getLabel());
        assertEquals("z", trees[1].getVertex(4).getLabel());
    }

    @Test
    public void roundTripKeepsIndicesLabelsAndLengths() {
        // Preorder: r 0, in 1, A 2, B_b 3, q 4, 'it''s' 5, D 6, E 7. The doubled quote reads as
        // one apostrophe, and the bracketed comment is dropped before D.
        Tree t = Newick.getTreeFromString("((A:0.5,B_b:1.5)in:2,('it''s':1,[comment]D)q,E)r;");
        // A label with a space must be written in a form that reads back unchanged.
        t.getVertex(2).setLabel("Homo sapiens");
        String s = Newick.getStringFromTree(t);
        Tree u = Newick.getTreeFromString(s);
        assertEquals(t.vertices().size(), u.vertices().size());
        for (TreeNode v : t.vertices()) {
            TreeNode x = u.getVertex(v.getIndex());
            assertEquals(v.getLabel(), x.getLabel());
            assertEquals(v.getDistanceToParent(), x.getDistanceToParent(), 0);
            assertEquals(v.getChildren().size(), x.getChildren().size());
        }
        assertEquals("it's", u.getVertex(5).getLabel());
        // Writing is stable: a tree read back from written text writes the same text again.
        assertEquals(s, Newick.getStringFromTree(u));
        assertNull(Newick.getStringFromTree(null));
    }
}
