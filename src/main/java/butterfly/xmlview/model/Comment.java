package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IComment;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.ITag;
import butterfly.xmlview.model.interfaces.IUnparsedSection;

import org.apache.log4j.Logger;

/**
 * An XML comment node.
 */
public class Comment
	extends MultiNode
	implements IComment, ITag, IScratchable, IUnparsedSection {

	// MEMBERS -----------------------------------------------------------------
	
	/**
	 * Comment text contents
	 */
	private String text_;

	/**
	 * Set to true if this comment should be wrapped in <!-- {text} -->.
	 * Otherwise the text already contains its delimiters.
	 */
	private boolean generateEnds_ = true;
	/**
	 * One logger per instance, fetched in the constructor.
	 */
	private Logger logger_;

	// CONSTRUCTORS ------------------------------------------------------------

	/**
	 * Constructor
	 */	
	public Comment(String text) {
    super();
    
    logger_ = Logger.getLogger(Comment.class);
   
		setText(text);
	}

	// PUBLIC API --------------------------------------------------------------
	
    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IComment#getText()
     */
	public String getText() {
		return text_;
	}

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IComment#setText(java.lang.String)
     */
	public void setText(String text) {
	
		// Null text counts as needing delimiters; toXml() then yields "<!-- null -->".
		generateEnds_ = !(text != null && text.trim().startsWith("<!--"));
	
		text_ = text;
	}

	/**
	 * Returns the XML compatible representation of this comment.
	 * @return String
	 */
	public String toString() {
		return toXml();
	}

	/**
	 * Returns the XML compatible representation of this comment.
	 * @return String
	 */
	public String toXml() {
		if (generateEnds_) {
			// Spaces are added inside the delimiters: "x" becomes "<!-- x -->".
			return new StringBuffer("<!-- ")
				.append(text_)
				.append(" -->")
				.toString();
		}
		return text_;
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
    
    logger_.debug("comment.scratch()");
    
		// Inserting at the start adds an empty scratch tag before the comment and leaves the
		// comment in place.
		if (index == getStart() && before) {
    
			ScratchTag newTag =
				new ScratchTag((IModelToSourceMapping)getDocument(),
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
			
			// The position and span are read before removal so the scratch tag replaces the
			// comment in the same slot, over the same text.
			doc.removeChild(parent, this, false);
			
			ScratchTag newTag =
				new ScratchTag((IModelToSourceMapping)doc,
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
     * @see butterfly.xmlview.model.interfaces.IComment#inside(boolean, int)
     */
	public boolean inside(boolean greedyStart, int index) {
	
		// 4 and 3 are the lengths of "<!--" and "-->". For "<!-- abc -->" at 0 (length 12), the
		// range is 4..9 with greedyStart and 4..8 without.
		if (index >= getStart() + 4
		    && ( ( (index <= getStart() + getLength() - 3) && greedyStart)
		    ||
		        (index <= getStart() + getLength() - 4))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reloads the comment text from the document's current source text.
	 */
	public void updateContents() {
		int    start = getStart();
		int    end   = getStart() + getLength();
	
		String doc   = getDocument().toString();
		// The span includes the delimiters, so setText() turns wrapping off and the text prints as
		// read.
		String src   = doc.substring(start, end);
		
		setText(src);
	}

	/**
	 * Creates a new (unlabeled) comment.
	 * @return INode
	 */
	protected INode createNode() {
		return new Comment(getText());
	}
}
