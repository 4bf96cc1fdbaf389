package butterfly.xmlview.model.interfaces;

/**
 * An PrefixMapping node. It is implemented as an attribute. These nodes represent instances of
 * prefix mappings
 */

public interface INamespacePrefixMapping extends IAttribute {

	/**
	 * - Return the prefix associated with the receiver.
	 * @return String
	 */

	public String getPrefix();
	
	/**
	 * - Return the URI associated with the receiver.
	 * @return String
	 */

	public String getURI();
}
