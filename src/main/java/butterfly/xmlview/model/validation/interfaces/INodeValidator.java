package butterfly.xmlview.model.validation.interfaces;

import butterfly.xmlview.model.interfaces.INode;

public interface INodeValidator {

	public abstract INodeValidationError[] validate(INode nodeToValidate);
}
