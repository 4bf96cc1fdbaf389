/*
 * A node validator that accepts every node: validate returns null whatever node it gets, the same
 * value DTDElementStructure.validate returns for a node with no errors.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.INodeValidationError;
import butterfly.xmlview.model.validation.interfaces.INodeValidator;

public class AcceptAllValidator implements INodeValidator {
	public INodeValidationError[] validate(INode node) {
		return null;
	}
}
