package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IAttribute;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IEditInfo;
import butterfly.xmlview.model.interfaces.IEditable;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INamespacePrefixMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.ITag;

import java.util.Collection;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class Element
	extends MultiNode
	implements IElement, ISourceElement, IEditable, ITag, IScratchable {
	
    /**
     * Exact name of the default namespace declaration; prefixed forms such as "xmlns:x" do not
     * match it.
     */
    public static final String XML_NAMESPACE_ATTRIBUTE = "xmlns";

	private String name_;
	private String nameSpace_ = null;
	private AttributeList attributes_;
	private Hashtable prefixMappings_;
	/**
	 * -1 means the element has no separate end tag. toString then writes the "/>" form, and
	 * scratch creates no end scratch tag.
	 */
	private int endTagStart_ = -1;
	private int endTagLength_ = -1;

	//logging
	private static Logger logger_ = Logger.getLogger(Element.class);
	/**
	 * Constructor for Element.
	 */
	public Element(String name) {
		super();
		this.name_ = name;
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#addAttribute(int, IAttribute)
	 */
	public void addAttribute(int index, IAttribute attribute) {
		// The attribute list is created on first use; attributeCount treats a missing list as
		// empty.
		if ( attributes_ == null ) {
			attributes_ = new AttributeList();
		}
		attributes_.addAttribute(index, attribute);
		if ( attribute instanceof INamespacePrefixMapping ) {
			addPrefixMapping((INamespacePrefixMapping)attribute);
		}
		// An xmlns attribute sets this element's own default namespace from its data.
		if(attribute.getName().equals(XML_NAMESPACE_ATTRIBUTE)){
			setNameSpace(attribute.getData().toString());
		}
        // Only elements attached to a document notify listeners.
        if(getDocument() != null){
		    getDocument().nodeChanged(this);
        }
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#addAttribute(IAttribute)
	 */
	public void addAttribute(IAttribute attribute) {
		if ( attributes_ == null ) {
			attributes_ = new AttributeList();
		}
		attributes_.addAttribute(attribute);
		if ( attribute instanceof INamespacePrefixMapping ) {
			addPrefixMapping((INamespacePrefixMapping)attribute);
		}
		if(attribute.getName().equals(XML_NAMESPACE_ATTRIBUTE)){
			setNameSpace(attribute.getData().toString());
		}
        if(getDocument() != null){
		    getDocument().nodeChanged(this);
        }
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#attributeAt(int)
	 */
	public IAttribute attributeAt(int index) {
		// Valid only for 0 <= index < attributeCount().
		return attributes_.attributeAt(index);
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#attributeCount()
	 */
	public int attributeCount() {
		return (attributes_ == null ? 0 : attributes_.size());
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#clearAttributes()
	 */
	public void clearAttributes() {
		if ( attributes_ != null ) {
			attributes_.clear();
			if ( prefixMappings_ != null ) {
				prefixMappings_.clear();
				nameSpace_ = null;
			}
		}
        if(getDocument() != null){
		    getDocument().nodeChanged(this);
        }
	}




	/**
	 * @see butterfly.xmlview.model.interfaces.IEditable#getDescription()
	 */
	public String getDescription() {
		return "<p>The tag editor allows you to change the properties of an XML element</p>";
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditable#getEditableProperties()
	 */
	public IEditInfo[] getEditableProperties() {
		EditInfo info = new EditInfo(this);
		info.setPropertyName("");
		info.setDescription("The element's attributes.");
		return new IEditInfo[]{info};
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#getEndTagLength()
	 */
	public int getEndTagLength() {
		return endTagLength_;
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#getEndTagStart()
	 */
	public int getEndTagStart() {
		return endTagStart_;
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#getName()
	 */
	public String getName() {
		return name_;
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#getNameSpace()
	 */
	public String getNameSpace() {
		// A prefixed name resolves through the prefix mappings up the tree and may give null. An
		// unprefixed name uses this element's own namespace or inherits the nearest default from
		// element ancestors. Example: "a:b" gives resolvePrefix("a").
		String prefix = getPrefix();
		if(prefix == null && nameSpace_ == null){
			//see if the parent is an XML element and get its
			//namespace
			if(getParent() instanceof IElement){
				return ((IElement)getParent()).getDefaultNamespace();
			}else{
				return null;
			}
			
		}else if(prefix != null){
			return resolvePrefix(prefix);
		}else{
			return nameSpace_;
		}
	}

	public String getDefaultNamespace(){
		// Walks up element ancestors until one has its own namespace; returns null once a
		// non-element parent is reached.
		if(nameSpace_ == null && getParent() instanceof IElement){
			return ((IElement)getParent()).getDefaultNamespace();
		}else{
			return nameSpace_;
		}	
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IEditable#getTitle()
	 */
	public String getTitle() {
		return "Element: "+getName();
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#removeAttribute(IAttribute)
	 */
	public void removeAttribute(IAttribute attribute) {
		// Requires an attribute to have been added before, since the list is created lazily.
		attributes_.removeAttribute(attribute);
		if ( attribute instanceof INamespacePrefixMapping ) {
			removePrefixMapping(((INamespacePrefixMapping)attribute).getPrefix());
		}
		if(attribute.getName().equals(XML_NAMESPACE_ATTRIBUTE)){
			setNameSpace(null);
		}
        if(getDocument() != null){
		    getDocument().nodeChanged(this);
        }
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#removeAttributeAt(int)
	 */
	public void removeAttributeAt(int index) {
		removeAttribute(attributeAt(index));
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#setEndTagLength(int)
	 */
	public void setEndTagLength(int endTagLength) {
		endTagLength_ = endTagLength;
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#setEndTagStart(int)
	 */
	public void setEndTagStart(int endTagStart) {
		endTagStart_ = endTagStart;
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#shiftEnd(int)
	 */
	public void shiftEnd(int offset) {
		// Only the end tag's offset moves; its length stays the same.
		endTagStart_ += offset;
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#setName(java.lang.String)
	 */
	public void setName(String name) {
        // The name is assigned before nodeChanged so listeners see the new name. A detached
        // element just takes the name.
        if(getDocument() != null){
            getDocument().getPath(this);
 		    name_ = name;
		    getDocument().nodeChanged(this);
        }
		name_ = name;
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#setNameSpace(java.lang.String)
	 */
	public void setNameSpace(String nameSpace) {
		nameSpace_ = nameSpace;
        if(getDocument() != null){
		    getDocument().nodeChanged(this);
        }
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#toEndString()
	 */
	public String toEndString() {
		StringBuffer buf = new StringBuffer();
		buf.append("</");
		// The full name, prefix included, is used.
		buf.append(getName());
		buf.append(">");
		return buf.toString();
	}



	/**
	 * @see butterfly.xmlview.model.interfaces.IElement#toString()
	 */
	public String toString() {
		// Attribute data is written as is, without escaping. Example: name "a", attribute x=1 and
		// no end tag gives <a x="1"/>.
		StringBuffer buf = new StringBuffer();
		buf.append("<");
		buf.append(getName());
		for ( int i = 0; i < attributeCount(); i++ ) {
			buf.append(" ");
			buf.append(attributeAt(i).getName());
			buf.append("=\"");
			buf.append(attributeAt(i).getData());
			buf.append("\"");
		}
		if ( getEndTagStart() < 0 ) {
			buf.append("/");
		}
		buf.append(">");
		return buf.toString();
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IScratchable#scratch(boolean, int)
	 */
	public IScratchTag scratch(boolean caretOnBeginning, int position) {
		//if the caret is at the start of a tag, create a text tag
		if(caretOnBeginning && (position == getStart() || position == getEndTagStart())){
			ScratchTag scratchTag = new ScratchTag((IModelToSourceMapping)getDocument(),
																				getDocument(),
																				ScratchTag.TEXT_STATE,
																				position,
																				0);
			//if on the beginning, add it to this element's parent
			if(position == getStart()){
				int index = getParent().indexOfChild(this);
				getDocument().addChild(getParent(), scratchTag, index);
			}else{
				//otherwise, add it to the end of this element's children
				getDocument().addChild(this, scratchTag, childCount());
			}
			return null;
		}else{
			//else, clear out this element in the model. 
			//First create a ScratchTag.
			//Set the start and end tags and figure out which one 
			//were on, if any.

			ScratchTag startTag = null, endTag = null;
			startTag = new ScratchTag((IModelToSourceMapping)getDocument(),
																				getDocument(),
																				ScratchTag.CLOSED_STATE,
																				getStart(),
																				getLength());
			//set up endTag
			if(getEndTagStart() > -1){
				endTag = new ScratchTag((IModelToSourceMapping)getDocument(),
																					getDocument(),
																					ScratchTag.CLOSED_STATE,
																					getEndTagStart(),
																					getEndTagLength());
			}

			
			//grab this element's location in the tree, move its children
			//to this tag's parent, and replace this element with the
			//scratch tags, and, if needed, set their split tags
			int index = getParent().indexOfChild(this);
			INode parent = getParent();
			IDocument doc = getDocument();
			//1. Move its children to the parent
			int childCount = childCount();
			((XmlDocument)doc).moveNodes(this, 0, childCount(), parent, index);
			//2. remove this element from the document
			doc.removeChild(parent, this, false);
			//3. add the tag we created in its place
			doc.addChild(parent, startTag, index, false);
			//4. put the end tag after the moved children
			index++;
			index = index + childCount;
			if(endTag != null){
				doc.addChild(parent, endTag, index, false);
				//set up the split tags of the start and end tag
				if(position >= getStart()+getLength()){
					endTag.setSplitTag(startTag);
				}else{
					startTag.setSplitTag(endTag);
				}
			}
			//return the end tag if the caret is past the start tag
			if(position > getStart()+getLength()){
				return endTag;
			}else{
				return startTag;
			}
		}

		
	}

	/**
	 * Adds the namespace prefix mapping to the list of namespaces
	 * Also sets this element's namespace if the document namespace
	 * declaration is in its attribute list.
	 */
	protected void addPrefixMapping(INamespacePrefixMapping prefixmap ) {
		// A null prefix stands for a default namespace declaration and sets this element's
		// namespace. A repeated prefix replaces the earlier mapping.
		if ( prefixMappings_ == null ) {
			prefixMappings_ = new Hashtable(1);
		}
		if ( prefixmap.getPrefix() != null ) {
			prefixMappings_.put(prefixmap.getPrefix(), prefixmap);
		} else {
			setNameSpace(prefixmap.getURI());
		}
	}

	/**
	 * Removes a prefix mapping from this element's list
	 * of prefix mappings.
	 */
	protected void removePrefixMapping(String prefix) {
		// A null prefix is ignored; the default namespace is not cleared here.
		if ( prefix != null ) {
			prefixMappings_.remove(prefix);
		}
	}

	/**
	 * Returns the prefix mappings in this element
	 */
	public INamespacePrefixMapping[] getPrefixMappings() {
		// Returns null, not an empty array, if no prefixed mapping was ever added. Array order
		// follows the Hashtable and is unspecified.
		if ( prefixMappings_ == null ) {
			return null;
		}
		Collection c = prefixMappings_.values();
		return (INamespacePrefixMapping[])c.toArray( new INamespacePrefixMapping[0]);
	}

	/**
	 * Returns the prefix mapping for the given prefix,
	 * or null if this one does not exist
	 */
	public INamespacePrefixMapping getPrefixMapping(String prefix) {
		if ( prefixMappings_ == null ) {
			return null;
		}
		return (INamespacePrefixMapping)prefixMappings_.get(prefix);
	}

	/**
	 * Returns the namespace prefix in the
	 * name of this element
	 */
	public String getPrefix() {
		String prefix = null;
		// The split is at the first colon. Example: "xs:element" gives prefix "xs" and local name
		// "element"; a name without a colon has a null prefix.
		int index = getName().indexOf(':');
		if ( index > -1 ) {
			prefix = getName().substring(0, index);
		}
		return prefix;
	}

	/**
	 * Returns the local part of the name
	 */
	public String getLocalName() {
		String localName = null;
		int index = getName().indexOf(':');
		if ( index > -1 ) {
			localName = getName().substring(index+1);
		} else {
			localName = getName();
		}
		return localName;
	}

	/**
	 * Walks up the tree looking for a prefix that matches
	 * the one that has been passed in
	 */
	public String resolvePrefix(String prefix) {
		// This element's own mappings win over any ancestor's. Resolution returns null when it
		// reaches a non-element parent.
		INamespacePrefixMapping mapping = getPrefixMapping(prefix);
		if ( mapping == null && getParent() != null &&
				getParent() instanceof IElement ) {
			return ((IElement)getParent()).resolvePrefix(prefix);
		} else if ( mapping != null ) {
			return mapping.getURI();
		} else {
			return null;
		}
	}

	/**
	 * Implements IElement.getAttribute(String)
	 */
	public IAttribute getAttribute(String localName) {
		return getAttribute(null, localName);
	}

	/**
	 * Implements IElement.getAttribute(String, String)
	 */
	public IAttribute getAttribute(String namespaceURI, String localName) {
		// With a null namespace, the first attribute with a matching local name is returned.
		// Otherwise an unprefixed attribute is compared against this element's namespace and a
		// prefixed one against its resolved prefix.
		IAttribute resultAttribute = null;
		for ( int i = 0; i < attributeCount(); i++ ) {
			IAttribute attr = attributeAt(i);
			if ( attr.getLocalName().equals(localName)) {
			    System.out.println("same name");
				if ( namespaceURI == null ) {
					resultAttribute = attr;
					break;
				} else {
					String nsURI = getNameSpace();
					if ( attr.getPrefix() != null ) {
						nsURI = resolvePrefix(attr.getPrefix());
					}
					if ( namespaceURI.equals(nsURI)) {
						resultAttribute = attr;
						break;
					}
				}
			}
		}
		return resultAttribute;
	}


	/**
	 * Copies the name, own namespace and attribute copies. Children, prefix mappings of the
	 * original and source positions are not copied. Adding an xmlns attribute copy sets the
	 * namespace again from its data.
	 */
	protected INode createNode(){
		Element el = new Element(getName());
		el.setNameSpace(nameSpace_);
		for(int i = 0; i < attributeCount(); i++){
			el.addAttribute(attributeAt(i).createCopy());
		}
		return el;
	}

}
