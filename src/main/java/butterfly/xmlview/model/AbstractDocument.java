/*
 * Base document model in which a subclass supplies the node tree through getRoot(), and this class
 * turns tree and text changes into events for two separate listener lists. Node edits go to the
 * node itself. The childAdded, childRemoved and nodeChanged callbacks become DocumentEvents, while
 * insertString and removeString only announce text edits as source events. Between queueEvents()
 * and unQueueEvents(), both kinds of event are held in one shared queue and then replayed in their
 * original order. getPath and getNode translate between nodes and "/"-separated paths whose
 * segments carry a child index in brackets.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IDocumentEvent;
import butterfly.xmlview.model.interfaces.IDocumentListener;
import butterfly.xmlview.model.interfaces.IDocumentSourceEvent;
import butterfly.xmlview.model.interfaces.IDocumentSourceListener;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.IMarkerListener;
import butterfly.xmlview.model.interfaces.IMultiNode;
import butterfly.xmlview.model.interfaces.INode;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class AbstractDocument implements IDocument {
    
	/**
	 * Key in properties_ that holds the description, so getDescription and setDescription read and
	 * write the same entry that getProperties exposes.
	 */
	public final static String DESCRIPTION_PROPERTY_KEY = "document-description";
	
    private String contentType_;
    /**
     * Created by queueEvents(). It holds document events and source events together in firing
     * order, so their relative order survives the replay.
     */
    private Vector eventQueue_;
    private String name_;
	private String sourceFileName_;
	
    /**
     * Listeners are called on the caller's thread in the order they were added. A listener added
     * twice is called twice, and removeListener drops only its first entry.
     */
    class DocumentListenerManager {
        private Vector listeners_;

        public DocumentListenerManager() {
            listeners_ = new Vector();
        }

        public void addListener(IDocumentListener listener) {
            listeners_.add(listener);
        }

        public void fireEvent(IDocumentEvent event) {
            for (int i=0;i < listeners_.size(); i++) {                                
                ((IDocumentListener) listeners_.elementAt(i)).handleDocumentEvent(event);
            }
        }

        public void removeListener(IDocumentListener listener) {
            listeners_.remove(listener);
        }
    }

    class DocumentSourceListenerManager {
    private Vector listeners_;

        public DocumentSourceListenerManager() {
            listeners_ = new Vector();
        }

        public void addListener(IDocumentSourceListener listener) {
            listeners_.add(listener);
        }

        public void fireEvent(IDocumentSourceEvent event) {
            for (int i=0;i < listeners_.size(); i++) {                                
                ((IDocumentSourceListener) listeners_.elementAt(i)).handleDocumentSourceEvent(event);
            }
        }

        public void removeListener(IDocumentSourceListener listener) {
            listeners_.remove(listener);
        }
    }

    private DocumentListenerManager documentListeners_;

    private DocumentSourceListenerManager documentSourceListeners_;

    private boolean isDirty_ = false;
	
    private boolean locked_;
    
    // while true, fired events are collected in eventQueue_ instead of being dispatched
    private boolean queueEvents_ = false;
	
    protected Properties properties_;
	private Vector markerListeners_;
    private boolean valid_ = true;
    private boolean exists_ = true;
    
    public AbstractDocument(String contentType) {
        documentListeners_ = new DocumentListenerManager();
        documentSourceListeners_ = new DocumentSourceListenerManager();
        contentType_ = contentType;
        properties_ = new Properties();
    }

	public void addDocumentListener(IDocumentListener listener) {
        documentListeners_.addListener(listener);
    }

    public void setSource(String source) {
    }

	public void addDocumentSourceListener(IDocumentSourceListener listener) {
        documentSourceListeners_.addListener(listener);
    }

	/**
	 * No text is stored here. The edit is only announced as a source event with length 0 and the
	 * new text, and it is queued instead while queueing is on.
	 */
	public void insertString(int offset, String newText) {
        fireDocumentSourceEvent(new DocumentSourceEvent(this, offset, 0, newText));
    }

	public void removeString(int offset, int length) {
        fireDocumentSourceEvent(new DocumentSourceEvent(this, offset, length, null));
    }

	protected void fireDocumentEvent(IDocumentEvent event) {
        if (queueEvents_) {
            eventQueue_.add(event);
        }
        else {
            documentListeners_.fireEvent(event);
        }
    }

    protected void fireDocumentSourceEvent(IDocumentSourceEvent event) {
        if (queueEvents_) {
            eventQueue_.add(event);
        }
        else {
            documentSourceListeners_.fireEvent(event);
        }
    }    
    
    /**
     * Leftover events in an existing queue are discarded, so each queueing phase starts empty.
     * unQueueEvents reads eventQueue_, so it must follow a call to this method.
     */
    protected void queueEvents() {
    	queueEvents_ = true;
    	if (eventQueue_ == null)
    		eventQueue_ = new Vector();
    	else
    		eventQueue_.clear();
    }

	// stops queueing and dispatches the collected events in order
	protected void unQueueEvents() {
    	// The flag is cleared first so that the fire methods below dispatch to listeners instead
    	// of appending to the queue being read.
    	queueEvents_ = false;
    	for (int x = 0; x < eventQueue_.size(); x++) {
    		// Events are told apart by type alone: anything that is not a source event is replayed
    		// as a document event.
    		if (eventQueue_.elementAt(x) instanceof IDocumentSourceEvent)
    			fireDocumentSourceEvent((IDocumentSourceEvent) eventQueue_.elementAt(x));
    		else
    			fireDocumentEvent((IDocumentEvent) eventQueue_.elementAt(x));
    	}
    	eventQueue_.clear();
    }

    /**
     * Resolves a segment by its bracket index only, and the name before the bracket is ignored.
     * For example, "item[2]" under a multi-node gives childAt(2), while a parent that is not an
     * IMultiNode gives null.
     */
    protected INode getChild(INode parent, String path) {
        if (parent == null)
            return null;
        if (parent instanceof IMultiNode) {
            int index = getPathIndex(path);
            return ((IMultiNode) parent).childAt(index);
        }
        return null;
    }

    public String getContentType() {
        return contentType_;
    }

    public String getDescription() {        
        return getProperty(AbstractDocument.DESCRIPTION_PROPERTY_KEY);        
    }

	public String getName() {
		return name_;
	}

    /**
     * The tokenizer skips empty segments, "." stays in place and ".." moves to the parent. For
     * example, "a[1]/b[0]/.." goes to childAt(1), then to its childAt(0), then back up. Once a
     * step yields null, later child steps stay null.
     */
    public INode getNode(INode rootNode, String path) {
        INode n = rootNode;
        StringTokenizer toker = new StringTokenizer(path, "/", false);
        
        while (toker.hasMoreTokens()) {         
            String currentNode = toker.nextToken();
            if (currentNode.equals("..")) {
                n = n.getParent();
                continue;
            }
            else if (currentNode.equals(".")) {
                continue;
            }
            n = getChild(n, currentNode);
        }
        return n;
    }

	public INode getNode(String path) {
		return getNode(getRoot(), path);
	}

	public abstract INode getRoot();

    /**
     * Prefixes one segment per level, up to the root, which adds none. A node at index 3 of a
     * multi-node root, of class x.Elem, gives "/x.Elem[3]/", and the root itself gives "/".
     */
    public String getPath(INode node) {
        INode currentNode = node;
        INode parent = node.getParent();
        String s = "/";

        while (parent != null) {        	
            if (parent instanceof IMultiNode)
                s = "/" + currentNode.getClass().getName() + "[" + ((IMultiNode) parent).indexOfChild(currentNode) + "]" + s;
            else
                s = "/" + currentNode.getClass().getName() + s;
            currentNode = parent;
            parent = parent.getParent();
        }
        return s;
    }
	
	// returns the number between the square brackets of a path segment, or 0
    protected int getPathIndex(String path) {
        if (path.indexOf("[") > -1) {
            int bracket1 = path.indexOf("[");
            int bracket2 = path.indexOf("]", bracket1);
            if (bracket2 > bracket1) {
                int index = 0;
                String s = path.substring(bracket1 + 1, bracket2);
            	// A non-numeric content such as "[x]" gives 0 because the parse error is
            	// swallowed.
            	try {
                	index = Integer.parseInt(s);
            	} catch (Exception ex) {
            	}
                return index;
            }
        }
        return 0;
    }

    public String getProperty(String key) {
        return properties_.getProperty(key);
    }

	public String getSourceFileName() {
		return sourceFileName_;
	}

    public boolean isDirty() {
        return isDirty_;
    }

    /**
     * The node must have a parent, because the event carries the parent and the node's index
     * within it.
     */
    public void nodeChanged(INode node) {
        INode parent = node.getParent();
        
        int index = parent.indexOfChild(node);
        fireDocumentEvent(new DocumentEvent(
                this,
                parent,
                node,
                index,
                IDocumentEvent.NODES_CHANGED));
    }

    public void removeDocumentListener(IDocumentListener listener) {
        documentListeners_.removeListener(listener);
    }

    public void removeDocumentSourceListener(IDocumentSourceListener listener) {
        documentSourceListeners_.removeListener(listener);
    }

    public void setContentType(String contentType) {
        this.contentType_ = contentType;
    }

    public void setDescription(String description) {
    	setProperty(DESCRIPTION_PROPERTY_KEY, description);
	}

    public void setDirty(boolean isDirty) {
        isDirty_ = isDirty;
    }

	public void setName(String name) {
		name_ = name;
	}

    public void setProperty(String key, String value) {
        properties_.setProperty(key, value);
    }

	// also derives the document name from the file name if no name is set yet
	public void setSourceFileName(String sourceFileName) {
		sourceFileName_ = sourceFileName;
		// With "/" as the separator, "docs/report.xml" names the document "report.xml". A name
		// that is already set is kept.
		if (sourceFileName_ != null) {
			if (name_ == null) {
				int x = sourceFileName_.lastIndexOf(File.separator);
				if (x > -1)
					name_ = sourceFileName_.substring(x + 1);
				else
					name_ = sourceFileName_;
			}
		}
	}

    public void childAdded(INode parent, INode child, int index) {
        fireDocumentEvent(new DocumentEvent(
                this,
                parent,
                child,
                index,
                IDocumentEvent.NODES_ADDED));
    }

    public void childRemoved(INode parent, INode child, int index) {
        fireDocumentEvent(new DocumentEvent(
                this,
                parent,
                child,
                index,
                IDocumentEvent.NODES_REMOVED));
    }

    public void addChild(INode parent, INode child, int index) {
    	parent.addChild(index, child);
    }

	public void removeChild(INode parent, INode child) {
		parent.removeChild(child);
	}

	/**
	 * The distributed flag has no effect at this level, and both overloads just call the node.
	 */
	public void addChild(INode parent, INode child, int index, boolean distributed) {
		parent.addChild(index, child);
	}

	public void removeChild(INode parent, INode child, boolean distributed) {
		parent.removeChild(child);
	}

    /**
     * Only sets the flag read by locked(). None of AbstractDocument's own methods consult it.
     */
    public void lock() {
        locked_ = true;
    }
    
    public boolean locked() {
    	return locked_;
    }

    public void unlock() {
        locked_ = false;
    }

    public void updateNode(INode node, boolean distributed) {
    	nodeChanged(node);
    }

	public boolean isValid() {
		return valid_;
	}

	public void setValid(boolean valid) {
		valid_ = valid;
	}
	
	/**
	 * The list is created on the first registration, and markerAdded and markerRemoved return
	 * early until then.
	 */
	public void addMarkerListener(IMarkerListener l) {
		if (markerListeners_ == null)
			markerListeners_ = new Vector();
		markerListeners_.add(l);
	}
	
	public void removeMarkerListener(IMarkerListener l) {
		markerListeners_.remove(l);
	}
	
	public void markerAdded(INode source, IMarker m) {
		if (markerListeners_ == null)
			return;
		for (int x = 0; x < markerListeners_.size(); x += 1)
			((IMarkerListener) markerListeners_.elementAt(x)).markerAdded(source, m);
	}

	public void markerRemoved(INode source, IMarker m) {
		if (markerListeners_ == null)
			return;		
		for (int x = 0; x < markerListeners_.size(); x += 1)
			((IMarkerListener) markerListeners_.elementAt(x)).markerRemoved(source, m);
	}

	public boolean exists() {
		return exists_;
	}

	public void setExists(boolean b) {
		exists_ = b;
	}

	public void childrenAdded(INode parent, INode nodes[], int index) {

	}
	
	public void childrenRemoved(INode parent, INode children[], int index) {
	}
	
	/**
	 * Depends on the subclass's toString, which is taken as the document text.
	 */
	public int length() {
		return this.toString().length();
	}
	
	/**
	 * Returns the live Properties object, so changes made through it are seen by getProperty and
	 * getDescription.
	 */
	public Properties getProperties() {
		return properties_;
	}
}
