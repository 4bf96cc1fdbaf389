/*
 * Describes one element type of a grammar: its name and namespace, its attributes and sub-elements
 * by index, which child elements may appear at a position under a parent, and its default content.
 */
package butterfly.xmlview.model.validation.interfaces;

import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.IOccurrence;

public interface IElementStructure  extends INodeStructure{
	
	public  IElementStructure[] allowedElementsAt(IElement parent,int index);
	public  IOccurrence getOccurrence(IElementStructure ele);

	public  String attributeAt(int index);
	
	public int attributeCount();
	
	public  String getName();
	public  String getNamespace();
	
	 public void setNamespace(String namespace);
	
	public  IElementStructure subElementAt(int index);
	
	public  int subElementCount();
	
	public  void getDefaultContent(IElement ele);
	
}
