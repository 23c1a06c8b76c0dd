/*
 * Reads one alignment file through the chosen AlignmentReader and builds a single AlignmentQNode
 * of SequenceQNodes from the names and sequences it returns. The constructor fills the reader list
 * from the plugin registry. setSelectedParser and setType are bean setters that fire property
 * changes, and setType also maps the chosen label to seqType. importData passes seqType to the
 * reader and gives it to every sequence, guessing a type from the letters when the label is
 * "Auto".
 */
package epos.model.sequence.io;

import de.unijena.bioinf.commons.plugin.ClassExtensionFactory;

import epos.model.sequence.AlignmentQNode;
import epos.model.sequence.SequenceQNode;
import epos.model.sequence.SequenceQNode.Type;
import epos.qnode.io.QNodeImporter;
import epos.ui.util.Property;
import epos.ui.util.PropertyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdesktop.application.AbstractBean;

@PropertyProvider(provider = "getSelectedParser")
public class AlignmentImporter extends AbstractBean implements QNodeImporter<AlignmentQNode> {

    /**
     * Only File input is declared; importData returns null for any other non-null object.
     */
    private static final Class<?>[] INPUT_TYPES = new Class[]{File.class};

    private List<AlignmentReader> availableParser = new ArrayList<AlignmentReader>();

    @Property(value = "Type", collectionList = "getAvailableParser")
    private AlignmentReader selectedParser;

    /**
     * The label shown for the choice; setType translates it into seqType.
     */
    @Property(value = "Sequcence Type", collection = {"Auto", "DNA", "RNA", "Protein"})
    private String type = "Auto";

    /**
     * null means "Auto". Only setType changes it; importData guesses a type for each file.
     */
    private Type seqType = null;

    /**
     * Loads every registered AlignmentReader and selects the first one. A failure is logged and
     * leaves selectedParser null.
     */
    public AlignmentImporter() {
        try {
            Object[] objs = ClassExtensionFactory.createAll("epos.model.sequence@AlignmentReader");
            for (Object o : objs) {
                availableParser.add((AlignmentReader) o);
            }
            selectedParser = availableParser.get(0);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }

    public Class<?>[] getInputType() {
        return INPUT_TYPES;
    }

    public Class<? extends AlignmentQNode> getOutputType() {
        return AlignmentQNode.class;
    }


    @Override
    public AlignmentQNode[] importData(Object data) throws Exception {
        if(data == null){
            throw  new RuntimeException("Unable to read input data!");
        }
        if(data instanceof File){
            File file = (File) data;
            // The reader keeps file and type as state, so both must be set before read;
            // selectedParser is null if no reader could be loaded.
            selectedParser.setFile(file);
            selectedParser.setType(seqType);
            selectedParser.read();
            String[] names = selectedParser.getNames();
            String[] seqs = selectedParser.getSequences();

            AlignmentQNode node = new AlignmentQNode();
            node.setName(file.getName());
            node.setSequences(new ArrayList<SequenceQNode>());
            // the guess below holds for this file only; the chosen type stays as it is
            Type seqType = this.seqType;

            // no type chosen: guess it from the letters of the sequences
            if(seqType == null){
                // With an empty sequence array no iteration runs and seqType stays null for the
                // sequences.
                for (String seq : seqs) {
                    Boolean rna = false;
                    Boolean protein = false;
                    for(int i = 0; i<seq.length(); i++){
                        String letter = Character.toString(seq.charAt(i));
                        // Only U passes the RNA test. The protein test needs a protein letter
                        // outside A, C, G, T and U, such as L or E. Lowercase letters, gaps and
                        // letters like B or X pass neither test.
                        if("ACGU".contains(letter)  && !"ACGT".contains(letter)){
                            rna = true;
                        }
                        if("GAVLIPFYWKRHDENQSTMC".contains(letter) && !"ACGU".contains(letter)  && !"ACGT".contains(letter)){
                            protein = true;
                        }

                    }
                    // A protein sequence ends the search. Otherwise each sequence overwrites the
                    // guess, so the last one decides: ["ACGU", "ACGT"] gives DNA, while ["ACGT",
                    // "MKL"] gives PROTEIN.
                    if(protein){
                        seqType = Type.PROTEIN;
                        break;
                    }else if(rna){
                        seqType = Type.RNA;
                    }else{
                        seqType = Type.DNA;
                    }
                }
            }
            // Names and sequences are paired by index, so the reader must return at least as many
            // sequences as names.
            for (int i = 0; i < names.length; i++) {
                SequenceQNode s = new SequenceQNode();
                s.setName(names[i]);
                s.setSequence(seqs[i]);
                s.setType(seqType);
                node.getSequences().add(s);
            }

            AlignmentQNode[] arr = new AlignmentQNode[1];
            arr[0] = node;
            return arr;
        }

        return null;
    }

    public boolean isApplicable(Object o) {
        return true;
    }

    public List<AlignmentReader> getAvailableParser() {
        return availableParser;
    }

    public AlignmentReader getSelectedParser() {
        return selectedParser;
    }

    public void setSelectedParser(AlignmentReader selectedParser) {
        Object oldValue = this.selectedParser;
        this.selectedParser = selectedParser;
        firePropertyChange("selectedParser", oldValue, this.selectedParser);
    }

    public String getType() {
        return type;
    }

    /**
     * type must not be null. "Auto" or any unknown label sets seqType to null, which makes
     * importData guess the type.
     */
    public void setType(String type) {
        Object oldValue = this.type;
        this.type = type;
        firePropertyChange("type", oldValue, this.type);
        if(type.equals("DNA")){
            seqType = Type.DNA;
        }else if(type.equals("RNA")){
            seqType = Type.RNA;
        }else if(type.equals("Protein")){
            seqType = Type.PROTEIN;
        }else{
            seqType = null;
        }
        System.out.println("SeqType "+seqType);
    }
}
