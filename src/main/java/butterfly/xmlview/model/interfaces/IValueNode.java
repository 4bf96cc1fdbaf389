package butterfly.xmlview.model.interfaces;

/**
 * An Value node in the model
 */

public interface IValueNode extends INode {
	/**
	 * Data is typed Object here, whereas IAttribute.getData returns a String.
	 */
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IValueNode";
	/**
	 * Return the data of the receiver
	 * 
	 * @return Object
	 */
	Object getData();
	/**
	 * Set the data of the receiver
	 * 
	 * @param data
	 *          Object
	 */
	void setData(Object data);
	/**
	 * Dump data print
	 * 
	 * @return String
	 */
	String toString();

}
