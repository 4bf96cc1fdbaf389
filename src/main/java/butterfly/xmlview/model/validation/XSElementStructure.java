/*
 * Describes one Xerces XML Schema element declaration together with its attribute uses and the
 * structures allowed as its children. The builder adds child structures through
 * addPossibleSubElement. Validation and child suggestions go to an XSElementValidator that is
 * created on first use and then reused. The substitution group handler is kept here so the
 * validator can pass it into every content-model transition.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IOccurrence;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeValidationError;
import butterfly.xmlview.model.validation.interfaces.INodeValidator;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.impl.xs.SubstitutionGroupHandler;
import org.apache.xerces.impl.xs.psvi.XSAttributeUse;
import org.apache.xerces.impl.xs.psvi.XSElementDeclaration;

public class XSElementStructure implements IElementStructure, INodeValidator
{
	/**
	 * When set, overrides the declaration's namespace; otherwise getNamespace falls back to the
	 * declaration.
	 */
	private String namespace_;
	private XSElementDeclaration structure_;
	private XSElementValidator facade_;
	private XSAttributeUse[] attributes_;
	private Vector subelements_;
	private SubstitutionGroupHandler substitutionGroupHandler_;
	public XSElementStructure(XSElementDeclaration structure, XSAttributeUse[] attributes, SubstitutionGroupHandler substitutionGroupHandler)
	{
		structure_ = structure;
		attributes_ = attributes;
		subelements_ = new Vector();
		substitutionGroupHandler_ = substitutionGroupHandler;
	}
	
	public IOccurrence getOccurrence(IElementStructure subElementStructure)
	{
		return null;
	}
	
	public String attributeAt(int index)
	{
		return attributes_[index].getAttrDeclaration().getName();
	}
	public int attributeCount()
	{
		return attributes_.length;
	}
	public String getName()
	{
		return structure_.getName();
	}
	public String getNamespace()
	{
		if(namespace_ != null)
		{
			return namespace_;
		}
		return structure_.getNamespace();
	}
	public void setNamespace(String namespace)
	{
		namespace_ = namespace;
	}
	/**
	 * Suppose neither the child nor this declaration has a namespace, but this structure was given
	 * one. The child is then updated in place to inherit it, so unqualified children follow the
	 * namespace assigned to their parent.
	 */
	public IElementStructure subElementAt(int index)
	{
		IElementStructure subElement = (IElementStructure)subelements_.elementAt(index);
		if(subElement.getNamespace() == null && structure_.getNamespace() == null && this.getNamespace() != null)
		{
			subElement.setNamespace(this.getNamespace());
		}
		return subElement;
	}
	public int subElementCount()
	{
		return subelements_.size();
	}
	public void addPossibleSubElement(IElementStructure element)
	{
		subelements_.add(element);
	}
	/**
	 * Asks the validator which declarations may follow the children placed before childPosition.
	 * It then keeps only the child structures whose declaration is in that list. Every child must
	 * be an XSElementStructure for the cast to hold.
	 */
	public IElementStructure[] allowedElementsAt(IElement element, int childPosition)
	{
		Vector declarations = ((XSElementValidator)getValidator()).whatCanGoHere(element, childPosition);
		Vector allowed = new Vector();
		for(int i = 0; i < subElementCount(); i++)
		{
			if(declarations.contains(((XSElementStructure)subelements_.elementAt(i)).getDeclaration()))
			{
				allowed.add(subElementAt(i));
			}
		}
		return (IElementStructure[])allowed.toArray(new IElementStructure[0]);
	}
	/**
	 * Created once, so the content model built inside the validator is cached across calls.
	 */
	public INodeValidator getValidator()
	{
		if(facade_ == null)
		{
			facade_ = new XSElementValidator(this, attributes_);
		}
		return facade_;
	}
	
	public INodeValidationError[] validate(INode node)
	{
		return getValidator().validate(node);
	}
	public SubstitutionGroupHandler getSubstitutionGroupHandler() {
		return substitutionGroupHandler_;
	}
	public void setSubstitutionGroupHandler(
			SubstitutionGroupHandler substitutionGroupHandler) {
		substitutionGroupHandler_ = substitutionGroupHandler;
	}
	public XSElementDeclaration getDeclaration()
	{
		return structure_;
	}
	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IElementStructure#getDefaultContent(butterfly.xmlview.model.interfaces.IElement)
	 */
	public void getDefaultContent(IElement toBePopulated)
	{
		// A new Hashtable is handed in on each call, so nothing collected by an earlier call
		// carries over.
		SchemaValidationDocument.getDefaultContent(getDeclaration(), toBePopulated, new Hashtable());
	}
}
