package butterfly.xmlview.model.validation.interfaces;

import butterfly.xmlview.model.interfaces.INode;

/**
 * 
 * <pre>
 * Validation error, 
 * </pre>
 *
 */
public interface INodeValidationError {
	/**
	 * 
	 * <pre>
	 * Gets the invalid node this error represents. 
	 * </pre>
	 */
	INode getInvalidNode();
	
	/**
	 * 
	 * <pre>
	 * Gets the parent of the invalid node(getInvalidNode())
	 * </pre>
	 * @return The context of the error, may not always be a parent of the invalid node, but usually is 
	 * 		    For example in the case of DTD's a child must be declared within its parent, as well as the document as a whole, 
	 * 		    which in most cases will be the root , which may not be the parent of the node. 
	 * 		   	The validation context is the actual parsed node which created a validation error. 
	 */
	INode getValidationContext();

	/**
	 * IValidationError has getMessage instead; the two error types share no supertype and are not
	 * interchangeable.
	 */
	String getErrorMessage();
}
