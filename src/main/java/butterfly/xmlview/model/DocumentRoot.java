package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDTDDeclaration;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.INode;

/**
 * Root of the tree: it has no parent and its path is "/". It tracks one element as the root
 * element, and every other element child carries the warning marker.
 */
public class DocumentRoot extends Node {

	public static final int NO_ROOT_ELEMENT_MARKER_ID = -100001;
    public static final IMarker NO_ROOT_ELEMENT_MARKER = new Marker("An XML document may only have one root element",
                            IMarker.WARNING_MARKER,
                            NO_ROOT_ELEMENT_MARKER_ID);


	private IElement lastElement_;
	private boolean hasDTD_ = false;

	/**
	 * Constructor for DocumentRoot.
	 */
	public DocumentRoot() {
	}
	
	public static final String PATH = "/";
	
	public INode getParent(){
		return null;
	}
	
	public String getPath(){
		return PATH;
	}

	public void setParent(INode parent){
		//the root has no parent, so nothing to do here
	}
	
	public String toString(){
		return "DocumentRoot";
	}
	
	/**
	 * The first element added becomes the root element with no marker. A later Node appended after
	 * it is marked. Otherwise the current one is marked and the new element takes over.
	 */
	public void addChild(int index, INode node){
		//remember that the document has a DTD
		if(node instanceof IDTDDeclaration){
			hasDTD_ = true;
		}
		//the marker is context sensitive: add it once the node has its parent
		super.addChild(index, node);
		if(node instanceof IElement){
			if(lastElement_ == null){
				lastElement_ = (IElement)node;
			}else{
				int lastIndex = indexOfChild(lastElement_);
				boolean addMarker = false;
				// Both the position and the Node check must hold; any other element, proxy or not,
				// replaces the tracked one.
				if(index > lastIndex && node instanceof Node){
					//if not a proxy, add the Marker
					addMarker = true;
				}else{
					//mark the old one and make the new one the last element
					childAt(lastIndex).addMarker(NO_ROOT_ELEMENT_MARKER);
					lastElement_ = (IElement)node;
				}
				if(addMarker){
					node.addMarker(NO_ROOT_ELEMENT_MARKER);
				}
			}
		}
	}
	
	public void removeChild(INode child){
		//removing the DTD declaration leaves the document without one
		if(child instanceof IDTDDeclaration){
			hasDTD_ = false;
		}
		if(child instanceof IElement){
			if(child instanceof Node){
				((Node)child).removeMarker(NO_ROOT_ELEMENT_MARKER);
			}
		}
		super.removeChild(child);
		// The tracked element is gone: fall back to the first element in child order and clear its
		// marker. With no element left, nothing is tracked.
		if(child.equals(lastElement_)){
			//don't assume that the list of children is properly ordered!
			IElement e = firstElement();
			if(e != null){
				//make sure it isn't a proxy
				if(e instanceof Node){
					((Node)e).removeMarker(NO_ROOT_ELEMENT_MARKER);
					lastElement_ = e;
				}
			}else{
				lastElement_ = null;
			}
		}
	}
	
	/**
	 * Returns null when the root has no element child.
	 */
	public IElement firstElement(){
		IElement e = null;
		for(int i = 0; i < childCount(); i++){
			if(childAt(i) instanceof IElement){
				e = (IElement)childAt(i);
				break;
			}
		}
		return e;
	}
	
	public boolean hasDTD(){
		return hasDTD_;
	}
	
	protected INode createNode(){
		return new DocumentDeclaration();
	}

}
