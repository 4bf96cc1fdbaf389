/*
 * DTD node for the declaration of a single attribute of an element, serialized by toXml.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDTDAttributeListDeclaration;
import butterfly.xmlview.model.interfaces.INode;

public class AttributeDeclaration extends DTDNode implements IDTDAttributeListDeclaration {
	private String defaultValue_, element_, name_, type_, value_;

public AttributeDeclaration(String element, String name, String type, String defaultValue, String value) {
    super();
    element_ = element;
    name_ = name;
    type_ = type;
    defaultValue_ = defaultValue;
    value_ = value;    
}

public String getDefaultValue() {
	return defaultValue_;
}

public String getElement() {
	return element_;
}

public String getName() {
	return name_;
}

public String getType() {
	return type_;
}
public String getValue() {
	return value_;
}

public void setDefaultValue(String newDefaultValue) {
	defaultValue_ = newDefaultValue;
}

public void setElement(String newElement) {
	element_ = newElement;
}

public void setName(String newName) {
	name_ = newName;
}

public void setType(String newType) {
	type_ = newType;
}
public void setValue(String value) {
	this.value_ = value;
}
public String toString() {    
    return toXml();
}

/**
 * The default is written unquoted and the value is written quoted. For element "p", name "align",
 * type "CDATA", a null default and value "left", the result is <!ATTLIST p align CDATA "left">.
 */
public String toXml() {
	StringBuffer buffer = new StringBuffer();
	
	buffer.append("<!ATTLIST ");
	buffer.append(getElement());
	buffer.append(" ");
	buffer.append(getName());
	buffer.append(" ");
	buffer.append(getType());
	
	if (getDefaultValue() != null) {
		buffer.append(" ");
		buffer.append(getDefaultValue());
	}
	
	if (getValue() != null) {
		buffer.append(" \"");
		buffer.append(getValue());
		buffer.append("\"");
	}
	
	buffer.append(">");
	
	return buffer.toString(); 	
}    

    /**
     * The copy carries the same element, name, type, default and value strings.
     */
    protected INode createNode() {
    	return new AttributeDeclaration(getElement(), getName(), getType(), getDefaultValue(), getValue());
    }
}
