package butterfly.xmlview.model.interfaces;

/**
 * An Element node in the model
 */

public interface IElement extends IMultiNode {
	
	/**
	 * Equals this interface's fully qualified name; keep both in step if renamed.
	 */
	public final static String ROLE = "butterfly.xmlview.model.interfaces.IElement";

	/**
	 * - Get the prefix mappings associated with the element
	 * @return INamespacePrefixMapping[]
	 */

	INamespacePrefixMapping[] getPrefixMappings();
	/**
	 * - Return the prefix for this element
	 * @return String
	 */
	
	String getPrefix();

	/**
	 * - Get the attribute with <b>namespace</b> and <b>name</b>.
	 * @param namespace String
	 * @param name String
	 * @return IAttribute
	 */
	IAttribute getAttribute(String namespace, String name);
	/**
	 * Fetch the attribute with the specified index
	 * @param index int
	 * @return IAttribute
	 */
	IAttribute attributeAt(int index);
	/**
	 * Fetch the attribute associated with the specified key
	 * @param key String
	 * @return IAttribute
	 */
	IAttribute getAttribute(String key);
	/**
	 * Return the attribute count
	 * @return int
	 */
	int attributeCount();
	/**
	 * - Remove all attributes from the element
	 */
	void clearAttributes();
	/**
	 * - Get the name of the element
	 * @return String
	 */
	
	String getName();
	/**
	 * - Get the local name
	 */
	
	String getLocalName();
	/**
	 * - Get the namespace
	 */
	
	String getNameSpace();
	/**
	 * - Remove an attribute from the element
	 * @param attr IAttribute
	 */
	void removeAttribute(IAttribute attr);

	
	/**
	 * - Remove the attribute with <b>index</b> from the receiver.
	 * @param index int
	 */
	void removeAttributeAt(int index);
	/**
	 * - Set the name of the element
	 * @param name String
	 */

	void setName(String name);
	/**
	 * - Set the namespace of the element
	 */
	
	void setNameSpace(String name);
	/**
	 * - Return a string representation of the node
	 * @return String
	 */
	
	String toString();

	/**
	 * These end tag accessors match ISourceElement's, yet IElement does not extend ISourceElement,
	 * so an element cannot be passed where an ISourceElement is expected.
	 */
	int getEndTagLength();
	
	int getEndTagStart();
	
	void shiftEnd(int shiftDelta);
	
	void setEndTagLength(int length);
	
	void setEndTagStart(int start);
	
	public String toEndString();

	/**
	 * Takes a prefix and returns a string looked up in this element's context.
	 */
	String resolvePrefix(String prefix);

	/**
	 * Positional overload; the single-argument addAttribute below takes no index.
	 */
	void addAttribute(int index, IAttribute attribute);
	/**
	 * - Add an attribute to this element.
	 * @param attribute IAttribute
	 */
	void addAttribute(IAttribute attribute);

	/**
	 * Returned as a string alongside getNameSpace, which gives this element's own namespace.
	 */
	String getDefaultNamespace();

}
