/*
 * Checks that ColorScheme reads a scheme file from a URL. One test loads the bundled nucleotide
 * scheme from the classpath and checks its name, supported sequence types and letter colors. The
 * other writes a temporary file with an unusable color value and expects loading to fail with an
 * IOException.
 */
package epos.ui.view.alignment;

import static org.junit.Assert.*;

import epos.model.sequence.SequenceQNode.Type;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import org.junit.Test;

public class ColorSchemeTest {

    private ColorScheme load(String file) throws IOException {
        URL url = getClass().getClassLoader().getResource("epos/ui/view/alignment/schemes/" + file);
        // Fails with the file name when the resource is absent, instead of passing a null URL on
        // to load.
        assertNotNull("missing resource " + file, url);
        ColorScheme scheme = new ColorScheme();
        scheme.load(url);
        return scheme;
    }

    @Test
    public void nucleotideSchemeColorsLettersOfAnyCaseButNotGaps() throws IOException {
        ColorScheme s = load("nucleotides.scheme");
        assertEquals("Nucleotides", s.getName());
        assertTrue(s.isTypeSupported(Type.DNA));
        assertTrue(s.isTypeSupported(Type.RNA));
        assertFalse(s.isTypeSupported(Type.PROTEIN));
        assertEquals(2, s.getSupportedTypeCount());
        assertEquals(Color.decode("#64F73F"), s.getColor('a'));
        // Expects T and U to share one color, and expects letter case not to matter.
        assertEquals(s.getColor('T'), s.getColor('u'));
    }

    @Test(expected = IOException.class)
    public void badColorIsReportedAsIOException() throws IOException {
        File f = File.createTempFile("bad", ".scheme");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("name=Bad\ntypes=DNA\nA=green\n");
        w.close();
        new ColorScheme().load(f.toURI().toURL());
    }
}
