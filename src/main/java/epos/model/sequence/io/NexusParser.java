/*
 * Reads an alignment from a NEXUS file via BioJava's parser. read walks every block, keeping the
 * last DATA block and the last CHARACTERS block seen. It takes rows from the DATA block when there
 * is one, otherwise from the CHARACTERS block. ntax, which getSequenceNumber returns, is set from
 * the chosen block's declared number of taxa and sizes the names and sequences arrays.
 */
package epos.model.sequence.io;

import de.unijena.bioinf.commons.plugin.annotations.ClassExtension;

import java.util.Iterator;
import java.util.List;

import org.biojavax.bio.phylo.io.nexus.CharactersBlock;
import org.biojavax.bio.phylo.io.nexus.DataBlock;
import org.biojavax.bio.phylo.io.nexus.NexusFileBuilder;
import org.biojavax.bio.phylo.io.nexus.NexusFileFormat;

@ClassExtension("epos.model.sequence@AlignmentReader")
public class NexusParser extends AbstractAlignmentReader{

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
	
	
	private int ntax;

	@Override
	public void read() throws Exception{
		NexusFileBuilder nfb = new NexusFileBuilder();

		NexusFileFormat.parseFile(nfb, file);

		Iterator blocks = nfb.getNexusFile().blockIterator();
		
		DataBlock datablock = null;
        CharactersBlock charblock = null;

        boolean data = false;
        boolean characters = false;

		// A later block of the same kind replaces an earlier one.
		while(blocks.hasNext()){
			Object obj = blocks.next(); 
			if(obj instanceof DataBlock){
				datablock = (DataBlock) obj;
				data = true;			
			}

            if (obj instanceof CharactersBlock){
                charblock = (CharactersBlock) obj;
                characters = true;
            }
		}

        // DATA is preferred over CHARACTERS; with neither block, names and sequences keep whatever
        // they held before.
        if (data){
            // Arrays are sized by the declared ntax, so the matrix must hold no more labels than
            // that.
            ntax = datablock.getDimensionsNTax();
            names = new String[getSequenceNumber()];
            sequences = new String[getSequenceNumber()];
            int count = 0;

            Iterator iter = (datablock.getMatrixLabels()).iterator();
            while(iter.hasNext()){
                String name = (String) iter.next();
                names[count] = name;
                // A row's data comes back as a list of pieces, which are joined into one sequence
                // string.
                List datas = datablock.getMatrixData(name);
                StringBuilder seqb = new StringBuilder();
                for(int i = 0; i<datas.size(); i++){
                    if(datas.get(i) != ""){
                        seqb.append(datas.get(i));
                    }
                }
                sequences[count] = seqb.toString();
                count++;
            }
        }else if(characters){
            // Same steps as the DATA branch, using the CHARACTERS block.
            ntax = charblock.getDimensionsNTax();
            names = new String[getSequenceNumber()];
            sequences = new String[getSequenceNumber()];
            int count = 0;

            Iterator iter = (charblock.getMatrixLabels()).iterator();
            while(iter.hasNext()){
                String name = (String) iter.next();
                names[count] = name;
                List datas = charblock.getMatrixData(name);
                StringBuilder seqb = new StringBuilder();
                for(int i = 0; i<datas.size(); i++){
                    if(datas.get(i) != ""){
                        seqb.append(datas.get(i));
                    }
                }
                sequences[count] = seqb.toString();
                count++;
            }
        }	
	}

    @Override
    public String toString() {
        return "Nexus File";
    }

    /**
     * Holds the ntax of the last read, or whatever setSequenceNumber stored since then.
     */
    public int getSequenceNumber() {
		return ntax;
	}
	
	/**
	 * The next read overwrites this value.
	 */
	public void setSequenceNumber(int s) {
		ntax = s;
	}
}
