/*
 * Holds the element structures used to validate a source document, keyed by namespace and local
 * name. The map is either supplied through setElementStructures or built lazily on the first
 * lookup. A lazy build hands this document's text to XmlStructureBuilder, which reads it as a DTD
 * when the content type is text/dtd and as a schema otherwise. getElementStructure,
 * getNodeStructure and getElementStructures all read that one map, which is not rebuilt until
 * setElementStructures replaces it.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeStructure;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;

import java.net.URL;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class ValidationDocument extends AbstractValidationDocument implements IValidationDocument
{
	private IDocument sourceDocument_;
	/**
	 * Maps getKey strings to IElementStructure values. Null means the map is not built yet, and
	 * the next lookup then calls buildElementStructure.
	 */
	private Hashtable elementStructure_;
	private URL URL_;
	private static Logger logger_ = Logger.getLogger(ValidationDocument.class);
	/**
	 * Shared structure returned for nodes that are not elements, so getNodeStructure never gives
	 * null for them.
	 */
	public static final DefaultNodeStructure DEFAULT_NODE_STRUCTURE = new DefaultNodeStructure();
	
	public ValidationDocument(String name, IDocument toBeValidated)
	{
		super(name);
		sourceDocument_ = toBeValidated;
	}
	public ValidationDocument(String name, IDocument toBeValidated, IElementStructure[] structures)
	{
		super(name);
		sourceDocument_ = toBeValidated;
		setElementStructures(structures);
	}
	public INode getRoot()
	{
		return sourceDocument_.getRoot();
	}
	public IDocument getSourceDocument()
	{
		return sourceDocument_;
	}

	public URL getURL()
	{
		return URL_;
	}
	/**
	 * A missing URL counts as local. Otherwise the lower-cased external form is checked for a file
	 * scheme or a leading drive prefix, so "FILE:/x.xml" and "C:/x.xml" are local but an http URL
	 * is not.
	 */
	public boolean isLocal()
	{
		if(getURL() == null)
		{
			return true;
		}
		if(getURL().toExternalForm().toLowerCase().startsWith("file"))
		{
			return true;
		}
		if(getURL().toExternalForm().toLowerCase().startsWith("c:"))
		{
			return true;
		}
		return false;
	}

	private void load()
	{
		getURL();
	}
	public void setSourceDocument(IDocument sourceDocument)
	{
		sourceDocument_ = sourceDocument;
	}

	public void setURL(URL url)
	{
		URL_ = url;
	}

	public String toString()
	{
		if(getSourceDocument()==null)
		{
			load();
		}
		return ""+sourceDocument_;
	}

	/**
	 * Builds the map on first use, then looks up with the same key form used when storing. Returns
	 * null when no structure was declared for that name.
	 */
	public IElementStructure getElementStructure(String localName, String namespace)
	{
		if(elementStructure_ == null)
		{
			buildElementStructure();
		}
		return (IElementStructure)elementStructure_.get(getKey(localName, namespace));
	}
	/**
	 * Passes this document's string form and source file name to a fresh XmlStructureBuilder. If
	 * the builder throws, the document is marked invalid and structures stays an empty array. The
	 * map then ends up empty rather than null, so later lookups return null instead of retrying
	 * the build.
	 */
	private void buildElementStructure()
	{
		if(this.toString() == null)
		{
			return;
		}
		try
		{
			XmlStructureBuilder builder = new XmlStructureBuilder();
			IElementStructure[] structures = new IElementStructure[0];
			try
			{
				structures = builder.buildElementStructure(this.toString(), this.getSourceFileName(), this.getContentType().equals("text/dtd"));
			}
			catch(Exception e)
			{
				setValid(false);
			}
			if (structures != null)
			{
				elementStructure_ = new Hashtable(structures.length);
				for(int i = 0; i < structures.length; i++)
				{
					elementStructure_.put(getKey(structures[i].getName(), structures[i].getNamespace()), structures[i]);
				}
			}
			else
			{
				elementStructure_ = new Hashtable(0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			setValid(false);
		}
	}
	
	public void setElementStructures(IElementStructure[] structures)
	{
		if (structures != null)
		{
			elementStructure_ = new Hashtable(structures.length);
			for(int i = 0; i < structures.length; i++)
			{
				elementStructure_.put(getKey(structures[i].getName(), structures[i].getNamespace()), structures[i]);
			}
		}
		else
		{
			elementStructure_ = new Hashtable(0);
		}
	}
	
	/**
	 * Joins namespace, a colon and local name, and a null namespace becomes the text "null".
	 * Namespace "urn:a" with "item" gives "urn:a:item", while no namespace gives "null:item".
	 */
	public String getKey(String localName, String namespace)
	{
		return ""+namespace+":"+localName;
	}
	
	/**
	 * Elements are resolved by local name and namespace and give null when nothing was declared
	 * for them.
	 */
	public INodeStructure getNodeStructure(INode node)
	{
		if(node instanceof IElement)
		{
			IElement element = (IElement)node;
			return getElementStructure(element.getLocalName(), element.getNameSpace());
		}
		return DEFAULT_NODE_STRUCTURE;
	}
	
	/**
	 * The order of the returned array follows the Hashtable, not the order of declaration.
	 */
	public IElementStructure[] getElementStructures() 
	{
		if(elementStructure_ == null)
		{
			buildElementStructure();
		}
		return (IElementStructure[])elementStructure_.values().toArray(new IElementStructure[0]);
	}
	
	public INodeStructure[] getNodeStructures() 
	{
		return getElementStructures();
	}
	
}
