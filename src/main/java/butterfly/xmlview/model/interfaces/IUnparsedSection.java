package butterfly.xmlview.model.interfaces;

/**
 * Nodes that would like to primarily use their document's source during edits implement this interface.
 * During simple edits, incomplete structure in the document may be created but the model is not 
 * always updated and cannot be notified in detail since user content is being constructed. Still, certain
 * user operations like invoking an edit command for a construct in progress should recreate the model.
 */

public interface IUnparsedSection {
	
	/**
	 * Re-reads the receiver from its document source when an edit command needs the model rather
	 * than partially typed text.
	 */
	void updateContents();
	/**
	 * Return whether position offset falls inside the receiver's
	 * space which may or may not include the receiver's boundaries.
	 * @param inclusive
	 * @return true, if offset inside the space
	 */
	boolean inside(boolean inclusive, int offset);

}
