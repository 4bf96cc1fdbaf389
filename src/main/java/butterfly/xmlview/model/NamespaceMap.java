/*
 * Hashtable from namespace prefix to URI: adding a prefix again replaces its URI, and getURI
 * returns null for an unknown prefix.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IElement;

import java.util.Hashtable;
import java.util.Map;

public class NamespaceMap extends Hashtable
{
	private Hashtable scope_=new Hashtable(7);

	public NamespaceMap(int initialCapacity, float loadFactor)
	{
		super(initialCapacity, loadFactor);
	}

	public NamespaceMap(int initialCapacity)
	{
		super(initialCapacity);
	}

	public NamespaceMap()
	{
		super();
	}

	public NamespaceMap(Map t)
	{
		super(t);
	}
	
	public void addNamespace(String prefix,String uri)
	{
		put(prefix,uri);
	}
	
	public String getURI(String prefix)
	{
		return (String)get(prefix);
	}

	/**
	 * Records the prefix and URI in the table, just as addNamespace does.
	 */
	public void addNamespacePrefixMapping(
		String prefix,
		String uri,
		IElement node)
	{
		addNamespace(prefix,uri);
	}
}
