/*
 * Named attribute value that belongs to an element. Its name may carry a prefix before the first
 * colon.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IAttribute;
import butterfly.xmlview.model.interfaces.IElement;

public class Attribute implements IAttribute {
	private String data_;
	private String name_;
	private IElement parent_;

public Attribute(IElement parent, String name) {
	super();
	name_ = name;
	parent_ = parent;
}

public Attribute(String name) {
	this.name_ = name;
}

public Attribute(String name, String data) {
	this.name_ = name;
	this.data_ = data;
}

public String getData() {
	return data_;
}

public String getName() {
	return name_;
}

public String getPrefix() {
    // "xml:lang" gives the prefix "xml", and getLocalName gives "lang". Without a colon, the
    // prefix is null and the local name is the whole name.
    int x = name_.indexOf(":");
    if (x > -1)
        return name_.substring(0, x);
    else
        return null;
}    

public String getLocalName() {
    int x = name_.indexOf(":");
    if (x > -1)
        return name_.substring(x + 1);
    else
        return name_;
}    

public IElement getParent() {
	return parent_;
}

/**
 * Stores the value with '<', '>' and '"' escaped as entities.
 * @param newData java.lang.String
 */
public void setData(String newData) {
	// newData must not be null. For example, a<"b" is stored as a&lt;&quot;b&quot;, and '&' is
	// left as it is.
	data_ = newData.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\\\"", "&quot;");
}

public void setName(String newName) {
	name_ = newName;
}

public void setParent(IElement newParent) {
	parent_ = newParent;
}

public String toString() {
	return getName() + "=" + "\"" + getData() + "\"";
}

	public IAttribute createCopy() {
		// The two-argument constructor stores the data without escaping it again, and the copy has
		// no parent.
		IAttribute at = new Attribute(getName(), getData());
		return at;
	}
}
