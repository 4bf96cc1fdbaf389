package butterfly.xmlview.model.interfaces;

/**
 * Interface for editable parts of nodes fo the UI. The user can edit properties using this 
 * interface. Every edit would update a single property of a target object
 */


public interface IEditInfo {
	/**
	 * Get the description for this node
	 * @return
	 */
	String getDescription();
	/**
	 * Get the short identifier of the edit property
	 * @return
	 */
	String getLabelDescription();
	/**
	 * Get the name of the property
	 * @return
	 */
	String getPropertyName();
	/**
	 * Get the target object
	 * @return
	 */
	Object getTarget();
	/**
	 * Get the value of the property
	 * @return
	 */
	String getValue();
	/**
	 * Set the value of the property
	 * @param value
	 * @return true if value is valid according to model restrictions
	 */
	boolean handleEdit(String value);
	/**
	 * Return whether editing is at all allowed
	 * @return
	 */
	boolean isEditable();
}
