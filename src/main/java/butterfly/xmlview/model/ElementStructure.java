/*
 * Describes which attributes and child elements an element may have, identified by namespace and
 * local name. It also keeps min/max occurrence limits per child name and a list of default
 * content. A structure starts empty from a namespace and name, or from an existing element whose
 * attribute names become the allowed attributes, and is then filled through the add methods.
 * getDefaultContent later walks the default-content list to give a real element empty attributes
 * and child elements, recursing into the child structures it creates.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.IOccurrence;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeValidator;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ElementStructure implements IElementStructure
{
	/**
	 * Keyed by the child structure's local name without its namespace, so two children with the
	 * same name in different namespaces share one occurrence entry.
	 */
	private Hashtable occurrences_=new Hashtable(3);
	private Vector subElements_;
	private Vector attributes_;
	/**
	 * Holds attribute names as Strings and child ElementStructures side by side; getDefaultContent
	 * tells them apart by their type.
	 */
	private Vector defaultContent_=new Vector(1);

	private String name_;

	private String nameSpace_;

	class Occurrence implements IOccurrence
	{
		/**
		 * The defaults describe an optional child: none required, at most one.
		 */
		public int min=0,max=1;
		public int getMax()
		{
			return max;
		}
		public int getMin()
		{
			return min;
		}
	}

	public ElementStructure(IElement element)
	{
		this(element.getNameSpace(),element.getLocalName());

		for(int i=0;i<element.attributeCount();i++)
		{
			addAttribute(element.attributeAt(i).getName());
			// An attribute whose data is exactly the marker value is also recorded as default
			// content, so getDefaultContent recreates it empty.
			if(element.attributeAt(i).getData().equals("default__"))
				this.defaultContent_.add(element.attributeAt(i).getName());
		}
	}

	public ElementStructure(String nameSpace,String name)
	{
		this.subElements_=new Vector();
		this.attributes_=new Vector();
		name_=name;
		nameSpace_=nameSpace;
	}

	public void addAttribute(String name)
	{
		if(!attributes_.contains(name))
			attributes_.add(name);
	}

	public void addAttributes(String attributes)
	{
		// Splits on commas without trimming and skips empty tokens, so "id,,name" adds "id" and
		// "name", while "id, name" adds "id" and " name".
		StringTokenizer tok=new StringTokenizer(attributes,",",false);
		while(tok.hasMoreTokens())
		{
			addAttribute(tok.nextToken());
		}
	}

	public void addSubElement(IElementStructure elem)
	{
		if(!subElements_.contains(elem))
			subElements_.add(elem);
	}

	public void setAllowedSubElements(Vector elements)
	{
		// Stores the given Vector itself, so later changes the caller makes to it change the
		// allowed list, and duplicates in it are kept.
		subElements_=elements;
	}

	public void addSubElements(Vector elements)
	{
		int i;
		for(i=0;i<elements.size();i++)
			addSubElement((IElementStructure)elements.elementAt(i));
	}

	/**
	 * Adding a child that is already listed keeps its single list entry but still replaces its
	 * occurrence limits.
	 */
	public void addSubElement(IElementStructure elem,int min,int max)
	{
		addSubElement(elem);
		Occurrence oc=new Occurrence();
		oc.min=min;
		oc.max=max;
		setOccurrence(elem,oc);
	}

	public void setOccurrence(IElementStructure elem,IOccurrence max)
	{
		occurrences_.put(elem.getName(),max);
	}

	public String attributeAt(int i)
	{
		return (String)attributes_.elementAt(i);
	}

	public int attributeCount()
	{
		return attributes_.size();
	}

	public boolean equals(Object obj)
	{
		if(obj==null)
			return false;

		if(!(obj instanceof IElementStructure))
			return false;

		IElementStructure elem=(IElementStructure)obj;
		boolean equal=true;


		// Two null namespaces count as equal, and a null against a non-null namespace does not.
		// Attributes and sub-elements are not compared, and the contains and remove calls on
		// subElements_ rely on this equality.
		if(getNamespace()==null || elem.getNamespace()==null)
			equal=elem.getNamespace()==getNamespace();
		else
			equal=elem.getNamespace().equals(getNamespace());

		if(elem.getName().equals(getName()) && equal)
			return true;

		return false;
	}

	public Vector getAttributes()
	{
		return attributes_;
	}

	public String getName()
	{
		return name_;
	}

	public String getNamespace()
	{
		return nameSpace_;
	}

	public Vector getSubElements()
	{
		return subElements_;
	}

	public void removeAttribute(String name)
	{
		attributes_.remove(name);
	}

	public void removeSubElement(IElementStructure elem)
	{
		subElements_.remove(elem);
	}

	public IElementStructure subElementAt(int index)
	{
		if(!(subElements_.elementAt(index) instanceof IElementStructure))
			System.out.println("");
		return (IElementStructure)subElements_.elementAt(index);
	}

	public int subElementCount()
	{
		return subElements_.size();
	}

	public String toString()
	{
		StringBuffer buf=new StringBuffer("<");
		buf.append(getName());
		buf.append(">");
		buf.append("\n");
		buf.append(" Allowed Attributes:\n");
		for(int i=0;i<this.attributeCount();i++)
		{
			buf.append("  @"+this.attributeAt(i));
			buf.append("\n");
		}
		buf.append(" Allowed Sub-elements:\n");

		for(int i=0;i<this.subElementCount();i++)
		{
			buf.append("  <");
			buf.append(this.subElementAt(i).getName());
			buf.append(">\n");
		}
		return buf.toString();
	}

	public IOccurrence getOccurrence(IElementStructure struct)
	{
		return (IOccurrence)occurrences_.get(struct.getName());
	}


	public IElementStructure[] allowedElementsAt(IElement elem,int offset)
	{
		return (IElementStructure[])subElements_.toArray(new IElementStructure[0]);
	}

	public INodeValidator getValidator()
	{
		return null;
	}

	public void getDefaultContent(IElement elem)
	{
		System.out.println("get default content");
		getDefaultContent(elem,new Hashtable());
	}

	private void getDefaultContent(IElement elem,Hashtable hashtable)
	{
		// The table records each structure instance already expanded during one top-level call, so
		// a structure that lists itself, directly or through a child, is not expanded again and
		// the recursion ends.
		hashtable.put(this,this);
		int i;
		IDocument doc;
		doc=elem.getDocument();
		for(i=0;i<defaultContent_.size();i++)
		{
			Object o=defaultContent_.elementAt(i);
			if(o instanceof String)
			{
				elem.addAttribute(new Attribute((String)o,""));
			}
			else if(hashtable.get(o)==null)
			{
				ElementStructure struct=(ElementStructure)o;
				String namespace=struct.getNamespace();
				String prefix=null;
				if(doc instanceof XmlDocument)
					prefix=((XmlDocument)doc).getPrefixForNamespace(namespace);
				String name=struct.getName();
				// When the document gives prefix "x" for the namespace and the structure name is
				// "item", the new element is named "x:item"; with no prefix the bare name is used.
				if(prefix!=null)
					name=prefix+":"+name;
				Element e=new Element(name);
				// With a document the child is added through it at index childCount(), the end of
				// the list; without one it is appended directly. Either way it is attached before
				// the recursive call fills it.
				if(doc!=null)
					doc.addChild(elem,e,elem.childCount(),true);
				else
					elem.addChild(e);
				struct.getDefaultContent(e,hashtable);
			}
		}

		// One update for the element, after all its default attributes and children are in place.
		if(doc!=null)
			doc.updateNode(elem,true);
	}


	public void setNamespace(String string)
	{
		nameSpace_=string;
	}

	public void addToDefaultContent(ElementStructure struct)
	{
		defaultContent_.add(struct);
	}

	public void addToDefaultContent(String s)
	{
		StringTokenizer tok=new StringTokenizer(s,",",false);
		while(tok.hasMoreTokens())
		{
			defaultContent_.add(tok.nextToken());
		}
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.validation.interfaces.IElementStructure#hasAttribute(java.lang.String)
	 */
	public boolean hasAttribute(String attName)
	{
		return attributes_.contains(attName);
	}

}
