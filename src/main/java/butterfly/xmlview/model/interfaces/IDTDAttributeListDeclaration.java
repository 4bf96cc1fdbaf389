package butterfly.xmlview.model.interfaces;

/**
 * Role interface for IDTDAttributeListDeclaration
 */

public interface IDTDAttributeListDeclaration extends IDTDNode {

	/**
	 * Get the attribute name
	 * @return String
	 */

	String getName();
	/**
	 * Get the attribute type
	 * @return String
	 */
	String getType();
	/**
	 * Get the default value 
	 * @return String
	 */
	String getDefaultValue();
	/**
	 * Get the name of the associated element
	 * @return String
	 */
	String getElement();
	/**
	 * The value describing the default value of the attribute
	 * @return
	 */
	String getValue();

}
