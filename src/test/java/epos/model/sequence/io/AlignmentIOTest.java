/*
 * Checks alignment import and export end to end inside the booted plug-in runtime. Text is written
 * to files in a temporary folder and imported through the importer registered at the QNodeImporter
 * extension point, with a chosen reader and type. The post import handler for the node's class
 * then files the result under a parent node. The tests that count a project's children each make
 * their own project, so nodes from other tests never show up in those counts. Export is checked by
 * writing through the exporter and importing the written file again.
 */
package epos.model.sequence.io;

import static org.junit.Assert.*;

import de.unijena.bioinf.commons.plugin.ClassExtensionFactory;

import epos.PluginRunner;
import epos.model.sequence.AlignmentListQNode;
import epos.model.sequence.AlignmentQNode;
import epos.model.sequence.SequenceQNode.Type;
import epos.qnode.QNode;
import epos.qnode.SProjectQNode;
import epos.qnode.WorkspaceManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PluginRunner.class)
public class AlignmentIOTest {

    private final WorkspaceManager manager = WorkspaceManager.getInstance(WorkspaceManager.class);
    /**
     * JUnit builds a new instance for each test method, so each test gets its own folder and
     * reused names such as d.fasta never clash.
     */
    private final File dir = Files.createTempDirectory("alignments").toFile();

    /**
     * Required because the dir initializer calls Files.createTempDirectory, which throws a checked
     * IOException, so every constructor must declare it.
     */
    public AlignmentIOTest() throws Exception {
    }

    /**
     * Overwrites any existing file of that name and uses the platform default charset, which is
     * enough for the plain ASCII texts passed here.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(dir, name);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /** Imports as the main frame does: the registered importer, a reader, a type, the post import handler. */
    private AlignmentQNode importFile(QNode parent, File file, String reader, String type) throws Exception {
        // Keeps the last AlignmentImporter among the created extensions; if none is registered,
        // importer stays null and the next loop throws a NullPointerException.
        AlignmentImporter importer = null;
        for (Object o : ClassExtensionFactory.createAll("epos.qnode@QNodeImporter"))
            if (o instanceof AlignmentImporter)
                importer = (AlignmentImporter) o;
        // Readers are matched by their toString display name; if no name matches, the importer
        // keeps whatever parser it had selected.
        for (AlignmentReader r : importer.getAvailableParser())
            if (r.toString().equals(reader))
                importer.setSelectedParser(r);
        importer.setType(type);
        // Only the first imported node is kept, even if the file produced more than one.
        AlignmentQNode node = importer.importData(file)[0];
        // The handler is chosen by the node's runtime class, and persist is what files the node
        // under the parent and stores it.
        manager.getPostImportHandler(node.getClass()).persist(parent, node);
        return node;
    }

    private SProjectQNode project(String name) {
        return new SProjectQNode(name).merge();
    }

    @Test
    public void readersImportIntoOneAlignmentList() throws Exception {
        SProjectQNode project = project("import");
        // The text after the first name is a description and is dropped, so the names read back
        // are "s1" and "s2"; "Auto" sees U and guesses RNA.
        AlignmentQNode fasta = importFile(project, file("a.fasta", ">s1 first\nACGU-ACGU\n>s2\nACGUUACG-\n"), "FASTA File", "Auto");
        AlignmentQNode msf = importFile(project, file("a.msf", "PileUp\n\n Name: h1 Len: 8\n Name: h2 Len: 8\n//\n\nh1 MKV.. LLA\nh2 MKVTA L.A\n"), "MSF File", "Protein");
        AlignmentQNode nexus = importFile(project, file("a.nex", "#NEXUS\nbegin DATA;\ndimensions ntax=2 nchar=6;\nformat datatype=DNA gap=-;\nmatrix\nx1 ACGTAC\nx2 ACG-AC\n;\nend;\n"), "Nexus File", "Auto");

        assertArrayEquals(new String[] { "s1", "s2" }, fasta.getSequenceNames());
        assertArrayEquals(new String[] { "ACGU-ACGU", "ACGUUACG-" }, fasta.getSequenceStrings());
        assertEquals(Type.RNA, fasta.getType());
        assertArrayEquals(new String[] { "MKV--LLA", "MKVTAL-A" }, msf.getSequenceStrings());
        assertEquals(Type.PROTEIN, msf.getType());
        assertArrayEquals(new String[] { "x1", "x2" }, nexus.getSequenceNames());
        assertEquals(Type.DNA, nexus.getType());
        // All three imports land in one shared "Alignments" list child, kept in import order.
        assertEquals(1, project.childCount());
        AlignmentListQNode list = (AlignmentListQNode) project.getChildAt(0);
        assertEquals("Alignments", list.getName());
        assertEquals(Arrays.asList(fasta, msf, nexus), Arrays.asList(list.getMatrices()));
    }

