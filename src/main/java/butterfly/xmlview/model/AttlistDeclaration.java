/*
 * DTD node for one <!ATTLIST> declaration that lists several attributes of a single element. It
 * serializes them in order through toXml.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IAttributeInfo;
import butterfly.xmlview.model.interfaces.INode;

import java.util.Vector;

public class AttlistDeclaration extends DTDNode {
	private String element_;  
    private Vector attributes_;

public AttlistDeclaration(String element) {
    super();
    element_ = element;
    attributes_ = new Vector();
}

public AttlistDeclaration(String element, Vector attributes) {
    super();
    element_ = element;
    attributes_ = attributes;
}

public void addAttribute(IAttributeInfo attribute) {
    attributes_.add(attribute);
}

protected INode createNode() {
    // The copy receives the same attributes Vector, so adding to or removing from either one
    // changes both.
    return new AttlistDeclaration(element_, attributes_);
}

public void removeAttribute(IAttributeInfo attribute) {
    attributes_.remove(attribute);
}

public String toString() {
    return toXml();
}    

public int attributeCount() {
    return attributes_.size();
}

public IAttributeInfo attributeAt(int x) {
    return (IAttributeInfo) attributes_.elementAt(x);
}

    /**
     * For element "book" with attribute "id", type "ID" and default "#REQUIRED", the result is
     * "<!ATTLIST book id ID #REQUIRED >". A default of "x" is written as "\"x\"", because only
     * values starting with a quote or "#" are left as they are.
     */
    public String toXml() {        
        String xml = "<!ATTLIST " + element_ + " ";
 
        IAttributeInfo at = null;
        
        for (int x = 0; x < attributeCount(); x += 1) {
        	at = attributeAt(x);
			xml += at.getName() + " ";
			if (at.getType() != null)
				xml += at.getType() + " ";
	    	if (at.getDefaultValue() != null)
				xml += (at.getDefaultValue().startsWith("\"") || at.getDefaultValue().startsWith("#")
					? at.getDefaultValue() : "\"" + at.getDefaultValue() + "\"") + " ";
        }
        return xml + ">";
    }        
}
