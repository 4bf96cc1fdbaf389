package butterfly.xmlview.parsers;

import butterfly.xmlview.model.Attribute;
import butterfly.xmlview.model.AttributeDeclaration;
import butterfly.xmlview.model.CDataNode;
import butterfly.xmlview.model.Comment;
import butterfly.xmlview.model.DTDDeclaration;
import butterfly.xmlview.model.DTDNode;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.ElementDeclaration;
import butterfly.xmlview.model.EntityDeclaration;
import butterfly.xmlview.model.NamespacePrefixMapping;
import butterfly.xmlview.model.NotationDeclaration;
import butterfly.xmlview.model.ProcessingInstruction;
import butterfly.xmlview.model.SortedNodeVector;
import butterfly.xmlview.model.ValueNode;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IDTDNode;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.IXmlDocument;
import butterfly.xmlview.model.validation.DTDDocument;
import butterfly.xmlview.model.validation.ValidationDocument;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * A lax SAX content handler that builds the node tree of an XmlDocument
 * while it is being parsed.
 *
 * @see XmlDocument
 */
public class XmlViewLaxContentHandler implements ContentHandler, LexicalHandler, DeclHandler, DTDHandler
{
    /**
     * caches the current document locator
     */
    private Locator locator_;

    /**
     * the document which is being parsed
     */
    private IXmlDocument document_;

    /**
     * if on the fly updates are being performed
     */
    private boolean updateDocumentOnTheFly_ = false;

    /**
     * the current tag that the parser is on
     */
    private INode currentNode_;

    /**
     * this is the node that was last parsed in the document
     */
    private INode lastParsedNode_;

    /**
     * Stack used to keep dangling elements.
     */
    private Stack unendedElements_;

    /*
     * Hash of elements that have been properly ended by the parser
     */
    private Hashtable endedElements_;

    /**
     * document root node , the child of this node is the document root 
     */
    private INode docRoot_;

    /**
     * the root node of the current document
     */
    private Element root_;

    /**
     * the last open element that was parsed
     */
    private Element current_;

    /**
     * The current value node
     */
    private ValueNode currentValueNode_;

    /**
     * The character buffer used to create reasonable sized
     * value nodes
     */
    private StringBuffer charBuffer_;

    /**
     * stores the current cdata being parsed 
     */
    private CDataNode currentCData_;

    /**
     * stores the current dtd being parsed 
     */
    private DTDDeclaration currentDTD_;

    private SortedNodeVector nodes_;

    /**
     * Since there is no call back element for namespace prefix mappings,
     * namespaces have to be done with startPrefixMapping(String,String).
     */
    private Attribute prefixMapping_;

    /**
     * the current namespace
     */
    private String currentNamespace_;

    /**
     * Flag that determines if the parser is inside a CDATA section.
     */
    private boolean inCdata_ = false;

    private ValidationDocument validationDocument_;

    /**
     * the positional translator will hold the sax locator and interpret it's
     * values into a working line/column position for document.
     */
    private LocatorTranslator locationTranslator_;

    /**
     * namespace prefix mappings waiting to be attached to the next element
     */
    private Vector prefixes_;

    /**
     * attribute name used to find the schemalocation if available
     */
    public static final String SCHEMA_LOCATION_ATTRIBUTE = "noNamespaceSchemaLocation";

    private static Logger logger_ = Logger.getLogger(XmlViewLaxContentHandler.class);

    public XmlViewLaxContentHandler()
    {}

    /**
     * parses all the tags' attributes and attaches any Attributes it finds.
     * also tags every element with an 'xmlns' attribute with the current stored
     * namespace.
     */
    public void attachAttributes(Element tag, Attributes atts)
    {
        for (int i = 0; i < atts.getLength(); i++)
        {
            // The namespace is set, and the attribute is still added below.
            if (atts.getLocalName(i).equals("xmlns"))
            {
                //set the namespace of the element
                tag.setNameSpace(atts.getValue(i));
            }

            Attribute a = new Attribute(tag, atts.getQName(i));
            a.setData(atts.getValue(i));
            tag.addAttribute(a);
        }

        if (document_ instanceof XmlDocument)
        {
            //check if this tag has the schema location set if so,
            //make sure we dispatch the validation doc stuff...
            XmlDocument doc = (XmlDocument) document_;
            // Runs after all attributes are attached, so a schema location attribute is seen.
            doc.checkForValidationDocument(tag, true);
        }
    }

