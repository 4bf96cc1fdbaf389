/*
 * Wraps a Xerces DTD element declaration and its attribute declarations, both to check model
 * elements and to fill new elements with default content. validate turns the children into QNames,
 * runs the declaration's content model over them, then checks required attributes.
 * allowedElementsAt asks the same content model what may follow a prefix of the children and maps
 * the answers to sub-element structures. getDefaultContent uses allowedElementsAt to append a
 * chain of children, recursing into each child's own structure.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.Attribute;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IOccurrence;
import butterfly.xmlview.model.interfaces.IValueNode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeValidationError;
import butterfly.xmlview.model.validation.interfaces.INodeValidator;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.dtd.XMLAttributeDecl;
import org.apache.xerces.impl.dtd.XMLElementDecl;
import org.apache.xerces.impl.dtd.XMLSimpleType;
import org.apache.xerces.xni.QName;

/**
 *	Defines the structure of a DTD element for validation.
 */

public class DTDElementStructure implements IElementStructure, INodeValidator {

	/**
	 * The content model validator on this declaration drives validate and allowedElementsAt. When
	 * it is null, the element's children are not checked.
	 */
	private XMLElementDecl elementDeclaration_;
	private XMLAttributeDecl[] attributes_;
	/**
	 * Maps the child QNames returned by the content model to the structures for those children.
	 * elementIndex_ is an array of its values, used for access by index.
	 */
	private Hashtable subelements_;
	private IElementStructure[] elementIndex_;
	private static final Logger logger_ = Logger.getLogger(DTDElementStructure.class);
	/**
	 * Reports only the first declared required attribute that the element lacks, as a one-entry
	 * array. Returns null when none is missing or no attributes are declared.
	 */
	public INodeValidationError[] validateAttributes(IElement element) {
		NodeValidationError err = null;		
		INodeValidationError[] retval = null;
		
		if (attributes_ != null) {
			String attName = null;
			Object att = null;
			
			for(int i=0; i<attributes_.length; i++){
				attName = attributes_[i].name.localpart;
				att = element.getAttribute(attName);
				
				if(att==null && attributes_[i].simpleType.defaultType== XMLSimpleType.DEFAULT_TYPE_REQUIRED) {
					err = new NodeValidationError();
					err.invalidNode = element;
					err.validationContext = element;
					err.errorMessage = "The required attribute \"" + attName + "\" is missing";
					retval = new INodeValidationError[]{err};
					break;
				}
			}
		}
		
		return retval;

	}

public INodeValidationError[] validate(INode node) {
	logger_.debug("DTDElementStructure.validate: " + node);
	INodeValidationError[] retval = null;
	NodeValidationError err = null;
	IElementStructure[] allowedStructs = null;
	// Children that are neither value nodes nor elements produce no QName, so a position in qnames
	// can differ from the matching child position.
	QName[] qnames = getQNames(node,0,node.childCount());
	String errorMessage= null;

	int validationCode = -1; // index of the offending child, or -1 if the content is valid
	
	if(elementDeclaration_==null) return null;

	if(elementDeclaration_.contentModelValidator == null)
		return validateAttributes((IElement)node);

	// The result is -1 when the children fit, the index of the first child that does not fit, or
	// qnames.length when every child fits but the model needs more.
	validationCode = elementDeclaration_.contentModelValidator.validate(qnames, 0, qnames.length);

	// check to see if we are missing a required element
	if (validationCode == qnames.length) {
		
		// check for missing required subelements
		allowedStructs = this.allowedElementsAt((IElement)node,node.childCount());
		
		// allowedElementsAt returns an empty array rather than null, so this branch always reports
		// an error. The expected list shows what may follow all current children, with a namespace
		// in quotes before the name when there is one.
		if (allowedStructs != null) {
				IElementStructure struct = null;
				errorMessage = "One or more required children are missing. Expected one of:(";

				for(int i=0; i<allowedStructs.length; i++){
					struct = allowedStructs[i];
					if (struct.getNamespace() != null) 
						errorMessage += "\"" + struct.getNamespace() + "\":" + struct.getName();
					else
						errorMessage += struct.getName();
					if(i<allowedStructs.length-1) errorMessage += ",";
				}
				
				errorMessage += ")";
	
				err = new NodeValidationError();
				err.validationContext = node;
				err.invalidNode = node;
				err.errorMessage = errorMessage;
				retval = new NodeValidationError[]{err};
			}
	}
	// we have an invalid node
	else if(validationCode >= 0 && validationCode < qnames.length) {
		// the qnames leave out comments and processing instructions
		validationCode = childIndex(node, validationCode);
		err = new NodeValidationError();
		err.errorMessage = node.childAt(validationCode) + " is not allowed here. Expected one of the following:(";
		allowedStructs = this.allowedElementsAt((IElement)node,validationCode);
		
		if(allowedStructs != null) {
			for(int i=0; i<allowedStructs.length; i++){
				if(allowedStructs[i] != null) {
					err.errorMessage += allowedStructs[i].getName();
					if(i<allowedStructs.length-1) err.errorMessage += " | ";
				}
			}
		}

		err.errorMessage += ")";		
		err.invalidNode = node.childAt(validationCode);
		err.validationContext = node;
		retval = new NodeValidationError[]{err};
	}

	// no content error found, validate the attributes
	if (retval == null) {
		// Attributes are checked only when the content has no error, so at most one error is
		// returned.
		retval = validateAttributes((IElement)node);
	}
	
	return retval;
		
}

