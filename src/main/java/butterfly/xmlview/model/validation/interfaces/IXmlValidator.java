package butterfly.xmlview.model.validation.interfaces;

/**
 * 
 * <pre>
 * This validator can be used to validate Xml documents.
 * </pre>
 * 
 *
 */
public interface IXmlValidator {

	/**
	 * Registry key, identical to this interface's fully qualified name. For both methods the
	 * second argument is expected to be IValidationDocument.TEXT_DTD_TYPE or TEXT_XSD_TYPE.
	 */
	public static final String ROLE ="butterfly.xmlview.model.validation.interfaces.IXmlValidator";
	/**
	 * 
	 * <pre>
	 * Indicates if <code>xmlDocument</code> is valid 
	 * </pre>
	 * 
	 * @param xmlDocument XML document to validate
	 * @param mimeTypeSubType String indicating the mime type of the document. Can be either validation schema type
	 * @return <code>boolean</code> indicating if <code>xmlDocument</code> is valid. 
	 */
	boolean isValid(String xmlDocument,String mimeTypeSubType);

	/**
	 * 
	 * <pre>
	 * Validates xmlDocument and returns an array of IValidationError, if the document is invalid.
	 * </pre>
	 * 
	 * @param xmlDocument XML document to validate
	 * @param mimeTypeSubType mime type / mime subtype of document ( either IValidationDocument.TEXT_DTD_TYPE or IValidationDocument.TEXT_XSD_TYPE )
	 * @return array of <code>IValidationError</code>
	 */
	IValidationError[] validate(String xmlDocument,String mimeTypeSubType);

}
