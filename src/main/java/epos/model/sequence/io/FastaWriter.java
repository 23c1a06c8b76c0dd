/*
 * Writes the current names and sequences in FASTA form, one header line and one unwrapped sequence
 * line per entry.
 */
package epos.model.sequence.io;

import de.unijena.bioinf.commons.plugin.annotations.ClassExtension;

import java.io.BufferedWriter;
import java.io.FileWriter;

@ClassExtension("epos.model.sequence@AlignmentWriter")
public class FastaWriter extends AbstractAlignmentWriter {

    @Override
    public void write() throws Exception {
        BufferedWriter writer;
        writer = new BufferedWriter(new FileWriter(file));
        // Entries are paired by index, so sequences needs at least as many elements as names.
        for (int i=0; i<names.length; i++){
            writer.write(">"+names[i]+"\n");
            writer.write(sequences[i]+"\n");
        }
        writer.close();
    }

    @Override
    public String toString() {
        return "Fasta File";
    }
}
