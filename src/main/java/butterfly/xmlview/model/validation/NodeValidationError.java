/*
 * Holds one validation error as plain data: a message, the node that failed and the node it was
 * checked against.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.INodeValidationError;

/**
 * A basic implementation for validation errors
 */
public class NodeValidationError implements INodeValidationError {

    /**
     * Fields are public and assigned directly by callers; only the context also has a setter, and
     * each getter returns whatever was assigned, null included.
     */
    public String errorMessage;
    public INode invalidNode;
    public INode validationContext;
    /**
     * @see INodeValidationError#getErrorMessage()
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @see INodeValidationError#getInvalidNode()
     */
    public INode getInvalidNode() {
        return invalidNode;
    }

    /**
     * @see INodeValidationError#getValidationContext()
     */
    public INode getValidationContext() {
        return validationContext;
    }

    /**
     * @see INodeValidationError#setValidationContext(INode)
     */
    public void setValidationContext(INode node) {
       validationContext = node;

    }

}