	public DTDElementStructure(XMLElementDecl elementDecl, XMLAttributeDecl[] attributes, Hashtable subelements) {
		super();
		attributes_ = attributes;
		elementDeclaration_ = elementDecl;
		setSubelements(subelements);
	}

	/**
	 * Passes the first location children to the content model's whatCanGoNext and keeps the names
	 * that have a structure in subelements_. Returns an empty array, never null, when there is no
	 * content model or nothing can follow.
	 */
	public IElementStructure[] allowedElementsAt(IElement elementNode, int location) {

		// get a qname array representation of the node's children up to the supplied location
		QName[] qnames = getQNames(elementNode,0,location);
		
		if(elementDeclaration_.contentModelValidator == null) return new IElementStructure[]{};
		QName[] nextNamespaces = elementDeclaration_.contentModelValidator.whatCanGoNext(qnames,0,qnames.length);
		if(nextNamespaces == null) return new IElementStructure[]{};

		// a name without a declaration has no structure to offer
		Vector elements = new Vector();
		for(int i=0; i<nextNamespaces.length; i++){
			if(subelements_.get(nextNamespaces[i]) != null) elements.add(subelements_.get(nextNamespaces[i]));
		}
		
		return (IElementStructure[])elements.toArray(new IElementStructure[]{});

	}
	/**
	 * A value node becomes a QName with every part null, and an element becomes a QName with its
	 * prefix, local name, full name and namespace. The range is clipped to childCount, so an
	 * endLocation past the end gives the QNames up to the last child.
	 */
	protected QName[] getQNames(INode node, int startLocation, int endLocation){
		Vector namespaces = new Vector();
		QName qname = null;

		for(int i=startLocation; i<endLocation && i<node.childCount(); i++){
			
			INode child = node.childAt(i);
			
			if(child instanceof IValueNode) {
				qname = new QName(null, null,null,null);
				namespaces.add(qname);
			}
			else if(child instanceof IElement) {
				IElement elementChild = (IElement)child;
				// Xerces compares names by identity: hand them in interned
				qname = new QName(elementChild.getPrefix(), elementChild.getLocalName().intern(), elementChild.getName().intern(), elementChild.getNameSpace());
				namespaces.add(qname);
			}
	
		}
		return (QName[])namespaces.toArray(new QName[]{});
	}
	/**
	 * Returns the index of the child that getQNames gave the qname at qnameIndex.
	 */
	protected int childIndex(INode node, int qnameIndex) {
		// When fewer than qnameIndex+1 children are counted, the loop runs to the end and
		// childCount is returned.
		int i = 0;
		for(; i<node.childCount(); i++) {
			INode child = node.childAt(i);
			if((child instanceof IValueNode || child instanceof IElement) && qnameIndex-- == 0) break;
		}
		return i;
	}
	public IOccurrence getOccurrence(IElementStructure struct) {
		return null;
	}
	/**
	 * Returns the attribute's raw name, which may carry a prefix, while getName returns only the
	 * local part.
	 */
	public String attributeAt(int i) {
		return attributes_[i].name.rawname;
	}
	public int attributeCount() {
		return attributes_.length;
	}
	public String getName() {
		return elementDeclaration_.name.localpart;
	}
	public String getNamespace() {
		return elementDeclaration_.name.uri;
	}
	/**
	 * Reads elementIndex_, the array copied from the table in setSubelements, so the order follows
	 * the Hashtable's values.
	 */
	public IElementStructure subElementAt(int i) {
		return elementIndex_[i];
	}
	public int subElementCount() {
		if(subelements_ == null)
			return 0;
		else
			return subelements_.size();
	}
	/**
	 * Adds every declared attribute whose default type is neither implied nor default, using the
	 * simple type's name as the value, and updates the node once if any were added. Then, for
	 * positions 0 to 19, it asks what may follow the first i children, appends the first candidate
	 * and recurses into it. For a model (a, b) on an empty element, i=0 appends a, i=1 appends b,
	 * and later positions find nothing. It returns as soon as the first candidate is null or
	 * already visited, such as the element itself.
	 */
	public void getDefaultContent(IElement element) {
		boolean changeMade = false;
		
		for(int i=0; i<attributes_.length; i++){
			if (attributes_[i].simpleType.defaultType != XMLSimpleType.DEFAULT_TYPE_IMPLIED && attributes_[i].simpleType.defaultType != XMLSimpleType.DEFAULT_TYPE_DEFAULT) {
				Attribute newAtt = new Attribute(attributes_[i].name.localpart, "" + attributes_[i].simpleType.name);
				element.addAttribute(newAtt);
				changeMade = true;
			}
		}
		if(changeMade) element.getDocument().updateNode(element, true);

		Hashtable visited = new Hashtable();
		visited.put(element.getNameSpace() + element.getLocalName(), Boolean.TRUE);
		final int MAX_ALLOWED = 20;
		IElementStructure[] allowedStructs = null;
		
		for(int i=0; i<MAX_ALLOWED; i++){
			allowedStructs = this.allowedElementsAt(element, i);
			if (allowedStructs != null && allowedStructs.length > 0) {
				if ((allowedStructs[0] == null) || visited.get(allowedStructs[0].getNamespace() + allowedStructs[0].getName()) != null) return;
//				If there are multiple possibilities for the default child choose the first one
				Element child = new Element(allowedStructs[0].getName());
				element.getDocument().addChild(element, child, element.childCount(), true);
				// Requires the structures in subelements_ to be DTDElementStructure instances.
				DTDElementStructure def = (DTDElementStructure)allowedStructs[0];
				    def.getDefaultContent(child, visited);
			}
	    }		
	}	
	/**
	 * Fills the element the same way as the one-argument form, but a null or visited candidate
	 * only skips that position instead of ending the loop. Because the visited table is shared,
	 * each element type is expanded at most once across the whole recursion, which stops recursive
	 * content models from looping.
	 */
	public void getDefaultContent(IElement element, Hashtable visited) {
		boolean changeMade = false;
		
		for(int i=0; i<attributes_.length; i++){
			if (attributes_[i].simpleType.defaultType != XMLSimpleType.DEFAULT_TYPE_IMPLIED && attributes_[i].simpleType.defaultType != XMLSimpleType.DEFAULT_TYPE_DEFAULT) {
				Attribute newAtt = new Attribute(attributes_[i].name.localpart, "" + attributes_[i].simpleType.name);
				element.addAttribute(newAtt);
				changeMade = true;
			}
		}
		if(changeMade) element.getDocument().updateNode(element, true);

		visited.put(element.getNameSpace() + element.getLocalName(), Boolean.TRUE);
		final int MAX_ALLOWED = 20;
		IElementStructure[] allowedStructs = null;
		
		for(int i=0; i<MAX_ALLOWED; i++){
			allowedStructs = this.allowedElementsAt(element, i);
			if (allowedStructs != null && allowedStructs.length > 0 && allowedStructs[0] != null
					&& visited.get(allowedStructs[0].getNamespace() + allowedStructs[0].getName()) == null) {
//				If there are multiple possibilities for the default child choose the first one
				Element child = new Element(allowedStructs[0].getName());
				element.getDocument().addChild(element, child, element.childCount(), true);
				if (allowedStructs.length <= 0) return;
				DTDElementStructure def = (DTDElementStructure)allowedStructs[0];
				def.getDefaultContent(child, visited);
			}
	    }		
	}	
	public INodeValidator getValidator() {
		return this;
	}
	public Hashtable getSubelements() {
		return subelements_;
	}
	/**
	 * elementIndex_ is copied from the table's values here, so later changes to the table show in
	 * subElementCount but not in subElementAt. A null table makes both empty.
	 */
	public void setSubelements(Hashtable subelements) {
		if(subelements != null){
			elementIndex_ = (IElementStructure[])subelements.values().toArray(new IElementStructure[0]);
		}
		else{
			elementIndex_ = new IElementStructure[0];
		}
		this.subelements_ = subelements;
	}
	/**
	 * Builds text of the form "DTDElementStructure: <name>", then the allowed sub-element names
	 * and the raw attribute names, each list in parentheses.
	 */
	public String toString() {
		String retval = "DTDElementStructure: " + elementDeclaration_.name;
		
		retval += "\nAllowedSubElements:(";
		
		for(int i=0; i<subElementCount(); i++){
			
			retval += subElementAt(i).getName();
			if(i<subElementCount()-1)retval += ",";
		}
		
		retval += ")\nAllowedAttributes:(";
		
		for(int i=0; i<attributeCount(); i++){
			
			retval += attributeAt(i);
			if(i<attributeCount()-1)retval += ",";
		}
		
		retval += ")";
		
		return retval;
	}
	/**
	 * Does nothing: getNamespace always reads the declaration's uri, so a namespace set by a
	 * caller is not kept.
	 */
	public void setNamespace(String namespace) {
	}
}
