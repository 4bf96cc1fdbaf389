/*
 * Represents a DTD element declaration as a name and a content model string, written out by toXml
 * and duplicated by createNode.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDTDElementDeclaration;
import butterfly.xmlview.model.interfaces.INode;

public class ElementDeclaration
	extends DTDNode
	implements IDTDElementDeclaration{
	private String name_;
	private String model_;
	/**
	 * Constructor for ElementDeclaration.
	 * @param name
	 * @param model
	 */
	public ElementDeclaration(String name, String model) {
		super();
		this.name_ = name;
		this.model_ = model;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDTDElementDeclaration#getModel()
	 */
	public String getModel() {
		return model_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDTDElementDeclaration#getName()
	 */
	public String getName() {
		return name_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDTDElementDeclaration#setModel(String)
	 */
	public void setModel(String model) {
		model_ = model;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDTDElementDeclaration#setName(String)
	 */
	public void setName(String name) {
		name_ = name;
	}
	
	public String toString(){
		return toXml();
	}
	
	public String toXml(){
		// Name note with model (#PCDATA) gives <!ELEMENT note (#PCDATA)>. The model is inserted
		// verbatim, and a null part prints as null.
		StringBuffer b = new StringBuffer("<!ELEMENT ");
		b.append(getName());
		b.append(" ");
		b.append(getModel());
		b.append(">");
		return b.toString();
	}
	
	protected INode createNode(){
		// The copy is a new declaration holding the same name and model strings.
		return new ElementDeclaration(getName(), getModel());
	}

}
