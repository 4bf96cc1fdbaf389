package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IAttributeInfo;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.ITagInfo;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A datatype for the tag information
 */

public class TagInfo implements ITagInfo
{

    /**
     * Namespace of the tag
     */
    private String namespace_;
    
    /**
     * A lookup for the attributes
     */
    private Hashtable attributeLookup_ = new Hashtable(1);

    /**
     * Is this tag valid ?
     */
    private boolean valid_;

    /**
     * The name of the tag such as "div" or "/div"
     */
    private String name_;

    /**
     * The tag type
     */
    private int type_ = 0;

    /**
     * The attributes in this tag
     */
    private Vector attributes_ = new Vector(0);

    /**
     * If the tag is not valid then the error message will indicate what was
     * wrong
     */
    private String errorMessage_;

    /**
     * The data in the tag which is not part of an attribute
     */
    private String data_;

    /**
     * Markers that other objects attach to this TagInfo.
     */
    private Vector markers_ = new Vector(0);
    
    /**
     * Additional properties stored for this tag.
     */
    private Properties props_ = new Properties();
    
    /**
     * Constructor
     */
    public TagInfo(int type)
    {
        type_ = type;
    }

    
	/**
	 * Attributes are kept both in insertion order and by name. Adding a second attribute with the
	 * same name keeps both in the list, but the lookup then points at the newer one. A null name
	 * makes the Hashtable throw a NullPointerException.
	 */
	public void addAttribute(IAttributeInfo ai)
	{
		attributeLookup_.put(ai.getName(),ai);
		attributes_.add(ai);
	}
	
	public IAttributeInfo attributeAt(int i)
	{
		// Index follows insertion order. An index outside 0..attributeCount()-1 throws
		// ArrayIndexOutOfBoundsException.
		return (IAttributeInfo)attributes_.elementAt(i);
	}
	public int attributeCount()
	{
		return attributes_.size();
	}
	
	public IAttributeInfo getAttribute(String name)
	{
		// Returns null when no attribute has this name, and the last one added when several share
		// it.
		return (IAttributeInfo)attributeLookup_.get(name);
	}

	public void clearAttributes()
	{
		// Both collections are cleared together so the list and the lookup never disagree.
		attributeLookup_.clear();
		attributes_.clear();
	}
	
	
    /**
     * Returns the data which is not part of an attribute within the tag.
     */
    public String getData()
    {
        return this.data_;
    }

    /**
     * Returns the error message if any
     */
    public String getErrorMessage()
    {
        return errorMessage_;
    }

    /**
     * Returns the name of the tag. The type of the tag and name of the tag may combine to help
     * other objects determine how to handle this object.
     * @return
     */
    public String getName()
    {
        // For CDATA, comment and XML declaration types the name is fixed by the type, so setName
        // has no effect on what is returned for them.
        switch (type_)
        {
            case CDATA_START:
                return "<![CDATA[";
            case CDATA_END:
                return "]]>";
            case COMMENT_START:
                return "<!--";
            case COMMENT_END:
                return "-->";
            case XML_DECLARATION:
                return "xml";
            default:
                return name_;
        }
    }


    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.ITagInfo#getProperty(java.lang.String)
     */
    public String getProperty(String key)
    {
        return props_.getProperty(key);
    }
    /**
     * Returns the type of the tag
     */
    public int getType()
    {
        return type_;
    }


  
   

    /**
     * Returns whether or not this tag is of an ending type.
     */
    public boolean isEndTag()
    {
        // DOCTYPE_END_TAG counts as an ending type alongside the CDATA, comment and plain end
        // tags.
        if (type_ == CDATA_END || type_ == END_TAG
                || type_ == COMMENT_END
                || type_ == DOCTYPE_END_TAG)
        {
            return true;
        }
        return false;
    }

    /**
     * Return true if this tag is valid false otherwise
     */
    public boolean isValid()
    {
        return valid_;
    }

    /**
     * Removes the attribute provided from the list of attributes in this attribute
     * @param attr
     */
    public void removeAttribute(IAttributeInfo attr)
    {
        // Removes only the first equal entry from the list. The name entry is dropped only if it
        // maps to this exact instance, so a same-named attribute added later keeps its lookup.
        attributes_.remove(attr);
        // Keep the name lookup in step with the attribute list
        if (attr != null && attr.getName() != null && attributeLookup_.get(attr.getName()) == attr)
            attributeLookup_.remove(attr.getName());
    }

    /**
     * Sets the data which is not part of an attribute within the tag.
     * @param data
     */
    public void setData(String data)
    {
        this.data_ = data;
    }

    /**
     * Sets the error message if any
     */
    public void setErrorMessage(String errorMessage)
    {
        errorMessage_ = errorMessage;
    }

    /**
     * Sets the name of the tag. The type of the tag and name of the tag may combine to help
     * other objects determine how to handle this object.
     * @param name
     */
    public void setName(String name)
    {
        name_ = name;
    }

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.ITagInfo#setProperty(java.lang.String, java.lang.String)
     */
    public void setProperty(String key,String value)
    {
        // Null keys or values are ignored rather than passed on, because Properties, being a
        // Hashtable, rejects null.
        if(value == null || key == null)
            return;
        
        props_.setProperty(key,value);
    }
    
    /** Sets the type of the tag */
    public void setType(int type)
    {
        type_ = type;
    }
    /**
     * Sets   validity of the tag
     */
    public void setValid(boolean valid)
    {
        valid_ = valid;
    }

   

    /**
     * Returns whether or not this tag is self terminating (!DOCTYPE, Element declarations, etc...).
     * 
     * @return
     */
    public boolean isSelfTerminating()
    {
        // A whole COMMENT counts as self terminating, while COMMENT_START and COMMENT_END do not.
        if (type_ == SELF_TERMINATING_TAG || type_ == ELEMENT_TAG
                || type_ == COMMENT
                || type_ == ATTRIBUTELIST_TAG || type_ == NOTATION_TAG
                || type_ == ENTITY_TAG)
        {
            return true;
        }
        return false;
    }



    /* (non-Javadoc)
     * @see butterfly.xmlview.model.ITagInfo#getNamespace()
     */
    public String getNamespace()
    {
       return namespace_;
    }

  

  
   
	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.ITagInfo#setNamespace(java.lang.String)
	 */
	public void setNamespace(String namespace)
	{
		namespace_ = namespace;
	}
	
	public void addMarker(IMarker m)
	{
		markers_.add(m);
	}
	public void removeMarker(IMarker m)
	{
		markers_.remove(m);
	}
	
	public IMarker[] getMarkers()
	{
		// Passing a zero-length array makes toArray allocate a new IMarker[] of the right size.
		// With no markers the result is an empty array, never null.
		IMarker[] m = new IMarker[0];
		m = (IMarker[])markers_.toArray(m);
		return m;
	}
}
