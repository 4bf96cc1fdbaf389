/*
 * Carries one change to the document tree: the document, the parent whose children changed, the
 * child index, a type code, and either a single changed node or an array of them. Nothing is
 * computed; every accessor returns the field as last set by a constructor or setter.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IDocumentEvent;
import butterfly.xmlview.model.interfaces.INode;

public class DocumentEvent implements IDocumentEvent {

	/**
	 * Type codes for type_, passed to the constructors and returned by getType.
	 */
	public static int NODES_REMOVED = 2;
	public static int NODES_ADDED = 3;
	public static int NODES_CHANGED = 4;
	
	/**
	 * Position among the parent's children at which the change took place.
	 */
	private int changedIndex_;
	private IDocument document_;
	private INode parent_;
	private INode changedNode_;
	private int type_;

	/**
	 * Filled only by the array constructor, while the single-node constructor fills changedNode_
	 * instead. Whichever one the constructor did not set stays null, so readers must check both.
	 */
	private INode[] changedNodes_;

	/**
	 * Constructor for DocumentEvent.
	 */
	public DocumentEvent(
		IDocument document,
		INode parent,
		INode changedNode,
		int changedIndex, int type) {
		super();
		this.type_ = type;
		this.document_ = document;
		this.parent_ = parent;
		this.changedIndex_ = changedIndex;
		this.changedNode_ = changedNode;
	}

	public DocumentEvent(
		IDocument document,
		INode parent,
		INode[] changedNodes,
		int changedIndex, int type) {
		super();
		this.type_ = type;
		this.document_ = document;
		this.parent_ = parent;
		this.changedIndex_ = changedIndex;
		this.changedNodes_ = changedNodes;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentEvent#getChangedIndex()
	 */
	public int getChangedIndex() {
		return changedIndex_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentEvent#getChangedNode()
	 */
	public INode getChangedNode() {
		return changedNode_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentEvent#getDocument()
	 */
	public IDocument getDocument() {
		return document_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentEvent#getParent()
	 */
	public INode getParent() {
		return parent_;
	}
	
	/**
	 * Returns one of the three type codes only if the caller passed one; the value is not checked.
	 */
	public int getType(){
		return type_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentEvent#setChangedIndex(int)
	 */
	public void setChangedIndex(int changedIndex) {
		changedIndex_ = changedIndex;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentEvent#setChangedNode(butterfly.xmlview.model.interfaces.INode)
	 */
	public void setChangedNode(INode changedNode) {
		changedNode_ = changedNode;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentEvent#setDocument(butterfly.xmlview.model.interfaces.IDocument)
	 */
	public void setDocument(IDocument document) {
		document_ = document;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentEvent#setParent(butterfly.xmlview.model.interfaces.INode)
	 */
	public void setParent(INode parent) {
		parent_ = parent;
	}
	
	public void setType(int type){
		type_ = type;
	}

	/**
	 * Gets the changedNodes_.
	 * @return Returns an INode array
	 */
	public INode[] getChangedNodes() {
		return changedNodes_;
	}

	/**
	 * Sets the changedNodes_.
	 * @param changedNodes The changedNodes_ to set
	 */
	public void setChangedNodes(INode[] changedNodes) {
		changedNodes_ = changedNodes;
	}

}
