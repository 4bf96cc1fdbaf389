/*
 * Declares an editable document that holds both a text source and a tree of INode objects reached
 * through getRoot. Text edits come in through setSource, insertString and removeString, and are
 * paired with IDocumentSourceListener registration. Tree edits go through addChild and removeChild
 * plus the childAdded, childRemoved, childrenAdded and childrenRemoved notifications, paired with
 * IDocumentListener registration. Marker changes on nodes arrive through markerAdded and
 * markerRemoved, paired with IMarkerListener registration. The lock, dirty, exists, name, source
 * file name and keyed property accessors hold per-document state.
 */
package butterfly.xmlview.model.interfaces;

/**
 * The document interface
 */

public interface IDocument {
	// override in document types that have structured children
	// to recognize that role
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IDocument";
	
	/**
	 * MIME-style content type strings that a document can report from getContentType.
	 */
	public final static String TEXT_PLAIN_TYPE = "text/plain";
	public final static String TEXT_RTF_TYPE = "text/rtf";
	public final static String TEXT_HTML_TYPE = "text/html";
	public final static String TEXT_XML_TYPE = "text/xml";
	public final static String TEXT_XSD_TYPE = "text/xml-schema";

	int length();

	boolean isValid();
	
	String getContentType();
	
	void lock();
	void unlock();
	
	boolean locked();

	void setSource(String newContents);

	/**
	 * - Notification from the parser for a text insert
	 * @param offset
	 *            int
	 * @param toInsert
	 *            String
	 */
	void insertString(int offset, String toInsert);
	
	void removeString(int start, int length);

	void addDocumentSourceListener(IDocumentSourceListener listener);

	void removeDocumentSourceListener(IDocumentSourceListener listener);


	boolean exists();

	void setExists(boolean newExists);

	String getName();
	String getProperty(String key);
	String getSourceFileName();

	boolean isDirty();
	
	void setDirty(boolean newDirty);

	void setName(String newName);

	void setProperty(String key, String value);

	void setSourceFileName(String newFileName);

	String toString();
	
	// IDocumentListener management
	
	void addDocumentListener(IDocumentListener listener);


	String getPath(INode fromNode);

	INode getRoot();

	void nodeChanged(INode changedNode);

	void updateNode(INode node, boolean recurse);

	void removeDocumentListener(IDocumentListener listener);

	void childAdded(INode parent, INode child, int index);

	void childRemoved(INode parent, INode child, int index);

	void childrenRemoved(INode parent, INode[] children, int index);

	void childrenAdded(INode parent, INode[] children, int index);
	
	void addChild(INode parent, INode node, int index);

	void addChild(INode parent, INode node, int index, boolean update);

	void removeChild(INode parent, INode node);

	void removeChild(INode parent, INode node, boolean update);
	
	void markerAdded(INode node, IMarker marker);
	
	void markerRemoved(INode node, IMarker marker);
	
	public void addMarkerListener(IMarkerListener l);
	
	public void removeMarkerListener(IMarkerListener l);



	
}
