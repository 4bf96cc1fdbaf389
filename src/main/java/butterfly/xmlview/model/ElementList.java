/*
 * Keeps an ordered list of IElement values in a Vector, with indexed insert, lookup, and removal
 * by value or index.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IElement;

import java.util.Vector;

/**
 * This class maintains a list of elements.
 *
 */
public class ElementList {
	private Vector data_= new Vector();
	
	public void addElement(int index, IElement e){
		data_.add(index, e);
	}
	
	public void addElement(IElement e){
		// Appends by inserting at the current size; an index outside 0 to size throws from Vector.
		addElement(data_.size(), e);
	}
	
	public IElement elementAt(int index){
		return (IElement)data_.elementAt(index);
	}
	
	public void removeElement(IElement e){
		data_.removeElement(e);
	}
	
	public void removeElementAt(int index){
		data_.removeElementAt(index);
	}
	
	public int size(){
		return data_.size();
	}
}
