/*
 * An attribute named "xmlns:" plus a prefix, whose data is the namespace URI, so a prefix
 * declaration is stored and handled like any other attribute.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IAttribute;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INamespacePrefixMapping;

public class NamespacePrefixMapping extends Attribute implements INamespacePrefixMapping
{
	public NamespacePrefixMapping(IElement element, String prefix, String namespace)
	{
		super(element,PREFIX_MAPPING_PREFIX+prefix);
		setData(namespace);
		prefix_=prefix;
	}

	public static String parsePrefix(String attName)
	{
		// Takes the text after the first "xmlns:" found anywhere in the name, so "xmlns:a" gives
		// "a"; a name without it gives null.
		int ind=attName.indexOf(PREFIX_MAPPING_PREFIX);
		if(ind>-1)
			return attName.substring(ind+PREFIX_MAPPING_PREFIX.length());
		return null;
	}
	
	public NamespacePrefixMapping(String prefix, String namespace)
	{
		super(PREFIX_MAPPING_PREFIX+prefix);
		setData(namespace);
		prefix_=prefix;
	}

	/**
	 * Returns the prefix_.
	 * @return String
	 */
	public String getPrefix()
	{
		return prefix_;
	}

	/**
	 * Sets the prefix_.
	 * @param prefix The prefix_ to set
	 */
	public void setPrefix(String prefix)
	{
		this.prefix_ = prefix;
	}

	private String prefix_;
	
	public static final String PREFIX_MAPPING_PREFIX="xmlns:";
	

	
	public String getURI()
	{
		// String concatenation turns null data into the text "null" instead of returning null.
		return ""+getData();
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.Attribute#createCopy()
	 */
	public IAttribute createCopy()
	{	
		// The copy is built with the constructor that takes no element.
		return new NamespacePrefixMapping(getPrefix(),getURI());
	}
}
