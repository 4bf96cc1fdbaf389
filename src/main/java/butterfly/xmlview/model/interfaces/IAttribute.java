package butterfly.xmlview.model.interfaces;

/**
 * An attribute in the model
 */

public interface IAttribute {
	// attributes are not nodes, but they sometimes function as nodes so this is the role delegation
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IAttribute";
	

	/**
	 * Return the prefix of the attribute
	 * @return String
	 */

	String getPrefix();
	/**
	 * Get the local name
	 * @return String
	 */

	String getLocalName();
	/**
	 * Return the attribute data
	 * @return String
	 */
	String getData();
	/**
	 * Return a cloned attribute
	 * @return IAttribute
	 */
	IAttribute createCopy();

	/**
	 * Return the name of the attribute
	 * @return String
	 */

	String getName();

	/**
	 * Return the parent element
	 * @return IElement
	 */

	IElement getParent();
	/**
	 * - Update the data of the attribute
	 * @param data String
	 */
	void setData(String data);
	/**
	 * - Update the name of the attribute
	 * @param name String
	 */
	void setName(String name);

	/**
	 * - Update the parent element of this attribute
	 * @param parent IElement
	 */

	void setParent(IElement parent);

}
