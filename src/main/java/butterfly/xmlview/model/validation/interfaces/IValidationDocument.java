package butterfly.xmlview.model.validation.interfaces;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.INode;

/**
 * <pre>
 * Validation document interface. This is data format that describes the structure of an XML document. 
 * </pre>
 * 
 *
 */
public interface IValidationDocument extends IDocument {
	
	/** 
	 * 
	 * <pre>
	 * Mime type / sub type  for an XSD document
	 * </pre>
	 */
	public static final String TEXT_XSD_TYPE = "text/xsd";
	/** 
	 * 
	 * <pre>
	 * Mime type / sub type  for an DTD document
	 * </pre>
	 */
	public static final String TEXT_DTD_TYPE = "text/dtd";

	boolean isLocal();

	/**
	 * 
	 * <pre>
	 * Is this validation document valid  
	 * </pre>
	 * @return true if this document defines valid XML, false otherwise
	 */
	boolean isValid();

	/**
	 * 
	 * <pre>
	 * Get the element structures described by this validation document. 
	 * </pre>
	 * @return an array of <code>IElementStructure</code>
	 */
	IElementStructure[] getElementStructures();

	/**
	 * Covers every node kind; getElementStructures returns the element structures only, as
	 * IElementStructure extends INodeStructure.
	 */
	INodeStructure[] getNodeStructures();

	/**
	 * 
	 * <pre>
	 * Get the element structure with <code>elementName</code> and <code>namespace</code> .
	 * </pre>
	 * 
	 * @param elementName name of element
	 * @param namespace namespace of element
	 * @return <code>IElementStructure</code> representing the type of the element. 
	 */
	IElementStructure getElementStructure(String elementName,
			String namespace);

	/**
	 * Looks the structure up from a node instance, unlike getElementStructure, which takes a name
	 * and namespace.
	 */
	INodeStructure getNodeStructure(INode inode);

	/**
	 * 
	 * <pre>
	 * Validate an XML document against this validation document. 
	 * </pre>
	 * @param validateDoc XML document to validate
	 * @return array of <code>IValidationError</code> representing validation errors if any of <code>validateDoc</code>.
	 */
	IValidationError[] validate(IDocument validateDoc);

	/**
	 * Namespace of this grammar; getElementStructure takes a namespace separately for each lookup.
	 */
	String getNamespace();
}
