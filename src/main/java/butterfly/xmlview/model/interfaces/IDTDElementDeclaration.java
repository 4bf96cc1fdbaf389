package butterfly.xmlview.model.interfaces;

/**
 * Role interface for IDTDElementDeclaration
 */

public interface IDTDElementDeclaration extends IDTDNode {

	/**
	 * Name of the declared element; getModel also returns plain text.
	 */
	String getName();

	String getModel();

}
