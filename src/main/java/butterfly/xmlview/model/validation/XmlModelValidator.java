package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.validation.interfaces.IValidationError;
import butterfly.xmlview.model.validation.interfaces.IXmlValidator;

import java.io.StringReader;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlModelValidator implements IXmlValidator
{
	static final String JAXP_SCHEMA_SOURCE =
    	"http://java.sun.com/xml/jaxp/properties/schemaSource";
	//The language that can be inserted in the JAXP_SCHEMA_LANGUAGE
	//property to escape into XML Schema.
	static final String W3C_XML_SCHEMA =
    	"http://www.w3.org/2001/XMLSchema";
	static final String JAXP_SCHEMA_LANGUAGE =
    	"http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static Logger logger_ = Logger.getLogger(XmlModelValidator.class);

	public XmlModelValidator()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IXmlValidator#isValid(java.lang.String, java.lang.String)
	 */
	public boolean isValid(String instanceDocument, String schemaDocument)
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IXmlValidator#validate(java.lang.String, java.lang.String)
	 */
	public IValidationError[] validate(String instanceDocument, String schemaDocument)
	{
		logger_.debug("validating "+instanceDocument);
		if(schemaDocument == null)
		{
			return validateSyntax(instanceDocument);
		}
		XmlValidatorErrorHandler handler = new XmlValidatorErrorHandler();
		try
		{
			StringReader contentReader = new StringReader(instanceDocument);
			StringReader schemaReader = new StringReader(schemaDocument);
			InputSource isInstanceDocument = new InputSource(contentReader);
			InputSource isSchemaDocument = new InputSource(schemaReader);
			AbstractSAXParser parser = new SAXParser();
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://apache.org/xml/features/validation/schema", true);
			parser.setFeature("http://apache.org/xml/features/validation/dynamic", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setErrorHandler(handler);
			parser.parse(isInstanceDocument);
		}
		catch (Exception e)
		{
			logger_.warn("Unable to validate document.", e);
		}
		return handler.getErrors();		
	}

	public IValidationError[] validateSyntax(String instanceDocument)
	{
		XmlValidatorErrorHandler handler = new XmlValidatorErrorHandler();
		try
		{
			return null;
		}
		catch (Exception e)
		{
			logger_.debug("ERROR at line:"+((SAXParseException)e).getLineNumber());
			logger_.warn("Unable to validate document.", e);
		}
		return handler.getErrors();		
	}
	static class EmptyContentHandler extends DefaultHandler
	{
		private final XmlModelValidator outerValidator;

		EmptyContentHandler(XmlModelValidator validator)
		{
			super();
			outerValidator = validator;
		}
	}
}
