/*
 * Turns the text of a DTD or an XML Schema into an array of element structures. DTDParser handles
 * DTDs and SchemaValidationDocument handles schemas. The optional document path is first turned
 * into a file URL and passed as the input source's system ids.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.IElementStructureBuilder;

import java.io.File;
import java.io.StringReader;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.parser.XMLInputSource;

public class XmlStructureBuilder implements IElementStructureBuilder
{
	private int indent = 0;
	private Hashtable structure_;
	private int level_ = 0;
	private static Logger logger_ = Logger.getLogger(XmlStructureBuilder.class);
	public XmlStructureBuilder()
	{
		super();
		structure_ = new Hashtable(31);
	}

	public IElementStructure[] buildElementStructure(String document, boolean useStubForDTDDocument) throws Exception
	{
		return buildElementStructure(document, null, useStubForDTDDocument);
	}
	public IElementStructure[] buildElementStructure(String document, String documentURL, boolean useStubForDTDDocument) throws Exception
	{
		StringReader reader = new StringReader(document);
			// If the path cannot be turned into a file URL, the original string is kept.
			if(documentURL != null)
			{
				try
				{
					documentURL = (new File(documentURL)).toURL().toString();
				}
				catch(Exception e)
				{
					
				}
			}
		// The same location is used as public id, literal system id and base system id, and null
		// leaves all three unset.
		XMLInputSource src = new XMLInputSource(documentURL, documentURL, documentURL, reader, "UTF-8");
		if(useStubForDTDDocument)
		{
			// The array order follows the Hashtable the parser returns.
			return (IElementStructure[])new DTDParser().buildElementStructure(src).values().toArray(new IElementStructure[0]);
		}
		SchemaValidationDocument impl = new SchemaValidationDocument(src);
		Hashtable structure = impl.buildElementStructure();
		logger_.debug("schema parsed");
		return (IElementStructure[])structure.values().toArray(new IElementStructure[0]);
	}
}
