/*
 * Ordered list of an element's attributes, kept in a Vector next to the element's name.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IAttribute;

import java.util.Vector;

public class AttributeList {
    private Vector data_;
	private String elementName_;

public AttributeList() {
    data_ = new Vector();
}

/**
 * Inserting shifts later attributes up by one, and index must lie between 0 and size(). The
 * one-argument overload appends.
 */
public void addAttribute(int index, IAttribute attribute) {
    data_.add(index, attribute);
}

public void addAttribute(IAttribute attribute) {
    addAttribute(data_.size(), attribute);
}

public IAttribute attributeAt(int index) {
    return (IAttribute) data_.elementAt(index);
}

public void clear() {
	if (data_ != null)
		data_.clear();
}

	public void removeAttribute(IAttribute toRemove) {
		// Removes only the first entry equal to toRemove.
		data_.removeElement(toRemove);
	}
	
	public void removeAttributeAt(int index) {
		data_.removeElementAt(index);
	}	

public int size() {
    return data_.size();
}

public String getElementName() {
	return elementName_;
}

public void setElementName(String elementName) {
	elementName_ = elementName;
}

}
