package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.ICDATANode;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.ITag;
import butterfly.xmlview.model.interfaces.IUnparsedSection;

/**
 * <p>Simple CDataNode implementation.</p>
 */
public class CDataNode
	extends ValueNode
	implements ITag, ICDATANode, IScratchable, IUnparsedSection {

    // CONSTANTS ---------------------------------------------------------------

	public static final String CDATA_START = "<![CDATA[";
	public static final String CDATA_END = "]]>";

	// MEMBERS -----------------------------------------------------------------

	/**
	 * False while the data already ends with the CDATA end marker.
	 */	
	private boolean generateTag_ = true;
	
	// PUBLIC API --------------------------------------------------------------

    /**
     * Stores the data; if it already ends with the CDATA end marker,
     * toString() will not wrap it again.
     * @see butterfly.xmlview.model.interfaces.ICDATANode#setData(java.lang.Object)
     */
	public void setData(Object data) {
	
		// The CDATA markers are not stripped; toString() decides whether to add them.
		super.setData(data, false);
		
		if (data instanceof String) {
			// The flag is only recomputed for String data, so other data keeps the previous
			// setting. Trailing whitespace after "]]>" still counts as ending with it.
			generateTag_ = !((String)data).trim().endsWith(CDATA_END);
		}
	}

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.ICDATANode#toString()
     */
	public String toString() {
		// "x" prints as "<![CDATA[x]]>", while "<![CDATA[x]]>" prints unchanged.
		if (generateTag_) {
			return new StringBuffer(CDATA_START)
				.append(super.toString())
				.append(CDATA_END)
				.toString();
		}
		return super.toString();
	}

	/**
	 * Returns the source index just past the end of the given node.
	 * @param child
	 * @return int
	 */
	private int getEndIndex(ISourceNode child) {
		if (child instanceof ISourceElement) {
			ISourceElement element = (ISourceElement)child;
			return element.getEndTagStart() + element.getEndTagLength();
		}
	
		return child.getStart() + child.getLength();
	}
	
    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IScratchable#scratch(boolean, int)
     */
	public IScratchTag scratch(boolean before, int index) {
		
		// Inserting at the node's start only adds an empty scratch tag in front of it; the node
		// itself stays.
		if (index == getStart() && before) {
			ScratchTag newTag = new ScratchTag((IModelToSourceMapping)getDocument(),
											   getDocument(),
											   ScratchTag.TEXT_STATE,
											   index,
											   0);
			int pos = getParent().indexOfChild(this);
			getDocument().addChild(getParent(), newTag, pos);
			return null;

		} else {
			INode parent    = getParent();
			int   pos       = parent.indexOfChild(this);
			int   oldStart  = getStart();
			int   oldEnd = getStart() + getLength();
			IDocument doc   = getDocument();
			
			// The position is taken before removal so the scratch tag, covering the node's old
			// source span, takes the same slot.
			doc.removeChild(parent, this, false);
			
			ScratchTag newTag = new ScratchTag((IModelToSourceMapping)doc,
											   doc,
											   ScratchTag.TEXT_STATE,
											   oldStart,
											   (oldEnd-oldStart));
			doc.addChild(parent, newTag, pos, false);
			newTag.revalidateState();
			
			return null;
		}	
	}

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.ICDATANode#inside(boolean, int)
     */
	public boolean inside(boolean before, int index) {
	
		// Both marker lengths are excluded (9 and 3). For a node at 10 with length 15, "before"
		// accepts 19..22 and otherwise 19..21. Index 22 is where "]]>" begins.
		if (before) {
			if (index >= getStart() + CDATA_START.length() &&
				index <= getStart() + getLength() - CDATA_END.length()) {
				return true;
			} else {
				return false;
			}
		} else {
			if (index >= getStart() + CDATA_START.length() &&
				index <= (getStart() + getLength() - CDATA_END.length() - 1)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Reloads the data from the document's current source text.
	 */
	public void updateContents() {
		int    start = getStart();
		int    end   = getStart() + getLength();
	
		// The span must lie within the document text, or substring throws. It includes the
		// markers, so setData() turns wrapping off.
		String doc   = getDocument().toString();
		String src   = doc.substring(start, end);
		
		setData(src);
	}

	/**
	 * Creates a new (unlabeled) CDATA node.
	 * @return INode
	 */
	public INode createNode() {
		// Wrapping is recomputed from the copied data by setData().
		CDataNode node = new CDataNode();
		node.setData(getData());
		return node;
	}
}
