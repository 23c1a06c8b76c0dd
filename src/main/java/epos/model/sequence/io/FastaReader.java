package epos.model.sequence.io;

import de.unijena.bioinf.commons.plugin.annotations.ClassExtension;

import epos.model.sequence.SequenceQNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;
import org.biojava.bio.BioException;
import org.biojavax.bio.seq.RichSequence;
import org.biojavax.bio.seq.RichSequenceIterator;

@ClassExtension("epos.model.sequence@AlignmentReader")
public class FastaReader extends AbstractAlignmentReader {

	/*		  
	this is a FASTA-file
	>sequence 1
	XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX
	>sequence 2
	XXXXXXXXXXXXXXXXXXXXXXXX
	*/		  
		

	@Override
	public void read() throws Exception {

        FileReader fr = new FileReader(file);

        RichSequenceIterator iter = null;

        // Without a chosen type ("Auto") the file is read as protein, whose alphabet also holds the
        // nucleotide letters; the importer then guesses the type from the letters.
        switch (type == null ? SequenceQNode.Type.PROTEIN : type){
            case DNA: iter = RichSequence.IOTools.readFastaDNA(new BufferedReader(fr), null);
                      break;
            case RNA: iter = RichSequence.IOTools.readFastaRNA(new BufferedReader(fr), null);
                      break;
            case PROTEIN: iter = RichSequence.IOTools.readFastaProtein(new BufferedReader(fr), null);
                          break;
        }

        List<String> seqList = new ArrayList<String>();
        List<String> nameList = new ArrayList<String>();

        // A record the iterator cannot parse is logged and ends the read with its error: the
        // iterator does not move past it, so skipping it would loop for ever. The file is closed
        // either way.
        try {
            while (iter.hasNext()){
                RichSequence rs;
                try {
                    rs = iter.nextRichSequence();
                    nameList.add(rs.getName());
                    seqList.add(rs.seqString());
                } catch (NoSuchElementException e) {
                    Logger.getLogger(this.getClass()).error(e);
                } catch (BioException e) {
                    Logger.getLogger(this.getClass()).error(e);
                    throw e;
                }
            }
        } finally {
            fr.close();
        }

        // The result is the parsed names and sequences, in file order.
        names = new String[nameList.size()];
        names = nameList.toArray(names);

        sequences = new String[seqList.size()];
        sequences = seqList.toArray(sequences);
	}

    @Override
    public String toString() {
        return "FASTA File";
    }
}
