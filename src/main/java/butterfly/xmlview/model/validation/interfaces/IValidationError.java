package butterfly.xmlview.model.validation.interfaces;

/**
 * 
 * <pre>
 * Error assigned and given as part of XML document validation.
 * </pre>
 *
 */
public interface IValidationError {
	/**
	 * Line and column locate the error; the public and system IDs identify the document or entity
	 * it came from.
	 */
	int getColumnNumber();

	int getLineNumber();

	String getMessage();

	String getPublicId();

	String getSystemId();
}
