/*
 * Builds the document's node tree from SAX events, acting as content, lexical and DTD-declaration
 * handler at once. current_ tracks the innermost open element and currentNode_ where comments go.
 * Character data accumulates in currentValueNode_, and attachText flushes it into current_ before
 * each element, comment, processing instruction or CDATA section, dropping whitespace-only text.
 * Namespace mappings wait in prefixes_ until the next startElement attaches them. Start tags are
 * pushed on unendedElements_ with their locator position and moved into endedElements_ on
 * endElement. setDocument must be called before startDocument, which reads the document's root.
 */
package butterfly.xmlview.parsers;

import butterfly.xmlview.model.Attribute;
import butterfly.xmlview.model.AttributeDeclaration;
import butterfly.xmlview.model.CDataNode;
import butterfly.xmlview.model.Comment;
import butterfly.xmlview.model.DTDDeclaration;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.ElementDeclaration;
import butterfly.xmlview.model.NamespacePrefixMapping;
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
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

public class SourceGeneratingContentHandler implements ContentHandler,
LexicalHandler, DeclHandler {

	private boolean updateDocumentOnTheFly_=false;


	/**
	 * 
	 * Represents an element that is unended in an xml file.
	 */
	public class ElementLocation {
		private int column_;

		private int line_;

		private Element element_;

		/**
		 * Column and line are the SAX locator's values at the moment startElement ran.
		 */
		public ElementLocation(Element element, int column, int line) {
			super();
			this.element_ = element;
			this.column_ = column;
			this.line_ = line;
		}

		public int getLineNumber() {
			return this.line_;
		}

		public int getColumnNumber() {
			return this.column_;
		}

		public Element getElement() {
			return this.element_;
		}
	}

	/**
	 * Stack entry type for start tags; startElement pushes it and every pop casts back to it.
	 */
	public class OpenElement extends ElementLocation {

		public OpenElement(Element element, int column, int line) {
			super(element, column, line);

		}

	}

	private Locator locator_;

	/** List of namespace prefixes ( NamespacePrefixMapping ) **/
	private Vector prefixes_;

	/**
	 * True between startCDATA and endCDATA; characters passes its negation to setData.
	 */
	private boolean inCdata_ = false;

	private LocatorTranslator locationTranslator_;

	private DTDDeclaration currentDTD_;

	private CDataNode currentCData_;

	/**
	 * The document's own root node, fetched in startDocument; it receives the root element, the
	 * DTD declaration and top-level comments and instructions.
	 */
	private INode docRoot_;

	/**
	 * First element started; endElement compares against it to know when the top level is reached.
	 */
	private Element root_;

	/**
	 * Innermost open element: null before the root starts, after the root ends and after a DTD
	 * ends.
	 */
	private Element current_;

	/**
	 * Text gathered across characters calls until attachText, endElement or endCDATA uses it.
	 */
	private ValueNode currentValueNode_;

	private IXmlDocument document_;

	/**
	 * Node that receives comments; it may be an element, the document root, a DTD node or a CDATA
	 * node.
	 */
	private INode currentNode_;

	private INode lastParsedNode_;

	/**
	 * 
	 * Elements whose start tag was parsed, pushed on startElement and popped on endElement.
	 */
	private Stack unendedElements_;

	/** The last namespace prefix mapping received **/
	private Attribute prefixMapping_;


	/**
	 * Maps each closed Element to its OpenElement record.
	 */
	private Hashtable endedElements_;

	private String currentNamespace_;

	/**
	 * Set only by endDTD and reset to null by startDocument.
	 */
	private ValidationDocument validationDocument_;

	/**
	 * logger
	 */
	private static Logger logger_ = Logger.getLogger(SourceGeneratingContentHandler.class);
		
	private StringBuffer charBuffer_;
	
	/** SortedVector node container **/
	private SortedNodeVector nodes_;
	
	/** XSI Schema location attribute name **/
	public static final String SCHEMA_LOCATION_ATTRIBUTE = "noNamespaceSchemaLocation";
	
	/**
	 * An attribute whose local name is exactly "xmlns" also sets the element's namespace. It is
	 * still added under its qualified name, like every other attribute.
	 */
	public void attachAttributes(Element ele, Attributes att) {

		for (int i = 0; i < att.getLength(); i++) {
			if ( att.getLocalName(i).equals("xmlns") ){
				ele.setNameSpace(att.getValue(i));
			}
		
			Attribute node = new Attribute(ele,att.getQName(i));
			node.setData(att.getValue(i));
			ele.addAttribute(node);

		}
		// The element is handed to checkForValidationDocument only after all its attributes are
		// attached.
		if ( document_ instanceof XmlDocument ){
			((XmlDocument)document_).checkForValidationDocument(ele, true);
		}
	}

	/**
	 * Requires currentDTD_ from startDTD; the declaration then becomes currentNode_ and
	 * lastParsedNode_.
	 */
	public void attributeDecl(String eName, String aName, String type,
			String valueDefault, String value) throws SAXException {
		AttributeDeclaration decl = new AttributeDeclaration(eName, aName,
				type, valueDefault, value);
		currentDTD_.addChild(decl);
		this.currentNode_ = decl;
		lastParsedNode_ = decl;
	}

	/**
	 * SAX may split one text run over several calls, so each call appends to the pending value
	 * node, creating it on the first call; "ab" followed by "c" leaves "abc".
	 */
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		if (this.currentValueNode_ == null) {
			currentValueNode_ = new ValueNode();
			this.lastParsedNode_ = currentValueNode_;
		}
		if ( this.currentValueNode_.getData()!=null ) {
			this.currentValueNode_.setData(  this.currentValueNode_.getData() + new String(ch, start, length), !inCdata_ );
		}else{
			this.currentValueNode_.setData(new String(ch, start, length), !inCdata_);
		}

		this.lastParsedNode_ = currentValueNode_;

	}

	/**
	 * Pending text is flushed first so it stays ahead of the comment. The comment goes under
	 * currentNode_ unless that is null or a DTD node; inside a DTD it joins the DTD declaration,
	 * and with no current node it is appended to the document root.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {

		String s = new String(ch, start, length);
		attachText();

		Comment comment = new Comment(s);
		this.lastParsedNode_ = comment;
		if (this.currentNode_ != null
				&& !(this.currentNode_ instanceof IDTDNode)) {
			document_.addChild(this.currentNode_, comment, this.currentNode_
					.childCount(), true);
		} else if (this.currentNode_ instanceof IDTDNode) {
			currentDTD_.addChild(comment);
		} else {
			document_.addChild(docRoot_, comment, docRoot_.childCount(), true);
		}

	}

	public void elementDecl(String name, String model) throws SAXException {
		ElementDeclaration decl = new ElementDeclaration(name, model);
		currentDTD_.addChild(decl);
		this.currentNode_ = decl;
		this.lastParsedNode_ = decl;
	}

	/**
	 * All text gathered since startCDATA becomes the CDATA node's data, or an empty string if none
	 * arrived, and the node is appended to the open element. The pending value node is then
	 * cleared so it is not added again as plain text.
	 */
	public void endCDATA() throws SAXException {
		this.currentCData_.setData(currentValueNode_ != null ? currentValueNode_.getData() : "");
		document_.addChild(current_, this.currentCData_, current_
				.childCount(), true);
		this.currentNode_ = current_;
		charBuffer_ = null;
		currentValueNode_ = null;
		inCdata_ = false;
		lastParsedNode_ = currentCData_;
		currentCData_ = null;
	}

	public void endDocument() throws SAXException {
	}

	public void endDTD() throws SAXException {
		// Builds the grammar document from the collected declaration, then returns control to the
		// document root and appends the DTD declaration after any nodes already there.
		DTDDocument dtdDocument = new DTDDocument(this.currentDTD_
				.getName(), this.currentDTD_.getSystemID(),
				this.currentDTD_.getPublicID());

		// an internal DTD keeps its own text
		if (this.currentDTD_.getSystemID() == null
				&& currentDTD_.getPublicID() == null) {
			dtdDocument.setText(this.currentDTD_.toDTD());
		}
		this.validationDocument_ = dtdDocument;
		this.currentNode_ = this.docRoot_;
		this.current_ = null;
		lastParsedNode_ = currentDTD_;
		document_.addChild(docRoot_, this.currentDTD_,
				docRoot_.childCount(), true);
	}

	public void endElement(String nameSpaceURI, String localName, String name)
	throws SAXException {

		lastParsedNode_ = current_;
		// Text collected since the last child is added only when it is not whitespace-only, and is
		// cleared either way.
		if (currentValueNode_ != null && currentValueNode_.getData()!=null ) {
			if (currentValueNode_.toString().trim().length() > 0) {
				document_.addChild(current_, currentValueNode_, current_
						.childCount(), true);
			}
			currentValueNode_ = null;
		} 

		// move back up to the parent element
		if (!current_.equals(this.root_)) {
			current_ = (Element) current_.getParent();
			this.currentNode_ = current_;
		} else {
			// what follows the root element belongs to the document root
			current_ = null;
			this.currentNode_ = docRoot_;
		}
			
		OpenElement elementLocation = null;
		// The stack is checked before popping because no entry is pushed for elements started
		// without a locator. The popped record is filed in endedElements_ under its element.
		if (unendedElements_.size() > 0) {
			elementLocation = (OpenElement) unendedElements_.pop();

			endedElements_.put(elementLocation.getElement(), elementLocation);
		}
	}

	public void endEntity(String name) throws SAXException {
	}

	public void endPrefixMapping(String prefix) {
	}

	public void externalEntityDecl(String name, String publicId, String systemId)
	throws SAXException {

	}

	public INode getCurrentNode() {
		return this.currentNode_;
	}

	public IXmlDocument getDocument() {
		return document_;
	}

	public Locator getDocumentLocator() {
		return locator_;
	}

	/**
	 * Peeks without removing, so the stack is left unchanged.
	 */
	public OpenElement getLastOpenElement() {
		OpenElement tmp = null;
		if (unendedElements_.size() > 0) {
			tmp = (OpenElement) unendedElements_.peek();
		}
		return tmp;
	}

	public INode getLastParsedNode() {
		return this.lastParsedNode_;
	}

	public LocatorTranslator getLocationTranslator() {
		return locationTranslator_;
	}

	public INode getRoot() {
		return docRoot_;
	}

	public Stack getUnendedElements() {
		return unendedElements_;
	}

	public ValidationDocument getValidationDocument() {
		return this.validationDocument_;
	}


	/**
	 * <pre>
	 * When we encounter invalid XML, we still have to parse after it. This method should handle them
	 * </pre>
	 * 
	 * @param string
	 */
	public void handleInvalidXml(String string) {

		ValueNode node = new ValueNode();
		node.setData(string);

		// Pops the innermost open start tag and puts the text under it. That entry leaves the
		// stack without being recorded in endedElements_, so a later endElement pops the entry
		// below it.
		ElementLocation elementLocation = unendedElements_.empty() ? null : (OpenElement) unendedElements_.pop();
		if (elementLocation != null) {
			elementLocation.getElement().addChild(node);
		} else if (this.current_ != null) {
			this.current_.addChild(node);
		} else {
			// no element is open: the text belongs to the document root
			docRoot_.addChild(node);
		}

	}

	public void ignorableWhitespace(char[] ch, int start, int length)
	throws SAXException {
	}

	public void internalEntityDecl(String name, String value)
	throws SAXException {
		// Only advances the location translator, so both locator_ and locationTranslator_ must be
		// set. LocatorTranslator ignores locators whose system or public ID differs from its own.
		locationTranslator_.locatorChanged(locator_);
	}

	public void processingInstruction(String target, String data)
	throws SAXException {
		attachText();
		ProcessingInstruction instruction = new ProcessingInstruction();
		instruction.setTarget(target);
		instruction.setValue(data);
		// With no open element, the instruction goes to the document root, which also becomes
		// currentNode_; inside an element, currentNode_ is left as it is.
		if (this.current_ == null) {
			currentNode_ = docRoot_;
			document_.addChild(docRoot_, instruction, docRoot_.childCount(),
					true);
		} else {
			document_.addChild(current_, instruction, current_.childCount(),
					true);
		}
		lastParsedNode_ = instruction;
	}

	/**
	 * Must be called before startDocument, which reads the root from this document.
	 */
	public void setDocument(IXmlDocument document) {
		this.document_ = document;
	}

	public void setDocument(XmlDocument document) {
		this.document_ = document;
	}

	public void setDocumentLocator(Locator locator) {
		this.locator_ = locator;
	}

	

	public void setLastParsedNode(INode node) {
		this.lastParsedNode_ = node;
	}

	public void setLocationTranslator(LocatorTranslator locatorTranslator) {
		this.locationTranslator_ = locatorTranslator;
	}

	public void setPosition(ISourceNode node) {
	
	}

	public void setRoot(Element root) {
		this.root_ = root;
	}

	public void setTagPosition(ISourceNode node) {
		
	}

	public void skippedEntity(String name) throws SAXException {
		
	}

	public void startCDATA() throws SAXException {
		// Flushes text gathered before the section so the CDATA node gets only the section's own
		// characters.
		attachText();
		inCdata_ = true;
		currentCData_ = new CDataNode();
		this.currentNode_ = currentCData_;
	}

	/**
	 * Resets the root, the open element and the grammar, and creates fresh prefix, open-tag and
	 * ended-tag containers; document_ must already be set.
	 */
	public void startDocument() throws SAXException {


		root_ = null;
		current_ = null;
		validationDocument_ = null;

		prefixes_ = new Vector();

		docRoot_ = document_.getRoot();
		unendedElements_ = new Stack();
		endedElements_ = new Hashtable();

		

	}

	public void startDTD(String name, String publicId, String systemId)
	throws SAXException {
		// Declarations that follow are added to this DTD declaration until endDTD.
		this.currentDTD_ = new DTDDeclaration(name, publicId, systemId);
		this.currentNode_ = currentDTD_;
	}

	public void startElement(String namespaceURI, String localName,
			String name, Attributes atts) throws SAXException {

		Element tmp = new Element(name);
		
		// store the attributes
		attachAttributes(tmp, atts);

		this.lastParsedNode_ = tmp;

		// Pending text is flushed before current_ moves to the new element, so it is attached to
		// the parent.
		attachText();

		// The first element becomes the root and goes under the document root; later ones are
		// appended to the open element and become the open element.
		if ( this.root_ == null ){
			root_ = tmp;
			current_ = root_;
			document_.addChild(docRoot_,root_,docRoot_.childCount(),true);
		}else{
			document_.addChild(current_,tmp,current_.childCount(),true);
			current_ = tmp;	
		}
		
		// apply any attached prefix mappings ( ie like xmlns )
		// and if we're using a schema , we need to know what the target
		// namespace is, to know what set of prefixes are valid.
		attachNamespacePrefixes(current_);
	
		currentNode_ = current_;
		// Entries are pushed only when a locator was supplied, which is why endElement checks the
		// stack size before popping.
		if (locator_ != null) { // add to list of unended elements container
			unendedElements_.push(new OpenElement(tmp, locator_
					.getColumnNumber(), locator_.getLineNumber()));
		}


	}

	// attach text collected before this tag to the enclosing element
	private void attachText() {
		if (currentValueNode_ != null && currentValueNode_.getData()!=null ) {
			// Records the text length before the whitespace check. Whitespace-only text is
			// dropped, and the pending node is cleared either way so later characters start a new
			// one.
			currentValueNode_.setLength(currentValueNode_.toString().length());
			// don't save any whitespace
			if (currentValueNode_.toString().trim().length() > 0) {
				document_.addChild(current_, currentValueNode_, current_
						.childCount(), true);
			}
			currentValueNode_ = null;
		}
	}

	public void startEntity(String name) throws SAXException {

	}

	public void startPrefixMapping(String prefix, String uri) {
		prefixMapping_ = new NamespacePrefixMapping(prefix, uri);

		// An empty prefix marks a default namespace, stored without a parent under the name
		// "xmlns"; a null prefix skips this step.
		if ((prefix != null) && (prefix.length() < 1)) {
			prefixMapping_.setParent(null);
			prefixMapping_.setName("xmlns");
		}
		prefixMapping_.setData(uri);

		// note: we do not add this yet to the dom tree, because nodes in xpath
		// the namespaces are not an actual child of the element
		prefixes_.add(prefixMapping_);

	}
	/**
	 * 
	 * <pre>
	 * Applies any waiting namespaces, which are typically recieved before an
	 * element node into the attributes of it.
	 * </pre>
	 * @param node
	 */
	protected void attachNamespacePrefixes(Element node) {
		// add any prefixes just picked up on this element
		if (prefixes_ != null) {
			NamespacePrefixMapping prefix = null;
			// Each waiting mapping becomes an attribute of the element and is registered with the
			// document. The list is then cleared so the mappings apply to this one element only.
			for (int i = 0; i < prefixes_.size(); i++) {
				prefix = (NamespacePrefixMapping) prefixes_.elementAt(i);
				node.addAttribute(prefix);
				document_.addNamespace(prefix.getPrefix(),prefix.getURI());
			}
			prefixes_.clear();
		}
	}
	/**
	 * @param updateDocumentOnTheFly the updateDocumentOnTheFly to set
	 */
	public void setUpdateDocumentOnTheFly(boolean updateDocumentOnTheFly) {
		this.updateDocumentOnTheFly_ = updateDocumentOnTheFly;
	}

}
