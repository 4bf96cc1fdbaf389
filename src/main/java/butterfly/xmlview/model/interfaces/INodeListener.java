/*
 * Callback for node-level notifications: a child added, a child removed, or a node updated.
 */
package butterfly.xmlview.model.interfaces;

public interface INodeListener {
	
	void childAdded(INode node);
	void childRemoved(INode node);
	void nodeUpdated(INode node);

}
