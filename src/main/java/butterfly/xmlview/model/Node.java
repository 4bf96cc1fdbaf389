/*
 * Base for tree nodes: a child list created on first use, a parent link, an owning document, a
 * source start and length, and markers with running error and warning counts. Child insertions
 * push the document down the new subtree. Each add, remove or marker change is reported to the
 * document, when one is set, only after the node already reflects it. createCopy builds a bare
 * node through the subclass's createNode and then appends copies of the children with the copy's
 * addChild.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.IMultiNode;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.ISourceNode;

import java.util.Enumeration;
import java.util.Vector;

public abstract class Node implements IMultiNode,INode,ISourceNode,Comparable
{
    /**
     * Stays null until the first insertion; until then childCount reports 0 and childAt returns
     * null.
     */
    private NodeList elements_;

    private INode parent_;
    
    /**
     * Both stay -1 until a source position is set.
     */
    private int start_=-1,length_=-1;

	private IDocument document_;

    /**
     * A null fragment is ignored. The document is pushed into the subtree before insertion.
     * setParent comes after, and for Node it drops the child's context-sensitive markers. The
     * document is told last, with the insertion index.
     */
    public void addChild(int index,INode fragment)
    {
        if(fragment!=null)
        {
            if(elements_==null)
                elements_=new NodeList();
            fragment.setDocument(getDocument());
            elements_.addNode(index,fragment);
            fragment.setParent(this);
            if(getDocument()!=null)
                getDocument().childAdded(this,fragment,index);
        }
    }

    public void addChild(INode fragment)
    {
        if(elements_==null)
            elements_=new NodeList();
        addChild(elements_.size(),fragment);
    }

    public INode childAt(int index)
    {
        if(elements_==null)
            return null;
        return elements_.nodeAt(index);
    }

    public int childCount()
    {
        if(elements_==null)
            return 0;
        return elements_.size();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object obj)
    {
        // Orders by start, then by length with the shorter node first: start 10 length 5 against
        // start 10 length 8 gives 5-8 = -3. The argument must implement ISourceNode, or the cast
        // fails.
        if(equals(obj))
            return 0;
        else
        {
            int i,j;
            j=((ISourceNode)obj).getStart();
            i=getStart();
            if(j==i)
            {
                j=getLength()-((ISourceNode)obj).getLength();
                if(j==0)
                    return -1;
                return j;
            }
            return i-j;
        }
    }

    public int compareTo(INode node)
    {
        if(equals(node))
            return 0;
        else
        {
            int i,j;
            j=node.getStart();
            i=getStart();
            if(j==i)
            {
                j=getLength()-node.getLength();
                if(j==0)
                    return -1;
                return j;
            }
            return i-j;
        }
    }

    /** 
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }

    public IDocument getDocument()
    {
        return document_;
    }

    public int getLength()
    {
        return length_;
    }

    /**
     * @return Returns the parent.
     */
    public INode getParent()
    {
        return parent_;
    }

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.INode#getPath()
     */
    public String getPath()
    {
        if(getDocument()==null)
            return null;
        return getDocument().getPath(this);
    }

    public int getStart()
    {
        return start_;
    }

    /**
     * Needs the child list to exist, that is, at least one earlier insertion.
     */
    public int indexOfChild(INode fragment)
    {
        return elements_.indexOfNode(fragment);
    }

    public void removeChild(INode fragment)
    {
        int i;
        // The index is taken before removal so the document is told the child's former position;
        // clearing the child's document clears it across the child's subtree.
        i=elements_.indexOfNode(fragment);
        elements_.removeNode(fragment);
        fragment.setDocument(null);
        if(getDocument()!=null)
            getDocument().childRemoved(this,fragment,i);
    }

    public void removeChildAt(int index)
    {
        removeChild(elements_.nodeAt(index));
    }

    public void setDocument(IDocument doc)
    {
  	    // An unchanged document ends the walk here, so this node's children are not revisited.
  	    if (document_!=doc)
	    {
            document_ = doc;
            for(int i=0;i<childCount();i++)
                childAt(i).setDocument(doc);
	    }
    }    

    /**
     * @param length The length to set.
     */
    public void setLength(int length)
    {
        this.length_ = length;
    }

    /**
     * @param parent The parent to set.
     */
    public void setParent(INode parent)
    {
        this.parent_ = parent;
        // Remove all context-sensitive markers at this node as it is moving
        if(markers_!=null)
        {
            IMarker marker;
            marker=null;
            // Iterates over a copy because removeMarker changes markers_ during the loop.
            for(Enumeration e=new Vector(markers_).elements();e.hasMoreElements();)
            {
                marker=(IMarker)e.nextElement();
                if(marker.isContextSensitive())
                    removeMarker(marker);
            }
        }
    }

    public void setStart(int start)
    {
        this.start_ = start;
    }

    public void shift(int diff)
    {
        // Moves only this node's start; its length and its children's positions are untouched.
        start_+=diff;
    }
    /**
     * Returns a String representation of this node.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return "";
    }

    // Markers
    public void addMarker(IMarker marker)
    {
        // Only error and warning markers are counted; other types are stored without a count.
        // Adding the same marker twice stores it and counts it twice.
        switch(marker.getType())
        {
        case IMarker.ERROR_MARKER:
            errorMarkerCount_++;
            break;
        case IMarker.WARNING_MARKER:
            warningMarkerCount_++;
            break;
        }

        if(markers_==null)
            markers_=new Vector(3);
        
        markers_.add(marker);
        if(getDocument()!=null)
        	getDocument().markerAdded(this,marker);        
    }

    public void removeMarker(IMarker marker)
    {
        if(markers_==null)
        	return;
        
        // Checking membership first keeps the counts from dropping for a marker that is not held;
        // Vector.remove then drops the first entry equal to it.
        if(markers_.contains(marker)==false)
            return;
        
        switch(marker.getType())
        {
        case IMarker.ERROR_MARKER:
            errorMarkerCount_--;
            break;
        case IMarker.WARNING_MARKER:
            warningMarkerCount_--;
            break;
        }

        if(markers_!=null && marker!=null)
        {
            markers_.remove(marker);
            if(getDocument()!=null)
            	getDocument().markerRemoved(this,marker);            
        }
    }

    public IMarker[] getMarkers()
    {
        // Returns null when no marker was ever added, but an empty array once every added marker
        // has been removed; getMarkersOfType and getMarkersWithID follow the same rule.
        if(markers_==null)
            return null;
        return (IMarker[])markers_.toArray(new IMarker[0]);
    }

    public IMarker[] getMarkersOfType(int type)
    {
        if(markers_==null)
            return null;
        Vector ret=new Vector(markers_.size());
        for(int i=0;i<markers_.size();i++)
            if(((IMarker)markers_.elementAt(i)).getType()==type)
                ret.add(markers_.elementAt(i));
        
        return (IMarker[])ret.toArray(new IMarker[0]);
    }

    public IMarker[] getMarkersWithID(int ID)
    {
        if(markers_==null)
            return null;
        
        Vector ret=new Vector(markers_.size());
        for(int i=0;i<markers_.size();i++)
            if(((IMarker)markers_.elementAt(i)).getID()==ID)
                ret.add(markers_.elementAt(i));
        
        
        return (IMarker[])ret.toArray(new IMarker[0]);
    }

    public boolean hasWarningMarkers()
    {
        if(warningMarkerCount_>0)
            return true;
        return false;
    }

    public boolean hasErrorMarkers()
    {
        if(errorMarkerCount_>0)
            return true;
        return false;
    }

    public INode createCopy(boolean deep)
    {
        INode ret=createNode();
        if(deep)
        {
            copyChildren(ret,true);
        }
        return ret;
    }

    public void copyChildren(INode ret, boolean deep)
    {
		// Each copy is appended with the target's addChild. With deep false, each child is copied
		// through createCopy(false), which gives a node without its own children.
		for(int i=0;i<childCount();i++)
		{
		  ret.addChild(childAt(i).createCopy(deep));
		}
    }

    public INode[] removeChildren(int index, int index2)
    {
        // Removes the half-open range from index up to index2; equal bounds return an empty array
        // and send no notification.
        if(index==index2)
            return new INode[0];
        
        INode[] n=elements_.removeNodes(index,index2);
        if(getDocument()!=null)
            getDocument().childrenRemoved(this,n,index);
        return n;
    }

    public void addChildren(int index, INode[] nodes)
    {
        if(elements_==null)
            elements_=new NodeList();
        
        // Every node gets this node's document and parent before the insertion, and the document
        // then gets a single childrenAdded call for the whole batch at index.
        for(int i=0;i<nodes.length;i++)
        {
            nodes[i].setDocument(getDocument());
            nodes[i].setParent(this);
        }
        elements_.addNodes(index,nodes);
        
        if(getDocument()!=null)
            getDocument().childrenAdded(this,nodes,index);
    }
    
    private Vector markers_;
    /**
     * Kept in step with markers_ by addMarker and removeMarker; hasErrorMarkers and
     * hasWarningMarkers read only these counts.
     */
    private int errorMarkerCount_=0;
    private int warningMarkerCount_=0;
    
    /**
     * The only abstract method in Node, gives you the possibility to create
     * a node which still has no connections to the tree.
     * 
     * @return A copy of this node without children.
     */
    protected abstract INode createNode();
}
