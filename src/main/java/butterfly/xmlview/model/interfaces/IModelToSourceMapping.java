package butterfly.xmlview.model.interfaces;

/**
 * Interface for a mapping from model nodes to their raw source
 */
public interface IModelToSourceMapping {
	
	/**
	 * Return the ISourceNode at offset
	 * @param offset
	 * @return
	 */
	ISourceNode nodeAt(int offset);
	/**
	 * Return the ISourceNode after offset
	 * @param offset
	 * @return
	 */
	ISourceNode nodeAfter(int offset);
	/**
	 * Return the ISourceNode before offset
	 * @param offset
	 * @return
	 */
	ISourceNode nodeBefore(int offset);
	/**
	 * Return the text at start over a given length
	 * @param start
	 * @param length
	 * @return
	 */
	String getText(int start, int length);
	/**
	 * Shift nodes with offset larger than node to the left or right
	 * @param node locator point
	 * @param delta to shift
	 */
	void shiftNodes(ISourceNode node, int delta);
	/**
	 * Update node length with length delta
	 * @param node to update
	 * @param delta to extend node with
	 */
	void updateNodeLength(ISourceNode node, int delta);
	

}
