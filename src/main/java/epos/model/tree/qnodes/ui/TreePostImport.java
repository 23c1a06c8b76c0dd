/*
 * Attaches a newly imported tree node to a project. It reuses the project's list of imported
 * trees, or creates and persists one named "Trees" when none exists. Each change runs in a
 * workspace transaction that is closed only if this handler opened it.
 */
package epos.model.tree.qnodes.ui;

import epos.model.tree.qnodes.STreeList;
import epos.model.tree.qnodes.STreeQNode;
import epos.qnode.QNode;
import epos.qnode.SProjectQNode;
import epos.qnode.Workspace;
import epos.qnode.WorkspaceManager;
import epos.qnode.io.PostImportHandler;

public class TreePostImport implements PostImportHandler {

	@Override
	public void persist(QNode parent, QNode qnode) throws Exception {
		// Rejects a parent that is not a project node, and any node that is not an STreeQNode,
		// before anything is changed.
		if (parent == null || !(parent instanceof SProjectQNode))
			throw new IllegalArgumentException(
					"You have to provide a valid parent for TreePostImport");
		if (qnode == null || !(qnode instanceof STreeQNode))
			throw new IllegalArgumentException(
					"TreeImporter can only handle instances of "
							+ STreeQNode.class);

		STreeList treeList = null;
		// Takes the first child list flagged as the originals list. Other STreeList children are
		// skipped.
		for (QNode q : parent.getChildren()) {
			if (!(q instanceof STreeList))
				continue;
			STreeList tl = (STreeList) q;
			if (tl.isOriginalsList()) {
				treeList = tl;
				break;
			}
		}

		Workspace ws = WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace();
		// The new list is persisted before it is linked under the parent, both inside one
		// transaction.
		if (treeList == null) {
			treeList = new STreeList("Trees");
			treeList.setOriginalsList(true);
			boolean started = ws.beginTransaction();
			ws.persist(treeList);
			parent.addChild(treeList);
			if (started)
				ws.endTransaction();
		}

		// A second transaction covers the attachment, so it also happens when the list already
		// existed.
		boolean started = ws.beginTransaction();
		treeList.addChild(qnode);
		if (started)
			ws.endTransaction();

	}

}
