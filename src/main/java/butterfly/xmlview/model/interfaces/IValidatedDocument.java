package butterfly.xmlview.model.interfaces;

import butterfly.xmlview.model.validation.interfaces.IValidationDocument;

/**
 * Interface for documents that may be validated with a standard validation scheme. The "future"
 * documents may validate themselves against one of these schemes
 */

public interface IValidatedDocument extends IDocument {
	
	boolean hasErrors();
	
	void setValidationDocument(IValidationDocument validationDocument);
	
	/**
	 * Role-keyed add and remove sit beside the single setter, and getValidationDocument takes no
	 * role.
	 */
	void addValidationDocument(String role, IValidationDocument validationDocument);
	void removeValidationDocument(String role);
	
	IValidationDocument getValidationDocument();
	
	INode createNode(Object reporter);
	
	boolean validate();
	

}
