/*
 * Describes one change to a document's node tree: the parent, the changed index, the affected
 * nodes, and a type code from the constants below.
 */
package butterfly.xmlview.model.interfaces;

public interface IDocumentEvent {
	
	
	IDocument getDocument();
	
	INode getParent();
	
	int getType();
	
	int getChangedIndex();
	
	INode[] getChangedNodes();
	
	INode getChangedNode();
	
	final static int NODES_REMOVED = 2;
	final static int NODES_ADDED = 3;
	final static int NODES_CHANGED = 4;
	final static int MODEL_UPDATED = 5;
	final static int NODES_MOVED = 6;

}
