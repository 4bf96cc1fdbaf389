/*
 * Base for validation documents that describe which element and node structures are allowed, and
 * that check other documents against them. Subclasses supply the structure lookups and validation
 * is shared. By default the document reports no namespace and counts as local.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.AbstractDocument;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeStructure;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;
import butterfly.xmlview.model.validation.interfaces.IValidationError;

public abstract class AbstractValidationDocument extends AbstractDocument implements IValidationDocument {
	public AbstractValidationDocument(String contentType) {
		super(contentType);
	}
	public String getNamespace() {
		return null;
	}
	public boolean isLocal() {
		return true;
	}
	public IValidationError[] validate(IDocument document) {
		XmlModelValidator validator = new XmlModelValidator();
		// The checked document and this schema document are both passed to a new XmlModelValidator
		// as strings, so the result depends on what each toString produces.
		return validator.validate(document.toString(), this.toString());
	}
	public abstract IElementStructure[] getElementStructures();
	public abstract INodeStructure[] getNodeStructures();
	public abstract IElementStructure getElementStructure(String name, String namespace);
	public abstract INodeStructure getNodeStructure(INode node);
}
