package butterfly.xmlview.model.interfaces;

/**
 * The node super interface
 */

public interface INode {
  /*
   * role identification
   */
  
  public final static String ROLE = "butterfly.xmlview.model.interfaces.INode";
  
  
  
  /**
   * Fixed name string set aside for the document root.
   */
  public final static String DOCUMENT_ROOT_NAME = "DocumentRoot";

	/**
	 * Note, the ordering between siblings match the ordering of the text.
	 * <P>
	 * Compare this node to <B>object</B> and return zero for equality, positive for this node
	 * bigger, and negative for this node smaller
	 */
	int compareTo(INode object);
	/**
	 * Return the parent node
	 * @return INode
	 */
	INode getParent();
	void setParent(INode parent);
	/**
	 * - Return a string representation of the node
	 * @return String
	 */
	String toString();
	/**
	 * Create a copy (as a model clean entity) of the receiver. If deep is set, copy all descending
	 * nodes
	 * @param deep boolean
	 * @return INode
	 */
	INode createCopy(boolean deep);
	/**
	 * Return all markers with ID <b>ID</b>.
	 * @param ID int
	 * @return IMarker[]
	 */
	IMarker[] getMarkersWithID(int ID);
	
	
	/*
	 * IDocumentItem interface
	 */
	IDocument getDocument();
	/**
	 * No argument here; IDocument.getPath takes the node to start from.
	 */
	String getPath();
	void setDocument(IDocument document);
	
	/*
	 * IMultiNodes need to have children as well
	 */
	
	void addChild(int index, INode newChild);
	/**
	 * Child positions follow text order, matching the sibling order compareTo relies on.
	 */
	void addChild(INode newChild);
	INode childAt(int index);
	
	void addChildren(int index, INode[] newChildren);
	int childCount();
	int indexOfChild(INode child);
	void removeChild(INode child);
	/**
	 * Returns the removed nodes, unlike removeChild and removeChildAt, which return nothing.
	 */
	INode[] removeChildren(int index, int count);
	void removeChildAt(int index);
	
	/*
	 * source node content
	 */
	
	int getLength();
	/**
	 * Start and length are character positions; shift takes a signed delta, so negative values
	 * move left.
	 */
	int getStart();
	void setLength(int newLength);
	void setStart(int newStart);
	void shift(int shiftDelta);
	
		
	// markers
	boolean hasWarningMarkers();
	boolean hasErrorMarkers();
	
	/**
	 * Return all markers of type <b>type</b>.
	 * 
	 * @param type
	 *          int
	 * @return IMarker[]
	 */
	IMarker[] getMarkersOfType(int type);

	/**
	 * - Add <b>marker</b> to the receiver.
	 * 
	 * @param marker
	 *          IMarker
	 */
	void addMarker(IMarker marker);

	/**
	 * - Remove <b>marker</b> from the receiver.
	 * 
	 * @param marker
	 *          IMarker
	 */
	void removeMarker(IMarker marker);

	/**
	 * - Return all markers managed by the receiver.
	 * 
	 * @return IMarker[]
	 */
	IMarker[] getMarkers();


}
