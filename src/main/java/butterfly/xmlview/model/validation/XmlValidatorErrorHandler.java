/*
 * SAX error handler that records warnings, errors and fatal errors alike as XmlValidationError
 * entries, in the order they are reported. None of its methods throws, so the parser keeps going
 * after recoverable problems.
 */
package butterfly.xmlview.model.validation;

import java.util.Vector;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlValidatorErrorHandler implements ErrorHandler
{
	private Vector errors_;

	public XmlValidatorErrorHandler()
	{
		super();
		errors_ = new Vector(3);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException exception) throws SAXException
	{
		errors_.add(new XmlValidationError(exception));
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException exception)
	{
		errors_.add(new XmlValidationError(exception));
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException exception) throws SAXException
	{
		errors_.add(new XmlValidationError(exception));
	}
	/**
	 * Returns a new array, so later reports do not change one already returned.
	 */
	public XmlValidationError[] getErrors()
	{
		return (XmlValidationError[])errors_.toArray(new XmlValidationError[0]);
	}
	/**
	 * The given vector is stored as is and receives all later reports. It must hold only
	 * XmlValidationError objects for getErrors to succeed.
	 */
	public void setErrors(Vector errors)
	{
		errors_ = errors;
	}
}
