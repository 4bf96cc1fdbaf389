/*
 * Keeps element structures in a table keyed by namespace and local name, so they can be added,
 * removed and looked up per element. Node lookups only resolve for elements, and the document has
 * no root node.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeStructure;

import java.util.Hashtable;

public class BasicValidationDocument extends AbstractValidationDocument {
	/**
	 * Maps the string built by getKey to its IElementStructure. Adding a structure with the same
	 * name and namespace replaces the earlier one.
	 */
	private Hashtable elements_;
	public BasicValidationDocument() {
		super("text/validation");
		elements_ = new Hashtable(17);
	}
	public IElementStructure getElementStructure(String name, String namespace) {
		return (IElementStructure)elements_.get(this.getKey(name, namespace));
	}
	public IElementStructure[] getElementStructures() {
		return (IElementStructure[])elements_.values().toArray(new IElementStructure[0]);
	}
	public INodeStructure getNodeStructure(INode node) {
		// Nodes that are not IElement, such as text, get null. Elements are matched by local name
		// and namespace.
		INodeStructure nodeStructure = null;
		if (node instanceof IElement) {
			nodeStructure = getElementStructure((IElement)node);
		}
		return nodeStructure;
	}
	public IElementStructure getElementStructure (IElement element) {
		return getElementStructure(element.getLocalName(), element.getNameSpace());
	}
	public INodeStructure[] getNodeStructures() {
		// Only element structures are stored, so the node structure list is the same array.
		return getElementStructures();
	}
	public INode getRoot() {
		return null;
	}
	public void addElementStructure(IElementStructure structure) {
		String key = getKey(structure.getName(), structure.getNamespace());
		elements_.put(key, structure);
	}
	public void removeElementStructure(IElementStructure structure) {
		String key = getKey(structure.getName(), structure.getNamespace());
		elements_.remove(key);
	}
	/**
	 * Joins namespace and name with a colon. String concatenation turns a null namespace into the
	 * text "null", so getKey("item", null) gives "null:item", and lookups with a null namespace
	 * and with "null" share a key.
	 */
	private String getKey(String name, String namespace) {
		return namespace + ":" + name;
	}
}
