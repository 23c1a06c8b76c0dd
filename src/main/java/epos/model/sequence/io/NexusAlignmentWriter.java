/*
 * Writes the current names and sequences as a NEXUS file holding one CHARACTERS block. The block
 * gets each row, the symbols found in the sequences, the data type, the dimensions and '-' as gap,
 * and is then written to file.
 */
package epos.model.sequence.io;

import de.unijena.bioinf.commons.plugin.annotations.ClassExtension;

import org.biojavax.bio.phylo.io.nexus.CharactersBlock;
import org.biojavax.bio.phylo.io.nexus.NexusFile;
import org.biojavax.bio.phylo.io.nexus.NexusFileFormat;

@ClassExtension("epos.model.sequence@AlignmentWriter")
public class NexusAlignmentWriter extends AbstractAlignmentWriter{
    @Override
    public void write() throws Exception {

            /*Format:

            #NEXUS
            begin DATA;
            dimensions ntax=5 nchar=46;
            format gap=-;
            matrix
            length AAGCTTCACCGGCGCAGTCATTCTCATAATCGCCCACGGGCACGGTCAAATCACC
            octacosyl AAGCTCCACCGGCGCAGTAATTCTCATAATCAACCACGGGCGCGGTATAGTTACC
            acropetal CGCTTGCACCGACGCACTCATGCGCATGATTTCCCACGGGCGCGGGATAGCCACCC
            dictaphone CGCTTACACCGACACAATTACCCTTATAGTCTCCCACGGTCGTGGTATT--------
            church CGCTTCCACCGCCGCGATTACTCTAATAGTATCGCACGGGCGCGGCATAATTACT
            ;
            end;

                           */

        CharactersBlock block = new CharactersBlock();
        for (int i=0; i<names.length; i++){
            block.addMatrixEntry(names[i]);
            block.appendMatrixData(names[i], sequences[i]);
            // Each character other than '-', '~' and '.' is passed to addSymbol, once per
            // occurrence.
            for (int k=0; k<sequences[i].length();k++){
                String sym = Character.toString(sequences[i].charAt(k));
                if(!"-~.".contains(sym)){
                    block.addSymbol(sym);
                }
            }

        }
        // type must be set here, since its toString names the data type.
        block.setDataType(type.toString());
        block.setDimensionsNTax(names.length);
        // nchar is taken from the first sequence, so at least one sequence is needed, and the rows
        // are expected to share its length.
        block.setDimensionsNChar(sequences[0].length());
        block.setGap("-");

        NexusFile nf = new NexusFile();
        nf.addObject(block);

        NexusFileFormat.writeFile(this.file, nf);
    }

    @Override
    public String toString() {
        return "Nexus File";
    }
}
