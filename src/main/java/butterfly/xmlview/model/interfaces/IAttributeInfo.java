package butterfly.xmlview.model.interfaces;

/**
 * Interface for attributes potential attributes
 * 
 */

public interface IAttributeInfo {

	/**
	 * Return the name of the attribute
	 * @return
	 */
	String getName();
	/**
	 * Return the value of the attribute
	 * @return
	 */
	String getValue();
	/**
	 * Return the default value of the attribute
	 * @return
	 */
	String getDefaultValue();
	/**
	 * Return the type of the attribute
	 * @return
	 */
	String getType();
	/**
	 * Return whether this attribute is fixed to one value
	 * @return
	 */
	boolean isFixed();
}
