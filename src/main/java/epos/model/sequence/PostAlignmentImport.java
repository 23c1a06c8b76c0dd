/*
 * Files a freshly imported alignment under its project node. persist looks among the project's
 * children for the first AlignmentListQNode flagged original; if there is none, it creates one
 * named "Alignments", persists it and attaches it to the project. The alignment is then added to
 * that list inside a workspace transaction.
 */
package epos.model.sequence;

import epos.qnode.QNode;
import epos.qnode.SProjectQNode;
import epos.qnode.Workspace;
import epos.qnode.WorkspaceManager;
import epos.qnode.io.PostImportHandler;

public class PostAlignmentImport implements PostImportHandler {
    public void persist(QNode parent, QNode data) throws Exception {
        if(parent == null || !(parent instanceof SProjectQNode)){
            throw new IllegalArgumentException("You have to provide a valid parent for PostAlignmentImport");
        }
        if(data != null && data instanceof AlignmentQNode){
            // look for the list node holding the originally imported alignments
            AlignmentListQNode org = null;
            // Only direct children are searched, and the first flagged list wins if there are
            // several.
            for (QNode child : parent.getChildren()){
                if(child instanceof AlignmentListQNode){
                    AlignmentListQNode a = (AlignmentListQNode) child;
                    if(a.isOriginal()){
                        org = a;
                        break;
                    }
                }
            }
            WorkspaceManager wsm = WorkspaceManager.getInstance(WorkspaceManager.class);
            Workspace w = wsm.getWorkspace();
            if(org == null){
                org = new AlignmentListQNode("Alignments");
                org.setOriginal(true);
                // endTransaction is called only when beginTransaction returned true here;
                // otherwise the open transaction is left to whoever began it.
                boolean started = w.beginTransaction();
                // The new list is persisted before it is linked to the parent and before the
                // alignment is added to it.
                w.persist(org);
                parent.addChild(org);
                org.addChild(data);
                if(started){
                    w.endTransaction();
                }
            }else{
                boolean started = w.beginTransaction();
                org.addChild(data);
                if(started){
                    w.endTransaction();
                }
            }

        }else{
            throw new IllegalArgumentException("AlignemntImporter can only handle instances of "+AlignmentQNode.class);
        }
    }
}
