/*
 * Persists a named group node whose tree children can be listed. A flag marks it as the list that
 * collects freshly imported trees.
 */
package epos.model.tree.qnodes;

import epos.qnode.QNode;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;

@Entity
public class STreeList extends QNode {

	/**
	 * When true, TreePostImport picks this list as the destination for imported trees.
	 */
	private boolean originalsList;
	
	public STreeList() {

	}
	
	public STreeList(String name) {
		this();
		this.setName(name);
	}
	
	/**
	 * Filters the children in iteration order and skips any child that is not an STreeQNode. If
	 * there are none, it returns an empty array.
	 */
	public STreeQNode[] getTrees() {
		List<STreeQNode> list = new ArrayList<STreeQNode>();
		for (QNode q : children) {
			if (q instanceof STreeQNode)
				list.add((STreeQNode)q);
		}
		STreeQNode[] trees = new STreeQNode[list.size()];
		list.toArray(trees);
		return trees;
	}

	public boolean isOriginalsList() {
		return originalsList;
	}

	public void setOriginalsList(boolean b) {
		originalsList = b;
	}
}