    public void attributeDecl(String eName, String aName, String type, String valueDefault, String value) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        AttributeDeclaration adecl = new AttributeDeclaration(eName, aName, type, valueDefault, value);
        currentDTD_.addChild(adecl);
        currentNode_ = adecl;
        lastParsedNode_ = adecl;
        //SAX reports each attribute before the closing '>': span the whole ATTLIST
        String xml = document_.toString();
        // Several attributes of one ATTLIST each report before the closing '>', so each searches
        // back from the locator to the nearest "<!ATTLIST" and all of them get the same span. For
        // example, start 40 with '>' at 75 gives length 36.
        int start = xml.lastIndexOf("<!ATTLIST", locationTranslator_.getCurrentIndex());
        adecl.setStart(start);
        adecl.setLength(xml.indexOf(">", start) + 1 - start);
    }

    /**
     * On characters, the character data is stored into a value node under
     * the current tag.
     */
    public void characters(char[] c, int start, int length) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        SourceElementPosition pos = locationTranslator_.getTextPosition();

        // The start comes from the first chunk only. SAX may split one run of text over several
        // calls, and each later chunk is appended below.
        if (currentValueNode_ == null)
        {
            currentValueNode_ = new ValueNode();
            currentValueNode_.setStart(pos.getStart());
        }

        if (currentValueNode_.getData() != null)
        {
            // The flag passed is false while inside a CDATA section.
            currentValueNode_.setData(currentValueNode_.getData() + new String(c, start, length), !inCdata_);
        }
        else
        {
            currentValueNode_.setData(new String(c, start, length), !inCdata_);
        }
        // This length is provisional; attachText replaces it with the distance to the next tag.
        currentValueNode_.setLength(currentValueNode_.toString().length());
        lastParsedNode_ = currentValueNode_;
    }

    /**
     * on comments, a new comment tag is added into the document and stored
     * as a child of the current node, the current DTD or the document root.
     */
    public void comment(char[] c, int start, int length) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        String comment = new String(c, start, length);
        Comment tag = new Comment(comment);

        lastParsedNode_ = tag;
        setTagPosition(tag);
        // Pending text is closed first, so it ends where the comment starts and precedes it among
        // the children.
        attachText(tag.getStart());

        // Inside a DTD, currentNode_ is the last declaration, so the comment goes to the DTD
        // itself. Before any element, currentNode_ is null and the comment goes to the document
        // root.
        if ((currentNode_ != null) && (!(currentNode_ instanceof IDTDNode)))
        {
            currentNode_.addChild(tag);
        }
        else if (currentNode_ instanceof IDTDNode)
        {
            currentDTD_.addChild(tag);
        }
        else
        {
            docRoot_.addChild(tag);
        }
    }

    public void elementDecl(String name, String model) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        ElementDeclaration elem = new ElementDeclaration(name, model);
        currentDTD_.addChild(elem);
        currentNode_ = elem;
        lastParsedNode_ = elem;
        setTagPosition(elem);
    }

    public void endCDATA() throws SAXException
    {
        // The locator is refreshed first, because it sits just after "]]>" and the length is
        // measured to it. For example, start 100 and index 121 gives length 21.
        locationTranslator_.locatorChanged(locator_);

        //the locator sits right after the "]]>"
        currentCData_.setLength(locationTranslator_.getCurrentIndex() - currentCData_.getStart());
        // The text gathered by characters during the section becomes the CDATA data; an empty
        // section yields "".
        currentCData_.setData(currentValueNode_ != null ? currentValueNode_.getData() : "");
        // CDATA is only legal inside an element, so current_ is set here.
        current_.addChild(currentCData_);
        currentNode_ = current_;
        charBuffer_ = null;
        // Cleared so that text after the section starts a new value node.
        currentValueNode_ = null;
        inCdata_ = false;
        lastParsedNode_ = currentCData_;
        currentCData_ = null;
    }

    public void endDocument() throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        // startDocument detached the document from the root unless updating on the fly; it is
        // reattached and its top nodes registered. This requires an XmlDocument.
        if (!updateDocumentOnTheFly_)
        {
            docRoot_.setDocument(document_);
            //register the root elements
            for (int i = 0; i < docRoot_.childCount(); i++)
            {
                ((XmlDocument) document_).registerNode(docRoot_.childAt(i), true);
            }
            return;
        }
    }

    public void endDTD() throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);

        //the end of the DTD decl is the two character "]>" sequence
        if (document_.toString().startsWith("[", currentDTD_.getStart() + currentDTD_.getLength() - 1))
        {
            // Reached only when the last character of the span recorded in startDTD is '[', that
            // is, when there is an internal subset. The closing "]>" is then recorded as a
            // two-character end tag.
            SourceElementPosition pos = locationTranslator_.getPosition("]", ">");
            currentDTD_.setEndTagStart(pos.getStart());
            currentDTD_.setEndTagLength(2);
        }

        DTDDocument doc = new DTDDocument(currentDTD_.getName(), currentDTD_.getSystemID(), currentDTD_.getPublicID());

        //set the text in the document
        if ((currentDTD_.getSystemID() == null) && (currentDTD_.getPublicID() == null))
        {
            // Only an internal DTD gets its text rebuilt from the declarations. An external one
            // carries just its identifiers.
            doc.setText(currentDTD_.toDTD());
        }
        validationDocument_ = doc;

        // Parsing returns to the document root; no element is open before the root element.
        currentNode_ = docRoot_;
        current_ = null;
        lastParsedNode_ = currentDTD_;

        // The DTD is attached only once complete. Until then its declarations have the DTD as
        // their top ancestor, and the error handler scratches from the DTD start.
        docRoot_.addChild(currentDTD_);
    }

    public void endElement(String uri, String name, String qName) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        SourceElementPosition pos = locationTranslator_.getElementPosition();
        current_.setEndTagStart(pos.getStart());
        current_.setEndTagLength(pos.getLength());
        // An end tag spans at least four characters, as in "</a>". Anything shorter is taken to be
        // no separate end tag and is marked -1, which the error handler checks before measuring
        // past the end tag.
        if (pos.getLength() < 4)
        {
            current_.setEndTagStart(-1);
        }
        lastParsedNode_ = current_;
        // Pending text ends where the end tag starts.
        attachText(pos.getStart());
        // Pops only if startElement pushed, which needs a locator; the size check keeps the pop
        // off an empty stack.
        if (unendedElements_.size() > 0)
        {
            OpenElement popped = (OpenElement) unendedElements_.pop();
            endedElements_.put(current_, popped);
        }
        if (!current_.equals(root_))
        {
            // A non-root element's parent is always an Element set in startElement.
            current_ = (Element) current_.getParent();
            currentNode_ = current_;
        }
        else
        {
            //what follows the root element belongs to the document root
            current_ = null;
            // Whatever follows the root element belongs to the document root.
            currentNode_ = docRoot_;
        }
    }

    public void endEntity(String name) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
    }

    public void endPrefixMapping(String prefix)
    {}

    public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        EntityDeclaration entity = new EntityDeclaration();
        entity.setIdentifierType(publicId == null ? "SYSTEM" : "PUBLIC");
        // A public id, if any, is kept as the identifier and the system id as the helper.
        // Otherwise the system id is the identifier.
        entity.setIdentifier(publicId == null ? systemId : publicId);
        entity.setHelper(publicId == null ? null : systemId);
        addEntityDeclaration(name, entity);
    }

    /**
     * a parameter entity's name comes with its '%'
     */
    private void addEntityDeclaration(String name, EntityDeclaration entity)
    {
        // A name like "%foo" marks a parameter entity and is stored as "foo".
        entity.setParameterEntity(name.startsWith("%"));
        entity.setName(entity.isParameterEntity() ? name.substring(1) : name);
        addDeclaration(entity);
    }

    private void addDeclaration(DTDNode decl)
    {
        currentDTD_.addChild(decl);
        currentNode_ = decl;
        lastParsedNode_ = decl;
        setTagPosition(decl);
    }

    public INode getCurrentNode()
    {
        return currentNode_;
    }

    public IXmlDocument getDocument()
    {
        return document_;
    }

    public Locator getDocumentLocator()
    {
        return locator_;
    }

    public OpenElement getLastOpenElement()
    {
        if (unendedElements_.size() > 0)
        {
            return (OpenElement) unendedElements_.peek();
        }
        return null;
    }

    public INode getLastParsedNode()
    {
        return lastParsedNode_;
    }

    public LocatorTranslator getLocationTranslator()
    {
        return locationTranslator_;
    }

    public INode getRoot()
    {
        return docRoot_;
    }

    public Stack getUnendedElements()
    {
        return unendedElements_;
    }

    public ValidationDocument getValidationDocument()
    {
        return validationDocument_;
    }

    /**
     * called by the parser when it has encountered invalid xml,
     * adds the invalid text as a value node to the last open element.
     */
    public void handleInvalidXml(String xml)
    {
        ValueNode bad = new ValueNode();
        bad.setData(xml);
        // The popped element is no longer counted as unended, so the error handler will not
        // scratch it.
        OpenElement removed = unendedElements_.empty() ? null : (OpenElement) unendedElements_.pop();
        if (removed != null)
        {
            removed.getElement().addChild(bad);
        }
        else if (current_ != null)
        {
            current_.addChild(bad);
        }
        else
        {
            //no element is open: the text belongs to the document root
            docRoot_.addChild(bad);
        }
    }

    public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
    }

    public void internalEntityDecl(String name, String value) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        EntityDeclaration entity = new EntityDeclaration();
        entity.setCharCode(value);
        addEntityDeclaration(name, entity);
    }

    public void notationDecl(String name, String publicId, String systemId) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        //the parser hands in an absolute system id: keep the literal, the last one written
        SourceElementPosition pos = locationTranslator_.getElementPosition();
        // The declaration text, trimmed and without its final '>'. For PUBLIC with a system
        // literal, the last literal is the system one; without a system id the literal stays null.
        String text = document_.toString().substring(pos.getStart(), pos.getStart() + pos.getLength() - 1).trim();
        String literal = null;
        if (systemId != null)
        {
            // The last character of the trimmed text is the closing quote. Searching back for the
            // same quote character finds the opening one, so the literal is taken as written, in
            // either quote style. For example, text ending "x.gif" yields x.gif.
            literal = text.substring(text.lastIndexOf(text.charAt(text.length() - 1), text.length() - 2) + 1, text.length() - 1);
        }
        addDeclaration(publicId == null ? new NotationDeclaration(name, "SYSTEM", literal, null)
            : new NotationDeclaration(name, "PUBLIC", publicId, literal));
    }

    public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        ProcessingInstruction pi = new ProcessingInstruction();
        pi.setTarget(target);
        pi.setValue(data);
        setTagPosition(pi);
        attachText(pi.getStart());
        // A PI inside the DTD goes to the DTD. Outside the root element it goes to the document
        // root, otherwise to the open element.
        if (currentNode_ instanceof IDTDNode)
        {
            currentDTD_.addChild(pi);
        }
        else if (current_ == null)
        {
            docRoot_.addChild(pi);
        }
        else
        {
            current_.addChild(pi);
        }
        lastParsedNode_ = pi;
    }

    public void setDocument(IXmlDocument d)
    {
        document_ = d;
    }

    public void setDocument(XmlDocument d)
    {
        document_ = d;
    }

    /**
     * Sets the document locator to the specified locator. The locator
     * is a wrapper for the current location being parsed.
     */
    public void setDocumentLocator(Locator locator)
    {
        locator_ = locator;
    }

    public void setLastParsedNode(INode lastParsedNode)
    {
        this.lastParsedNode_ = lastParsedNode;
    }

    public void setLocationTranslator(LocatorTranslator locationTranslator)
    {
        locationTranslator_ = locationTranslator;
    }

    /**
     * sets the start and length positions of the ISourceNode 
     * for when all the parser gives us is a position to depend on.
     */
    public void setPosition(ISourceNode node)
    {
        SourceElementPosition pos = locationTranslator_.getTextPosition();
        // Shifted one past the text position. For example, position 10 with length 6 gives start
        // 11 and length 5.
        node.setStart(pos.getStart() + 1);
        node.setLength(pos.getLength() - 1);
    }

    public void setRoot(Element root)
    {
        root_ = root;
    }

    /**
     * sets the position of a tag in terms of character offset from
     * the start of the document, to it's length, also in characters.
     *
     */
    public void setTagPosition(ISourceNode node)
    {
        SourceElementPosition pos = locationTranslator_.getElementPosition();
        node.setStart(pos.getStart());
        node.setLength(pos.getLength());
    }

    public void skippedEntity(String name) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
    }

    public void startCDATA() throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        inCdata_ = true;
        currentCData_ = new CDataNode();

        setTagPosition(currentCData_);
        attachText(currentCData_.getStart());
    }

    public void startDocument() throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        root_ = null;
        current_ = null;
        validationDocument_ = null;
        // Must exist before the first startPrefixMapping, which adds to it without a check.
        prefixes_ = new Vector();

        docRoot_ = document_.getRoot();

        if (!updateDocumentOnTheFly_)
        {
            // Detached while parsing; endDocument or the error handler reattaches it.
            docRoot_.setDocument(null);
        }

        unendedElements_ = new Stack();
        endedElements_ = new Hashtable();
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        currentDTD_ = new DTDDeclaration(name, publicId, systemId);

        //set the start pos.
        SourceElementPosition pos = locationTranslator_.getPosition("<", "[");
        currentDTD_.setStart(pos.getStart());
        currentDTD_.setLength(pos.getLength());
        String xml = document_.toString();
        // If a '[' comes before the first '>', the declaration has an internal subset. Otherwise
        // it ends at that '>'. For example, a declaration at 0 whose '>' is at 26 gets length 27.
        int close = xml.indexOf(">", pos.getStart());
        int open = xml.indexOf("[", pos.getStart());
        if ((open < 0) || (open > close))
        {
            //no internal subset: the declaration ends at its '>'
            currentDTD_.setLength(close + 1 - pos.getStart());
        }
        // Comments and PIs in the internal subset check this to go to the DTD. Declaration
        // handlers later point it at their own node.
        currentNode_ = currentDTD_;

        //the DTD is added to the document root in endDTD
    }

    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
        Element p = new Element(qName);
        SourceElementPosition pos = locationTranslator_.getElementPosition();
        p.setStart(pos.getStart());
        p.setLength(pos.getLength());

        attachAttributes(p, atts);
        lastParsedNode_ = p;
        attachText(pos.getStart());
        // The first element becomes the root. Later ones nest under the element still open.
        if (root_ == null)
        {
            root_ = p;
            current_ = root_;
            docRoot_.addChild(root_);
        }
        else
        {
            current_.addChild(p);
            current_ = p;
        }

        //attach any namespace nodes that need to be attached now
        attachNamespacePrefixes(current_);

        // Prefix mappings queued by startPrefixMapping for this element are attached just above.
        currentNode_ = current_;
        if (locator_ != null)
        {
            // The constructor takes the column before the line.
            unendedElements_.push(new OpenElement(p, locator_.getColumnNumber(), locator_.getLineNumber()));
        }
    }

    /**
     * attaches the text collected so far to the current element; its length
     * runs to the start of the tag that follows.
     */
    private void attachText(int end)
    {
        // Pending text gets a length that runs to the start of the next tag, so it covers the
        // source span rather than the decoded text. For example, start 50 and a tag at 58 gives
        // length 8. Whitespace-only text is dropped but still cleared, so the next text starts a
        // new node.
        if (currentValueNode_ != null && currentValueNode_.getData() != null)
        {
            currentValueNode_.setLength(end - currentValueNode_.getStart());
            if (currentValueNode_.toString().trim().length() > 0)
            {
                current_.addChild(currentValueNode_);
            }
            currentValueNode_ = null;
        }
    }

    public void startEntity(String name) throws SAXException
    {
        locationTranslator_.locatorChanged(locator_);
    }

    /**
     * There is no guarantee that the arguments to this function are not
     * null.
     */
    public void startPrefixMapping(String prefix, String uri)
    {
        prefixMapping_ = new NamespacePrefixMapping(prefix, uri);
        // An empty prefix declares the default namespace and is named "xmlns". A null prefix keeps
        // the mapping's own name.
        if ((prefix != null) && (prefix.length() < 1))
        {
            prefixMapping_.setParent(null);
            prefixMapping_.setName("xmlns");
        }
        prefixMapping_.setData(uri);

        // Held until the next startElement attaches it.
        prefixes_.add(prefixMapping_);
    }

    /**
     * attaches all the namespace prefix mappings to the element
     * and adds them to the list of namespaces maintained by the
     * document.
     */
    protected void attachNamespacePrefixes(Element currentElement)
    {
        NamespacePrefixMapping mapping;

        //loop through the mappings adding them to the current element
        //also we add this namespace to the list of namespaces maintained
        //by the document
        if (prefixes_ != null)
        {
            for (int i = 0; i < prefixes_.size(); i++)
            {
                mapping = (NamespacePrefixMapping) prefixes_.elementAt(i);
                currentElement.addAttribute(mapping);
            }
            prefixes_.clear();
        }
    }

    public void setUpdateDocumentOnTheFly(boolean flag)
    {
        updateDocumentOnTheFly_ = flag;
    }

    /**
     * an element that has been started but not yet ended.
     */
    public class OpenElement extends ElementLocation
    {
        public OpenElement(Element e, int column, int line)
        {
            super(e, column, line);
        }
    }

    /**
     * an element together with the line and column where it was parsed.
     */
    public class ElementLocation
    {
        private int column_;
        private int line_;
        private Element element_;

        public ElementLocation(Element e, int column, int line)
        {
            element_ = e;
            column_ = column;
            line_ = line;
        }

        public int getLineNumber()
        {
            return line_;
        }

        public int getColumnNumber()
        {
            return column_;
        }

        public Element getElement()
        {
            return element_;
        }
    }
}
