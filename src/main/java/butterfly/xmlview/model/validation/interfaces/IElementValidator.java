package butterfly.xmlview.model.validation.interfaces;

import butterfly.xmlview.model.interfaces.IElement;

/**
 * 
 * <pre>
 * Validator for an element. 
 * </pre>
 *
 */
public interface IElementValidator extends INodeValidator {

	/**
	 * 
	 * <pre>
	 * Validates <code>toValidate</code> 
	 * </pre>
	 * 
	 * @param toValidate <code>IElement</code> to validate against this validators source document.
	 * @return array of <code>INodeValidationError</code>
	 */
	INodeValidationError[] validate(IElement toValidate);

}
