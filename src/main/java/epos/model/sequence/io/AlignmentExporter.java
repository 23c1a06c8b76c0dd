/*
 * Writes one or more AlignmentQNodes to files through an AlignmentWriter. The constructor builds
 * the writer list from the plugin registry and selects the first one; setSelectedParser changes
 * the choice and fires a property change. exportData reuses the single selected writer for every
 * alignment: it sets the file, names, sequences and type, then calls write before moving to the
 * next alignment.
 */
package epos.model.sequence.io;

import de.unijena.bioinf.commons.plugin.ClassExtensionFactory;

import epos.model.sequence.AlignmentQNode;
import epos.qnode.QNode;
import epos.qnode.io.QNodeExporter;
import epos.ui.util.Property;
import epos.ui.util.PropertyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdesktop.application.AbstractBean;

@PropertyProvider(provider = "getSelectedParser")
public class AlignmentExporter extends AbstractBean implements QNodeExporter<AlignmentQNode>{

    private List<AlignmentWriter> availableParser = new ArrayList<AlignmentWriter>();

    @Property(value = "Type", collectionList = "getAvailableParser")
    private AlignmentWriter selectedParser;

    /**
     * A one-element array built from a raw Class array; getInputType returns this same array on
     * every call.
     */
    private static final Class<? extends AlignmentQNode>[] INPUT_TYPES = new Class[]{AlignmentQNode.class};

    /**
     * Loads every registered AlignmentWriter and selects the first one. Any exception, including
     * an empty registry, is logged and leaves selectedParser null.
     */
    public AlignmentExporter(){
        try {
            // The registry key picks out every class registered as an AlignmentWriter; the list
            // keeps the order the registry returns, so that order decides the default writer.
            Object[] objs = ClassExtensionFactory.createAll("epos.model.sequence@AlignmentWriter");
            for (Object o : objs){
                availableParser.add((AlignmentWriter)o);
            }
            selectedParser = availableParser.get(0);
        } catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
    }


    public Class<? extends AlignmentQNode> getOutputType() {
        return AlignmentQNode.class;
    }

    /**
     * Accepts any object; the type check happens only through the casts in exportData.
     */
    public boolean isApplicable(Object o) {
        return true;
    }

    public List<AlignmentWriter> getAvailableParser() {
        return availableParser;
    }

    public AlignmentWriter getSelectedParser() {
        return selectedParser;
    }

    public void setSelectedParser(AlignmentWriter selectedParser) {
        Object oldValue = this.selectedParser;
        this.selectedParser = selectedParser;
        firePropertyChange("selectedParser", oldValue, this.selectedParser);
    }

    public File exportData(Object data, File selectedFile) throws Exception {
        // data must be a QNode array whose elements are all AlignmentQNodes; anything else fails
        // with a ClassCastException.
        QNode[] sources = (QNode[])data;
        File file = selectedFile;
        for (int i=0; i<sources.length; i++){
            if(sources.length > 1){
                // several alignments: append the index to the selected file name
                String name = selectedFile.getName();
                String numberedName;
                // The final dot is used, so "a.b.fa" at index 1 becomes "a.b_1.fa", and "out" with
                // no dot becomes "out_0". With a single source the file stays selectedFile.
                int dot = name.lastIndexOf(".");
                if(dot >= 0){
                    numberedName = name.substring(0, dot) + "_" + i + name.substring(dot);
                }else{
                    numberedName = name + "_" + i;
                }
               file = new File(selectedFile.getParentFile(), numberedName);
            }
            
            AlignmentQNode source = (AlignmentQNode) sources[i];
            // selectedParser is null when no writer could be loaded, and this call then fails.
            selectedParser.setFile(file);
            selectedParser.setSequences(source.getSequenceStrings());
            selectedParser.setNames(source.getSequenceNames());
            selectedParser.setType(source.getType());
            selectedParser.write();
        }

        // Returns the last file written; for an empty array nothing is written and selectedFile
        // comes back unchanged.
        return file;
    }

    public Class<? extends AlignmentQNode>[] getInputType() {
        return INPUT_TYPES;
    }
}
