package butterfly.xmlview.model.interfaces;

/**
 * An interface for describing a tag
 */

public interface ITagInfo {
	/**
	  * Return the data held by the reciver

	 * @return String
	 */
	String getData();
	/**
	 * Return the name of the receiver
	 * @return String
	 */
	String getName();

	/**
	 * - Return a property with key <b>key</b>
	 * @param key String
	 * @return String
	 */
	String getProperty(String key);
	/**
	 * Return the type of node
	 * @return int
	 */
	int getType();
	/**
	 * Return true if this tag represents element ending.
	 * @return
	 */
	boolean isEndTag();
	/**
	 * Return true if this tag needs no end tag.
	 * @return
	 */
	boolean isSelfTerminating();

	/**
	 * - Set a property named with <b>key</b> and having <b>value</b>
	 * @param key String
	 * @param value String
	 */
	void setProperty(String key, String value);
	
	/**
	 * Get the markers stored with this tag info. 
	 * @return
	 */
	public IMarker[] getMarkers();
	
	public boolean isValid();
	/**
	 * Return the error message associated with the node
	 * @return String
	 */
	
	public String getErrorMessage();
	
	public String getNamespace();

	void addAttribute(IAttributeInfo attr);

	IAttributeInfo attributeAt(int index);

	int attributeCount();

	void removeAttribute(IAttributeInfo attribute);
	
	/**
	 * Type codes 0 to 17 are all taken, plus 31 for XML_DECLARATION; any new code must differ from
	 * all of them so getType stays unambiguous.
	 */
	public final static int START_TAG = 0;
	public final static int END_TAG = 1;
	public final static int SELF_TERMINATING_TAG = 2;
	public final static int COMMENT = 3;
	/**
	 * Comment and CDATA boundaries have their own codes, separate from COMMENT and CDATA_TAG.
	 */
	public final static int COMMENT_START = 9;
	public final static int COMMENT_END = 10;
	public final static int PROCESSING_INSTRUCTION = 4;
	public final static int CDATA_TAG = 5;
	public final static int CDATA_START = 7;
	public final static int CDATA_END = 8;
	public final static int NOTATION_TAG = 6;
	public final static int XML_DECLARATION = 31;
	/**
	 * Constant describing an DOCTYPE tag
	 */
	public final static int DOCTYPE_TAG = 11;
	
	/**
	 * Constant describing a Document Type Declaration section, (i.e. between '[' and ']')
	 */
	public final static int DOCTYPE_SECTION = 16;
	
	public final static int DOCTYPE_END_TAG = 15;
	
	/**
	 * Constant describing a DTD component tag - an element, attributelist etc
	 */
	public final static int DTD_COMPONENT_TAG = 17;
	
	/**
	 * Declaration kinds 12 to 14 sit inside the DOCTYPE range 11 to 17.
	 */
	public final static int ATTRIBUTELIST_TAG = 12;
	
	public final static int ELEMENT_TAG = 13;
	
	public final static int ENTITY_TAG = 14;
	
	/**
	 * Property keys drop the _KEY suffix, so DOCTYPE_KEY is "DOCTYPE". ELEMENT_TYPE_KEY is the
	 * exception and is "ELEMENT". ATTRIBUTE_DEFAULT_VALUE has no suffix at all.
	 */
	public final static String PARAMETER_ENTITY_KEY = "PARAMETER_ENTITY";
	
	public final static String CHARCODE_KEY = "CHARCODE";
	
	public final static String IDENTIFIER_KEY = "IDENTIFIER";
	
	public final static String IDENTIFIER_TYPE_KEY = "IDENTIFIER_TYPE";
	
	public final static String HELPER_KEY = "HELPER";
	
	public final static String DOCTYPE_KEY = "DOCTYPE";
	
	/**
	 * Key to identify the SYSTEM identifier string in a DOCTYPE declaration
	 */
	public final static String SYSTEM_KEY = "SYSTEM";
	
	/**
	 * Key to identify the PUBLIC identifier string in a DOCTYPE declaration
	 */
	public final static String PUBLIC_KEY = "PUBLIC";
	
	/**
	 * The key used to identify the element type attribute of an element tag
	 */
	public final static String ELEMENT_TYPE_KEY = "ELEMENT";
	
	/**
	 * The key to to identify the element content model info
	 */
	public final static String CONTENT_MODEL_KEY = "CONTENT_MODEL";
	
	/**
	 * The key to identify the attribute type info container
	 */
	public final static String ATTRIBUTE_KEY = "ATTRIBUTE";
	
	/**
	 * The key to identify the attribute type key
	 */
	public final static String ATTRIBUTE_TYPE_KEY = "ATTRIBUTE_TYPE";
	
	/**
	 * The key to identify the default value key
	 */
	public final static String ATTRIBUTE_DEFAULT_VALUE = "ATTRIBUTE_DEFAULT_VALUE";
}
