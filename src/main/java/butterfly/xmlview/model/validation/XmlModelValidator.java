/*
 * Validates XML text against schema text, or only checks that it is well formed when no schema is
 * given. It returns every problem collected by an XmlValidatorErrorHandler. The schema is
 * pre-parsed into a grammar pool, which the validating SAX parser then uses. If pre-parsing fails,
 * the parse still runs with validation on, so the document's own declarations decide. Both parsers
 * have external general and parameter entities switched off.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.validation.interfaces.IValidationError;
import butterfly.xmlview.model.validation.interfaces.IXmlValidator;

import java.io.StringReader;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.parser.XMLInputSource;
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
		// The handler records warnings as well, so any warning makes the document count as
		// invalid.
		return validate(instanceDocument, schemaDocument).length == 0;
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
		// Each call gets its own handler, so errors from separate validations never mix.
		XmlValidatorErrorHandler handler = new XmlValidatorErrorHandler();
		try
		{
			StringReader contentReader = new StringReader(instanceDocument);
			StringReader schemaReader = new StringReader(schemaDocument);
			InputSource isInstanceDocument = new InputSource(contentReader);
			// the instance is checked against a grammar pool pre-parsed from the schema
			SymbolTable symbolTable = new SymbolTable(SchemaValidationDocument.BIG_PRIME);
			// The symbol table and grammar pool are shared by the preparser and the parser, so the
			// parse finds the grammar registered here.
			XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();
			XMLGrammarPreparser preparser = new XMLGrammarPreparser(symbolTable);
			preparser.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);
			preparser.setProperty(SchemaValidationDocument.GRAMMAR_POOL, grammarPool);
			try
			{
				preparser.preparseGrammar(XMLGrammarDescription.XML_SCHEMA,
					new XMLInputSource(null, null, null, schemaReader, "UTF-8"));
			}
			catch (Exception e)
			{
				// not a schema (a DTD's text): the instance's own DOCTYPE is checked
				logger_.debug("The grammar is not a schema.", e);
			}
			AbstractSAXParser parser = new SAXParser(symbolTable, grammarPool);
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://apache.org/xml/features/validation/schema", true);
			// Dynamic validation validates only when a grammar is found, so an instance with
			// neither a matching schema nor a DOCTYPE is not flagged for lacking one.
			parser.setFeature("http://apache.org/xml/features/validation/dynamic", true);
			// External entities are not loaded, so references to outside files are not pulled into
			// the parse.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setErrorHandler(handler);
			parser.parse(isInstanceDocument);
		}
		catch (Exception e)
		{
			logger_.warn("Unable to validate document.", e);
			// a failure the parser did not report leaves the document unchecked
			if (!(e instanceof SAXParseException))
				handler.fatalError(new SAXParseException(e.toString(), null, e));
		}
		// An empty array means no error, warning or failure was recorded.
		return handler.getErrors();		
	}

	/**
	 * Runs a non-validating parse, so only syntax problems are reported.
	 */
	public IValidationError[] validateSyntax(String instanceDocument)
	{
		XmlValidatorErrorHandler handler = new XmlValidatorErrorHandler();
		try
		{
			AbstractSAXParser parser = new SAXParser();
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setErrorHandler(handler);
			parser.parse(new InputSource(new StringReader(instanceDocument)));
		}
		catch (Exception e)
		{
			// A SAXParseException is only logged with its line. Any other exception is wrapped as
			// a fatal error so the failure still appears in the result.
			if (e instanceof SAXParseException)
				logger_.debug("ERROR at line:"+((SAXParseException)e).getLineNumber());
			else
				handler.fatalError(new SAXParseException(e.toString(), null, e));
			logger_.warn("Unable to validate document.", e);
		}
		return handler.getErrors();		
	}
	static class EmptyContentHandler extends DefaultHandler
	{
		EmptyContentHandler()
		{
			super();
		}
	}
}