    @Test
    public void autoGuessesTheTypeOfEachFile() throws Exception {
        // Built directly rather than through the extension factory and never given a type, yet
        // each file's type is still guessed from its letters.
        AlignmentImporter importer = new AlignmentImporter();
        assertEquals(Type.RNA, importer.importData(file("r.fasta", ">r\nACGU\n"))[0].getType());
        assertEquals(Type.DNA, importer.importData(file("d.fasta", ">d\nACGT\n"))[0].getType());
    }

    @Test
    public void exportedFilesImportAgain() throws Exception {
        SProjectQNode project = project("export");
        AlignmentQNode one = importFile(project, file("b.fasta", ">p1\nMKVL-W\n>p2\nMKIL-W\n"), "FASTA File", "Auto");
        // The type is forced to DNA here instead of being guessed.
        AlignmentQNode two = importFile(project, file("c.fasta", ">d1\nACGT\n>d2\nAC-T\n"), "FASTA File", "DNA");
        AlignmentExporter exporter = new AlignmentExporter();
        // Each name serves twice: once to pick the writer (matched case-insensitively) and once to
        // pick the reader for the re-import.
        String[] readers = { "FASTA File", "Nexus File" };
        for (int i = 0; i < 2; i++) {
            for (AlignmentWriter writer : exporter.getAvailableParser())
                if (writer.toString().equalsIgnoreCase(readers[i]))
                    exporter.setSelectedParser(writer);
            // The re-import uses the File returned by exportData, not the File passed in, so the
            // written path may differ from the one requested.
            File written = exporter.exportData(new QNode[] { one }, new File(dir, "one" + i));
            AlignmentQNode again = importFile(project, written, readers[i], "Auto");
            assertArrayEquals(one.getSequenceNames(), again.getSequenceNames());
            assertArrayEquals(one.getSequenceStrings(), again.getSequenceStrings());
        }
        // The exporter still has the Nexus writer selected from the last loop pass; with two nodes
        // it writes one file each, putting the index before the extension, so "both.nex" becomes
        // both_0.nex and both_1.nex.
        exporter.exportData(new QNode[] { one, two }, new File(dir, "both.nex"));
        assertTrue(new File(dir, "both_0.nex").isFile());
        assertTrue(new File(dir, "both_1.nex").isFile());
    }

    @Test
    public void wrongInputIsRefused() throws Exception {
        try {
            // A plain QNode parent is refused with IllegalArgumentException, even though it is
            // merged.
            importFile(new QNode().merge(), file("d.fasta", ">a\nAC\n"), "FASTA File", "DNA");
            fail("a parent that is not a project");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The handler looked up for AlignmentQNode refuses a node that is not an alignment.
            manager.getPostImportHandler(AlignmentQNode.class).persist(project("other"), new QNode());
            fail("data that is not an alignment");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Without Name: lines the MSF reader fails with this exact message; catching
            // RuntimeException lets the message check run whatever subclass is thrown.
            importFile(project("msf"), file("e.msf", "PileUp\n//\nh1 ACGT\n"), "MSF File", "DNA");
            fail("an MSF file without Name: lines");
        } catch (RuntimeException expected) {
            assertEquals("Could not read the MSF-inputfile...", expected.getMessage());
        }
    }
}
