package butterfly.xmlview.model.validation.interfaces;

/**
 * 
 * <pre>
 * Error assigned and given as part of XML document validation.
 * </pre>
 *
 */
public interface IValidationError {
	public abstract int getColumnNumber();

	public abstract int getLineNumber();

	public abstract String getMessage();

	public abstract String getPublicId();

	public abstract String getSystemId();
}
