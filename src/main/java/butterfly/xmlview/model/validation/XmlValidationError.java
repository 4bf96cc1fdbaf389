/*
 * Adapts a SAX parse exception to IValidationError, answering every getter straight from the
 * wrapped exception.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.validation.interfaces.IValidationError;

import org.xml.sax.SAXParseException;

public class XmlValidationError implements IValidationError
{
	private SAXParseException exception_;
	/**
	 * The exception must not be null, since every getter dereferences it.
	 */
	public XmlValidationError(SAXParseException exception)
	{
		exception_ = exception;
	}
	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IValidationError#getLineNumber()
	 */
	public int getLineNumber()
	{
		// Per SAX, this is -1 when the parser did not know the position, and the same holds for
		// the column.
		return exception_.getLineNumber();
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IValidationError#getPublicId()
	 */
	public String getPublicId()
	{
		return exception_.getPublicId();
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IValidationError#getMessage()
	 */
	public String getMessage()
	{
		return exception_.getMessage();
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IValidationError#getSystemId()
	 */
	public String getSystemId()
	{
		return exception_.getSystemId();
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IValidationError#getColumnNumber()
	 */
	public int getColumnNumber()
	{
		return exception_.getColumnNumber();
	}

}
