/*
 * Ordered child storage for Node, backed by a nested Vector subclass that makes removeRange
 * callable and adds whole-array insertion. Single-node methods map directly onto that Vector;
 * removeNodes and addNodes move blocks of nodes at once.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.INode;

import java.util.Collection;

public class NodeList
{
    /**
     * Shadows java.util.Vector inside NodeList; removeRange is protected in the superclass, and
     * this override lets NodeList call it.
     */
    @SuppressWarnings("unchecked")
	static class Vector extends java.util.Vector {
		
	    public Vector(int initialCapacity,int capacityIncrement)
	    {
	    	super(initialCapacity,capacityIncrement);
	    }
	    
	    public Vector(int initialCapacity)
	    {
	    	super(initialCapacity);
	    }
	    
	    public Vector()
	    {
	    	super();
	    }
	    
	    public Vector(Collection c)
	    {
	    	super(c);
	    }
	    
	    public void removeRange(int start,int end)
	    {
	        super.removeRange(start,end);
	    }
	
		public void add(Object[] objects)
		{
		    modCount++;
		    int numNew = objects.length;
		    int s=size();
		    // setSize grows the storage and the count first; the array copy then fills the new
		    // tail, so size 3 plus 2 objects fills slots 3 and 4 and gives size 5.
		    setSize(s + numNew);
		    System.arraycopy(objects, 0, elementData, s,
		        objects.length);
		    elementCount = s + objects.length;
		}
	
		public void add(int index,Object[] objects)
		{
		    modCount++;
		    int numNew = objects.length;
		    int s=size();
		    setSize(s + numNew);
		    // For size 5 and 2 objects inserted at index 1, setSize grows to 7, elements 1..4 move
		    // to 3..6, and the objects fill slots 1 and 2; an index equal to the size moves
		    // nothing.
		    int numMoved = s - index;
		    if (numMoved > 0)
			System.arraycopy(elementData, index, elementData, index
			    + objects.length, numMoved);
		    System.arraycopy(objects, 0, elementData, index,
			    objects.length);
		    elementCount = s + objects.length;
		}
	}

    private Vector data_;
    
    public void addNode(int index,INode node)
    {
        data_.add(index,node);
    }
    
    public void addNode(INode node)
    {
        addNode(data_.size(),node);
    }
    
    public int indexOfNode(INode node)
    {
        return data_.indexOf(node);
    }
    
    public INode nodeAt(int index)
    {
        return (INode)data_.elementAt(index);
    }
    
    public void removeNode(INode node)
    {        
        data_.removeElement(node);
    }
    
    public void removeNodeAt(int index)
    {
        data_.removeElementAt(index);
    }
    
    public int size()
    {
        return data_.size();
    }

	public NodeList()
	{
		super();
		data_=new Vector();
	}

    public INode[] removeNodes(int start,int end)
    {
        // The subList view is copied to an array before removeRange because the view cannot be
        // read after its range is removed; end is exclusive.
        INode[] nodes=(INode[])data_.subList(start,end).toArray(new INode[0]);
        data_.removeRange(start,end);
        return nodes;
    }

    public void addNodes(int index,INode[] nodes)
    {
        // An index at the end takes the plain append path.
        if(index==data_.size())
        	data_.add(nodes);
       	else
       		data_.add(index, nodes);
    }

    public void addNodes(INode[] nodes)
    {
        data_.add(nodes);
    }
}
