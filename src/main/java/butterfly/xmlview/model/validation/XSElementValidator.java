/*
 * Checks an element against its Xerces schema declaration. Its children are fed one by one through
 * the complex type's content model, text is rejected unless the type is mixed, and required
 * attributes are checked last. getContentModel builds the model once and also records whether the
 * type is mixed; validate(IElement) obtains the model through it before the child loop reads
 * mixed_. whatCanGoHere replays the same transitions to list what may be inserted at a position,
 * and getQName picks the namespace each child is matched under. The result is a one-element array
 * for the first problem found, or null when nothing is wrong.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.interfaces.IDTDNode;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IValueNode;
import butterfly.xmlview.model.validation.interfaces.IElementValidator;
import butterfly.xmlview.model.validation.interfaces.INodeValidationError;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.xs.XSComplexTypeDecl;
import org.apache.xerces.impl.xs.models.CMBuilder;
import org.apache.xerces.impl.xs.models.CMNodeFactory;
import org.apache.xerces.impl.xs.models.XSCMValidator;
import org.apache.xerces.impl.xs.psvi.XSAttributeUse;
import org.apache.xerces.impl.xs.psvi.XSElementDeclaration;
import org.apache.xerces.impl.xs.psvi.XSObject;
import org.apache.xerces.impl.xs.psvi.XSTypeDefinition;
import org.apache.xerces.xni.QName;

public class XSElementValidator implements IElementValidator
{
	private XSElementStructure element_;
	private XSCMValidator validator_;

	private QName qName_;
	private boolean mixed_ = false;
	private XSAttributeUse[] attributes_;
	private static Logger logger_ = Logger.getLogger(XSElementValidator.class);
	
	public XSElementValidator(XSElementStructure element, XSAttributeUse[] attributes)
	{
		element_ = element;
		attributes_ = attributes;
	}
	/**
	 * Reports only the first required attribute, in declaration order, that the element lacks.
	 * Null attribute uses, or no missing attribute, give null.
	 */
	public INodeValidationError[] validateAttributes(IElement toBeValidated)
	{
		if(attributes_ != null)
		{
			NodeValidationError error = null;
			String name;
			XSAttributeUse attribute = null;
			for(int i = 0; i < attributes_.length; i++)
			{
				attribute = attributes_[i];
				name = attribute.getAttrDeclaration().getName();
				if(toBeValidated.getAttribute(name) == null && attribute.getRequired())
				{
					error = new NodeValidationError();
					error.errorMessage = "The required attribute \""+name+"\" is missing";
					error.validationContext = toBeValidated;
					error.invalidNode = toBeValidated;
					return new INodeValidationError[]{error};
				}
			}
		}
		return null;
	}
	
	/**
	 * Only complex types have a content model. Simple-typed elements get null, meaning no errors,
	 * and their attributes are not checked.
	 */
	public INodeValidationError[] validate(IElement toBeValidated)
	{
		XSTypeDefinition type = element_.getDeclaration().getTypeDefinition();
		if(type instanceof XSComplexTypeDecl)
		{
			return validate(getContentModel(), toBeValidated);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the content model of the element's complex type, null if it has none.
	 */
	protected XSCMValidator getContentModel()
	{
		XSTypeDefinition type = element_.getDeclaration().getTypeDefinition();
		if(validator_ == null && type instanceof XSComplexTypeDecl)
		{
			mixed_ = (((XSComplexTypeDecl)type).getContentType() == XSComplexTypeDecl.CONTENTTYPE_MIXED);
			CMNodeFactory nodeFactory = new CMNodeFactory();
			CMBuilder builder = new CMBuilder(nodeFactory);
			validator_ = ((XSComplexTypeDecl)type).getContentModel(builder);
		}
		return validator_;
	}

	/**
	 * Returns the declarations that may follow the element's children before the position.
	 */
	public Vector whatCanGoHere(IElement element, int position)
	{
		XSCMValidator theValidator = getContentModel();
		if(theValidator == null)
		{
			return new Vector();
		}
		// Replays the transitions for element children before position and skips text and other
		// nodes. For children [a, text, b] and position 2, only a is fed in.
		int[] state = theValidator.startContentModel();
		for(int i = 0; i < position && i < element.childCount(); i++)
		{
			if(element.childAt(i) instanceof IElement)
			{
				theValidator.oneTransition(getQName((IElement)element.childAt(i), theValidator, state), state, element_.getSubstitutionGroupHandler());
			}
		}
		return theValidator.whatCanGoHere(state);
	}

	/**
	 * Returns the qname the content model matches the child element by.
	 */
	protected QName getQName(IElement element, XSCMValidator theValidator, int[] state)
	{
		String namespace = element.getNameSpace();
		// Namespace remapping applies only when this element has a namespace; otherwise the
		// child's own namespace is used unchanged.
		if(element_.getNamespace() != null)
		{
			// Children in this element's namespace are matched against the declaration's own namespace
			if(namespace != null && element_.getNamespace().equals(namespace))
			{
				namespace = element_.getDeclaration().getNamespace();
			}
			else if(namespace == null && !declaresUnqualified(theValidator.whatCanGoHere(state), getLocalName(element.getName())))
			{
				namespace = "''";
			}
		}
		// Prefix and local part come from splitting the child's qualified name at its first colon.
		return new QName(getPrefix(element.getName()), getLocalName(element.getName()), element.getName(), namespace);
	}

	/**
	 * Returns true if one of the declarations is a local element of that name with no namespace.
	 */
	protected boolean declaresUnqualified(Vector declarations, String localName)
	{
		for(int i = 0; i < declarations.size(); i++)
		{
			XSObject declaration = (XSObject)declarations.elementAt(i);
			if(declaration instanceof XSElementDeclaration && declaration.getNamespace() == null && localName.equals(declaration.getName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * "xs:item" gives "xs", and a name without a colon gives null.
	 */
	protected String getPrefix(String name)
	{
		int index = name.indexOf(':');
		if(index > -1)
		{
			return name.trim().substring(0, index);
		}
		return null;
	}
	/**
	 * "xs:item" gives "item", and a name without a colon is returned whole.
	 */
	protected String getLocalName(String name)
	{
		int index = name.indexOf(':');
		if(index > -1)
		{
			return name.trim().substring(index+1);
		}
		return name;
	}
	/**
	 * Walks the children in order and stops at the first failure. DTD nodes are skipped, and text
	 * in a non-mixed type is an error unless it is a scratch tag. Each element advances the
	 * content-model state. Only when every child passes does it check that the model may end here,
	 * and only then are the attributes checked.
	 */
	protected INodeValidationError[] validate(XSCMValidator theValidator, IElement toBeValidated)
	{
		if(theValidator == null)
		{
			return validateAttributes(toBeValidated); // no content model
		}

		INode node;
		IElement element;
		// oneTransition updates the state array in place, so it carries the position in the model
		// from one child to the next.
		int[] state = theValidator.startContentModel();
		int[] lastState = state;
		for(int i = 0; i < toBeValidated.childCount(); i++)
		{
			node = toBeValidated.childAt(i);
			if(node instanceof IDTDNode)
			{
				continue;
			}
			if(node instanceof IValueNode && !mixed_)
			{
				if(!(node instanceof IScratchTag))
				{
					NodeValidationError error = new NodeValidationError();
					error.validationContext = toBeValidated;
					error.errorMessage = "Only elements with MIXED content may contain text";
					error.invalidNode = node;
					return new NodeValidationError[]{error};
				}
			}
			if(node instanceof IElement)
			{
				element = (IElement)node;
				QName qname = getQName(element, theValidator, state);
				logger_.debug("qname: "+qname+" : "+element.getNameSpace());
				theValidator.oneTransition(qname, state, element_.getSubstitutionGroupHandler());
				// Xerces marks a rejected transition by putting an error code in the first slot of
				// the state.
				if (state[0] == XSCMValidator.FIRST_ERROR || state[0] == XSCMValidator.SUBSEQUENT_ERROR)
				{
					NodeValidationError error = new NodeValidationError();
					error.errorMessage = ""+element.getName()+" is not allowed here. Expected one of:"+xsObjectVectorToString(theValidator.whatCanGoHere(lastState));
					error.invalidNode = node;
					error.validationContext = toBeValidated;
					return new NodeValidationError[]{error};
				}
				lastState = state;
			}
		}
		// Fails when the children stop before the content model reaches an accepting state, for
		// example a sequence (a,b) with only a present.
		if(!theValidator.endContentModel(state))
		{
			NodeValidationError error = new NodeValidationError();
			error.errorMessage = "One or more required children are missing. Expected one of:"+xsObjectVectorToString(theValidator.whatCanGoHere(lastState));
			error.invalidNode = toBeValidated;
			error.validationContext = toBeValidated;
			return new NodeValidationError[]{error};
		}
		return validateAttributes(toBeValidated);
	}
	
	/**
	 * Joins the declaration names in parentheses: names a and b give "(a,b)", and an empty vector
	 * gives "()".
	 */
	public String xsObjectVectorToString(Vector objects)
	{
		StringBuffer buf = new StringBuffer().append("(");
		for(int i = 0; i < objects.size(); i++)
		{
			buf.append(((XSObject)objects.elementAt(i)).getName());
			if(i < objects.size()-1)
			{
				buf.append(",");
			}
		}
		buf.append(")");
		return buf.toString();
	}
	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.INodeValidator#validate(butterfly.xmlview.model.interfaces.INode)
	 */
	public INodeValidationError[] validate(INode toBeValidated)
	{
		// Non-element nodes are not checked and give null.
		if(toBeValidated instanceof IElement)
		{
			return validate((IElement)toBeValidated);
		}
		else
		{
			return null;
		}
	}
	/**
	 * Built once from this element's name and namespace and cached, so a later setNamespace on the
	 * structure does not change it.
	 */
	public QName getQName()
	{
		if(qName_ == null)
		{
			qName_ = new QName(getPrefix(element_.getName()), getLocalName(element_.getName()), element_.getName(), element_.getNamespace());
		}
		return qName_;
	}
}
