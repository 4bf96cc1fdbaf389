package butterfly.xmlview.model.interfaces;

/**
 * A node that has attributes for the character source
 */

public interface ISourceNode extends INode {
	/**
	 * Get the length
	 */
	int getLength();
	/**
	 * Get the start source node position
	 */
	int getStart();
	/**
	 * Set the length of this node
	 */
	void setLength(int newLength);
	/**
	 * Set the start source node position
	 */
	void setStart(int newStart);
}
