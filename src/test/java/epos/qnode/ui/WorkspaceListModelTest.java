/*
 * Tests WorkspaceListModel navigation on an in-memory workspace whose getProjects returns a local
 * list, so no database is needed. moveTo(i) descends into the i-th element, and moveTo(-1) goes up
 * one level or does nothing at the top.
 */
package epos.qnode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import epos.qnode.QNode;
import epos.qnode.SProjectQNode;
import epos.qnode.Workspace;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WorkspaceListModelTest {

	@Test
	public void movesDownUpAndRefreshes() {
		final List<SProjectQNode> projects = new ArrayList<SProjectQNode>();
		SProjectQNode project = new SProjectQNode("p");
		projects.add(project);
		projects.add(new SProjectQNode("q"));
		QNode folder = new QNode();
		folder.setName("f");
		project.addChild(folder);
		QNode leaf = new QNode();
		folder.addChild(leaf);
		// Only getProjects is overridden, and the model needs nothing else here.
		Workspace workspace = new Workspace() {
			@Override
			public List<SProjectQNode> getProjects() {
				return projects;
			}
		};

		WorkspaceListModel model = new WorkspaceListModel(workspace);
		// At the top there is no current node, and the elements are the projects.
		assertNull(model.getCurrentNode());
		assertEquals(2, model.getSize());
		model.moveTo(-1);
		assertEquals(2, model.getSize());

		// Entering p shows its single child f; entering element 0 again enters f, whose only child
		// is leaf.
		model.moveTo(0);
		assertSame(project, model.getCurrentNode());
		assertEquals(1, model.getSize());
		model.moveTo(0);
		assertSame(folder, model.getCurrentNode());
		assertSame(leaf, model.getElementAt(0));

		// The size is cached: the new child appears only after refresh.
		folder.addChild(new QNode());
		assertEquals(1, model.getSize());
		model.refresh();
		assertEquals(2, model.getSize());

		model.moveTo(-1);
		assertSame(project, model.getCurrentNode());
		// Going up from p returns to the top, where the elements are the projects again.
		model.moveTo(-1);
		assertNull(model.getCurrentNode());
		assertSame(project, model.getElementAt(0));
	}
}
