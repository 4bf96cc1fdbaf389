package butterfly.xmlview.model.interfaces;

/**
 * Interface for objects with editable properties in an editor text field
 */

public interface IEditable {
	

	/**
	 * Get the description for this entry
	 * @return
	 */
	String getDescription();

	/**
	 * Get children
	 * @return
	 */

	IEditInfo[] getEditableProperties();

	/**
	 * Get the object's title. Often used for the UI node.
	 * @return
	 */
	String getTitle();
}
