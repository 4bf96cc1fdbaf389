/*
 * Checks one node and returns the validation errors found.
 */
package butterfly.xmlview.model.validation.interfaces;

import butterfly.xmlview.model.interfaces.INode;

public interface INodeValidator {

	INodeValidationError[] validate(INode nodeToValidate);
}
