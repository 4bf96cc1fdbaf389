package butterfly.xmlview.parsers;

import butterfly.xmlview.model.DocumentDeclaration;
import butterfly.xmlview.model.Node;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IXmlDocument;
import butterfly.xmlview.model.validation.ValidationDocument;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.parsers.StandardParserConfiguration;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <B>CLASS DESCRIPTION:</B><br><br>
 * Parses the text of an IXmlDocument into its node tree using a lax
 * content handler.
 */
public class XmlViewParser
{
    /**
     * The validation document resulting from the last parse
     */
    private ValidationDocument validationDocument_;

    private static Logger logger_ = Logger.getLogger(XmlViewParser.class);

    public XmlViewParser()
    {}

    /**
     * Returns the validation document for the last parse
     *
     * @return validation document constructed from the last call to parse
     */
    public ValidationDocument getValidationDocument()
    {
        return validationDocument_;
    }

    /**
     * parses the xml into a new document whose source is generated from
     * the parsed tree
     */
    public IXmlDocument parse(String xml) throws Exception
    {
        XmlDocument doc = new XmlDocument();

        SourceGeneratingContentHandler cHandler = new SourceGeneratingContentHandler();
        cHandler.setDocument(doc);
        cHandler.setLocationTranslator(new LocatorTranslator(xml));

        // No error handler is set here, so a fatal error throws to the caller.
        createParser(cHandler).parse(new InputSource(new StringReader(xml)));
        validationDocument_ = cHandler.getValidationDocument();
        return doc;
    }

    /**
     * creates a non validating SAX parser reporting to the given content,
     * lexical and declaration handler
     */
    private AbstractSAXParser createParser(ContentHandler handler) throws Exception
    {
        AbstractSAXParser parser = new SAXParser(new StandardParserConfiguration());

        //set features
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // External DTDs and entities are never loaded, so only the given string is read.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        parser.setContentHandler(handler);
        // The handler must also implement LexicalHandler and DeclHandler for these properties to
        // be accepted.
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
        parser.setProperty("http://xml.org/sax/properties/declaration-handler", handler);
        return parser;
    }

    /**
     * Performs some quickie checks on the first tag of the document.
     *
     * @return a new document declaration, or <code>null</code> if the first
     *         tag ends with '?'
     */
    private DocumentDeclaration parseDocumentDeclaration(String xml)
    {
        String possibleDeclaration = xml.substring(0, xml.indexOf(">", 1) + 1);
        // Two '<' before the first '>' mean the first tag is unfinished. A first tag ending in "?"
        // returns null, and any other returns a new declaration.
        if (possibleDeclaration.lastIndexOf("<") != possibleDeclaration.indexOf("<"))
        {
            return new DocumentDeclaration();
        }
        possibleDeclaration = possibleDeclaration.substring(0, possibleDeclaration.length() - 1).trim();

        if (!possibleDeclaration.endsWith("?"))
        {
            return new DocumentDeclaration();
        }

        return null;

    }

    public IXmlDocument parseXml(String xml) throws Exception
    {
        return parse(xml);
    }

    /**
     * parses the text of the given document into the document's node tree
     */
    public void parse(IXmlDocument doc) throws Exception
    {
        //reset the validation document
        validationDocument_ = null;

        String xml = doc.toString();

        // When a declaration is found, the translator is advanced past it, because SAX reports no
        // event for the XML declaration.
        LocatorTranslator trans = new LocatorTranslator(xml);

        //test if the xml is xml1.0 if so, we add a document decl here.
        int start = xml.indexOf("<");
        int end = xml.indexOf(">", start);
        if ((start >= 0) && (end >= start))
        {
            String possibleV1 = xml.substring(start + 1, end).trim();
            if (possibleV1.trim().startsWith("?"))
            {
                possibleV1 = possibleV1.substring(1);
                // "xml" must stand alone or be followed by whitespace or '?', so a target such as
                // "xml-stylesheet" does not match. For example, "?xml version="1.0"?" becomes xml
                // version="1.0".
                if (possibleV1.trim().matches("xml([\\s?][\\s\\S]*)?"))
                {
                    possibleV1 = possibleV1.trim();
                    //strip off the last "?" if it is there.
                    if (possibleV1.endsWith("?"))
                    {
                        possibleV1 = possibleV1.substring(0, possibleV1.length() - 1);
                    }

                    //we have an xml 1.0 document declaration, so create and set
                    //the document decl with the version
                    Node decl = new DocumentDeclaration(possibleV1);
                    decl.setStart(start);
                    // The span runs from '<' through '>'. For example, start 0 and end 20 gives
                    // length 21.
                    decl.setLength(end - (start - 1));

                    //add as the first child of the document root
                    doc.getRoot().addChild(0, decl);

                    //realign the location translator
                    trans.setCurrentIndex(xml.indexOf("<", end));
                }
            }
        }

        StringReader sReader = new StringReader(xml);
        InputSource iSource = new InputSource(sReader);

        XmlViewLaxContentHandler cHandler = new XmlViewLaxContentHandler();
        cHandler.setDocument(doc);
        cHandler.setLocationTranslator(trans);

        XmlViewLaxErrorHandler eHandler = new XmlViewLaxErrorHandler();
        eHandler.setXml(xml);
        eHandler.setHandler(cHandler);

        try
        {

            AbstractSAXParser parser = createParser(cHandler);

            parser.setErrorHandler(eHandler);
            // Receives notation and unparsed entity declarations.
            parser.setDTDHandler(cHandler);
            logger_.debug("inputsource:" + iSource.toString());
            // A SAXException from here is swallowed below and leaves the tree as the error handler
            // recovered it, with the validation document still null. An Error is swallowed as
            // well.
            parser.parse(iSource);
            validationDocument_ = cHandler.getValidationDocument();

        }
        catch (IOException ex)
        {
            throw new Exception(ex);
        }
        catch (SAXException se)
        {
            //parse errors are ignored here
        }
        catch (Exception e)
        {
            throw new Exception(e);

        }
        catch (Error error)
        {
        }

    }
}
