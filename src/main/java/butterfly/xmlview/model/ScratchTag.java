/*
 * Models a provisional span of document text, given by a start offset and length, whose characters
 * are tracked by a four-state machine: plain text, open (leading '<'), ended (trailing '>') and
 * closed (both). Each single-character insert or delete updates the length through the source
 * mapping and lets the current state choose the next state, possibly splitting off a trailing
 * piece as a new sibling; check then runs. check drops empty spans and turns plain text into a
 * value node. Otherwise it absorbs neighbouring text or a complementary fragment, parses the text
 * into tag info and asks a matcher for a partner; a matched pair is converted into a real node
 * that takes over the nodes between them. Locking suppresses checking while a span is built or
 * replayed, and a tag made by split is checked once the splitting tag's own check has finished.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.incremental.MatchingScratchTagClass;
import butterfly.xmlview.model.incremental.ScratchTagConverter;
import butterfly.xmlview.model.incremental.ScratchTagMatcher;
import butterfly.xmlview.model.incremental.ScratchTagState;
import butterfly.xmlview.model.incremental.StatelessScratchTagParser;
import butterfly.xmlview.model.interfaces.ICDATANode;
import butterfly.xmlview.model.interfaces.IContextParent;
import butterfly.xmlview.model.interfaces.IDTDNode;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.INodeClass;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchTagState;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.ITagInfo;
import butterfly.xmlview.model.interfaces.IUnparsedSection;
import butterfly.xmlview.model.interfaces.IValueNode;
import butterfly.xmlview.model.interfaces.IXmlDocument;

import java.util.Vector;

import org.apache.log4j.Logger;

public class ScratchTag extends ValueNode implements Comparable, IScratchTag {

    /**
     * Shared partner classes for the two halves of a CDATA section or comment;
     * getMatchingNodeClass hands a start half the END class and an end half the START class, with
     * no owning tag.
     */
    public static final INodeClass CDATA_START_CLASS = new MatchingScratchTagClass(null, ITagInfo.CDATA_START, false);
    public static final INodeClass CDATA_END_CLASS = new MatchingScratchTagClass(null, ITagInfo.CDATA_END, false);
    public static final INodeClass COMMENT_START_CLASS = new MatchingScratchTagClass(null, ITagInfo.COMMENT_START, false, true);
    public static final INodeClass COMMENT_END_CLASS = new MatchingScratchTagClass(null, ITagInfo.COMMENT_END, false, true);
    /**
     * Static converter and parser, shared by every scratch tag; they receive the tag as an
     * argument rather than holding per-tag state.
     */
    private static final ScratchTagConverter tagConverter_ = new ScratchTagConverter();
    /**
     * One of the four singleton states at the bottom of the class; compared with both equals and
     * ==.
     */
    private IScratchTagState currentState_;
    /**
     * While true, check only checks the pending split tag and returns false, and parse returns
     * null without touching the cached tag info.
     */
    private boolean locked_ = false;
    /**
     * Created lazily by the first unlocked check and added once; its message is read live from
     * getErrorMessage.
     */
    private Marker errorMarker_;
    private static Logger logger_ = Logger.getLogger(ScratchTag.class);
    private static StatelessScratchTagParser tagChecker_ = new StatelessScratchTagParser();
    /**
     * Starts true so the first getTagInfo parses; every insert or delete, and absorbing a partner
     * fragment, sets it again.
     */
    private boolean dirty_ = true;
    private TagInfo tagInfo_;
    /**
     * Overwritten with the state's description on each insert or delete and with the parser's
     * message on each parse.
     */
    private String errorMessage_;
    private IModelToSourceMapping mapping_;
    /**
     * Most recent tag created by split; checkSplitTag checks it once and then forgets it.
     */
    private ScratchTag splitTag_;

    /**
     * Starts in TEXT_STATE with no document set.
     */
    public ScratchTag(IModelToSourceMapping mapping, int start, int length) {
        super();
        mapping_ = mapping;
        setStart(start);
        setLength(length);
        currentState_ = TEXT_STATE;
    }

    public ScratchTag(IModelToSourceMapping mapping, IDocument document, IScratchTagState initialState, int start, int length) {
        super();
        setDocument(document);
        mapping_ = mapping;
        setStart(start);
        setLength(length);
        currentState_ = initialState;
    }

    public ScratchTag(IModelToSourceMapping mapping, IScratchTagState initialState, int start, int length) {
        super();
        mapping_ = mapping;
        setStart(start);
        setLength(length);
        currentState_ = initialState;
    }

    public ScratchTag(IModelToSourceMapping mapping, IXmlDocument document, IScratchTagState initialState, int start, int length) {
        super();
        setDocument(document);
        mapping_ = mapping;
        setStart(start);
        setLength(length);
        currentState_ = initialState;
    }

    public ScratchTag(IModelToSourceMapping mapping, IXmlDocument document, ScratchTagState initialState, int start, int length) {
        super();
        setDocument(document);
        mapping_ = mapping;
        setStart(start);
        setLength(length);
        currentState_ = initialState;
    }
    
    /**
     * Builds the tag by replaying text one character at a time from length 0, so the state machine
     * decides the final state.
     */
    public ScratchTag(IModelToSourceMapping mapping, IXmlDocument document, String text, int startOffset) {
    	this(mapping, startOffset, 0);
    	setDocument(document);
        
        // Feed the characters through the state machine, last one first;
        // the tag has no parent yet, so it is not checked meanwhile
        setLocked(true);
        // Every character goes in at startOffset, so each one lands at relative position 0 in
        // front of the ones already fed. For "<a>": '>' into an empty TEXT tag (length 1, position
        // 0 = last) gives ENDED; 'a' at 0 is neither bracket nor last, so ENDED stays; '<' at 0
        // gives CLOSED.
        for (int pos = text.length() - 1; pos >=0; pos--) {
            handleInsert(startOffset,  text.substring(pos, pos+1));
        }
        setLocked(false);
    }
    
    public ScratchTag(IModelToSourceMapping mapping, ScratchTagState currentState, int start, int length) {
    	super();
        mapping_ = mapping;
        setStart(start);
        setLength(length);
        currentState_ = currentState;
	}
    
    /**
     * Same replay as the document constructor, but leaves the document unset.
     */
    public ScratchTag(IModelToSourceMapping mapping, String text, int startOffset) {
    	this(mapping, startOffset, 0);
        
        // Feed the characters through the state machine, last one first;
        // the tag has no parent yet, so it is not checked meanwhile
        setLocked(true);
        for (int pos = text.length() - 1; pos >=0; pos--) {
            handleInsert(startOffset,  text.substring(pos, pos+1));
        }
        setLocked(false);
    }

    /**
     * Collects, in source order and without duplicates, the nodes lying between the end of start
     * and end. It steps with sourceNodeAfter from each node's end offset and stops when a node
     * equals end (same start and length). An end-tag placeholder is replaced by the element it
     * belongs to, so an element met twice is listed once.
     */
    private ISourceNode[] nodesBetween(ISourceNode start, ISourceNode end) {
        Vector result = new Vector();
        XmlDocument thisDocument = (XmlDocument) getDocument();
        ISourceNode currentNode = thisDocument
                .sourceNodeAfter(start.getStart() + start.getLength());
        while (!currentNode.equals(end)) {
            if (!result.contains(currentNode)) {
                if (currentNode instanceof XmlDocument.EndTagPlaceHolder) {
                    ISourceElement sourceElement = ((XmlDocument.EndTagPlaceHolder) currentNode).getElement();
                    if (!result.contains(sourceElement)) {
                        result.add(sourceElement);
                    }
                }
                else {
                    result.add(currentNode);
                }
            }
            currentNode = thisDocument
                    .sourceNodeAfter(currentNode.getStart() + currentNode.getLength());
        }
        return (ISourceNode[]) result.toArray(new ISourceNode[0]);
    }

    /**
     * Returns true when the tree was changed: the tag was removed, replaced by a value node or
     * converted with its partner. It returns false when the tag stays a scratch tag. Every exit
     * runs checkSplitTag so a piece split off during the last state change is checked only after
     * this tag has settled.
     */
    public boolean check() {
        if (isLocked()) {
            checkSplitTag();
            return false;
        }

        if (errorMarker_ == null) {
            errorMarker_ = new ScratchMarker();
            addMarker(errorMarker_);
        }

        // An empty tag, for example the left part after split(0, ...), is dropped from its parent.
        if (getLength() < 1) {
            getDocument().removeChild(getParent(), this);
            checkSplitTag();
            return true;
        }

        // Whitespace-only spans are dropped as well.
        if (getText().trim().length() < 1) {
            getDocument().removeChild(getParent(), this);
            checkSplitTag();
            return true;
        }

        // Merging neighbours first lets a text, open or ended fragment grow, or become CLOSED,
        // before its text is parsed below.
        consumeSiblings();

        // Plain text becomes an ordinary value node at the same child index and span. Directly
        // under a DTD node or the document root it stays a scratch tag, whose marker then reports
        // the text state's message.
        if (getCurrentState().equals(TEXT_STATE) && !(getParent() instanceof IDTDNode) && (!(getParent() instanceof DocumentRoot))) {
            ValueNode text = new ValueNode();
            text.setData(getText());
            text.setStart(getStart());
            text.setLength(getLength());
            INode parentNode = getParent();
            int i = parentNode.indexOfChild(this);
            IDocument document = getDocument();
            document.removeChild(parentNode, this);
            document.addChild(parentNode, text, i);
            checkSplitTag();
            return true;
        } 

        
        ITagInfo tagText = getTagInfo();
        // Unparsable text stays a scratch tag; its error message was already set from the tag info
        // by getTagInfo.
        if (tagText == null || !tagText.isValid()) {
            checkSplitTag();        	
            return false;
        }

        INode result = new ScratchTagMatcher(this).match();

        // The partner is still a parsed element: it is broken back into scratch tags (at its end
        // tag for an end tag, at its start otherwise). This tag is then checked again so it can
        // pair with the freshly scratched tag, which is itself checked afterwards. The recursive
        // result is returned.
        if (result instanceof ISourceElement) {
            IScratchTag endTag = null;
            if (tagText.isEndTag()) {
                endTag = ((IScratchable) result).scratch(false, ((ISourceElement) result).getEndTagStart());
            } 
            else {
                endTag = ((IScratchable) result).scratch(false, ((ISourceElement) result).getStart());
            }
            boolean successful = check();
            if (endTag != null && endTag instanceof ScratchTag) {
                ((ScratchTag)endTag).check();
            }
            return successful;
        } else if (result != null) {
            IScratchTag firstTag = this;
            IScratchTag secondTag = (IScratchTag) result;
            if (tagText.isEndTag()) {
                firstTag = (IScratchTag) result;
                secondTag = this;
            }

            INode convertedTag = tagConverter_.convert(firstTag, secondTag);
            // This is only the first tag's parent; the second tag may sit elsewhere, which is
            // handled as crossAncestors below.
            INode firstCommonAncestor = firstTag.getParent();
            IDocument document = firstCommonAncestor.getDocument();
            int firstTagIndex = firstCommonAncestor.indexOfChild(firstTag);
            // Stays -1 when the match is this tag itself, which leaves childEndIndex at -1 so no
            // children are moved.
            int secondTagIndex = -1;
            if (!secondTag.equals(firstTag)) {
                secondTagIndex = firstCommonAncestor.indexOfChild(secondTag);
            }
            boolean crossAncestors = false;
            Vector nodesBetween = new Vector();
            int childStartIndex = -1;
            int childEndIndex = -1;

            // Tags under different parents: everything between them is gathered by walking the
            // source order, with end-tag placeholders standing for their element.
            if (!firstTag.getParent().equals(secondTag.getParent())) {
                crossAncestors = true;
                XmlDocument xmlDoc = (XmlDocument) document;
                ISourceNode currentNode = xmlDoc.sourceNodeAfter(firstTag.getStart() + firstTag.getLength());
                while (!currentNode.equals(secondTag)) {
                    if (!nodesBetween.contains(currentNode)) {
                        if (currentNode instanceof XmlDocument.EndTagPlaceHolder) {
                            ISourceElement sourceElement = ((XmlDocument.EndTagPlaceHolder) currentNode).getElement();

                            if (!nodesBetween.contains(sourceElement)) {
                                nodesBetween.add(sourceElement);
                            }
                        }
                        else {
                            nodesBetween.add(currentNode);
                        }
                    }
                    currentNode = xmlDoc.sourceNodeAfter(currentNode.getStart() + currentNode.getLength());

                }
            } else {
                // Siblings: the children strictly between the two tags become the new node's
                // content.
                childStartIndex = firstTagIndex + 1;
                childEndIndex = secondTagIndex;

            }

            int i = -1;
            // Each node between is first turned back into scratch form, and the list is then
            // rebuilt by nodesBetween because scratching changed the tree; every node in the
            // rebuilt list is removed.
            if (crossAncestors) {

                // for crossed ancestors
                for (i = 0; i < nodesBetween.size(); i++) {
                    ((IScratchable) nodesBetween.elementAt(i)).scratch(false, -1);
                }

                ISourceNode[] nodes = nodesBetween(firstTag, secondTag);
                for (i = 0; i < nodes.length; i++) {
                    document.removeChild(nodes[i].getParent(), nodes[i]);
                }
               
            }
            INode oldParent = null;
            // Index example: children [A, first, x, y, second, B] give indices 1 and 4. After both
            // removals and inserting the converted node at 1 the list is [A, conv, x, y, B], so x
            // and y are still at childStartIndex 2 up to childEndIndex 4.
            if (!crossAncestors) {
                // if the tags are siblings
                document.removeChild(firstCommonAncestor, firstTag);
                if (!secondTag.equals(firstTag)) {
                    document.removeChild(firstCommonAncestor, secondTag);
                }
                firstCommonAncestor.getDocument().addChild(firstCommonAncestor, convertedTag,
                        firstTagIndex);
                if (childEndIndex > childStartIndex
                        && childStartIndex > -1) {
                    // For an unparsed section the enclosed nodes are deleted: the node at
                    // childStartIndex is removed once per enclosed node, since each removal shifts
                    // the next one into that slot.
                    if (convertedTag instanceof IUnparsedSection) {
                        // Remove the unparsed nodes
                        for (i = childStartIndex; i < childEndIndex; i++) {
                            firstCommonAncestor.getDocument().removeChild(firstCommonAncestor,
                                    firstCommonAncestor.childAt(childStartIndex), false);
                        }
                    } else {
                        // Move the nodes between the two tags into the new node,
                        // preserving their state / parent
     					((XmlDocument)firstCommonAncestor.getDocument()).moveNodes(firstCommonAncestor, childStartIndex, childEndIndex,
                                convertedTag, 0);
                    }
                }
            }
            // Across ancestors, the converted node takes the first tag's place in the first tag's
            // parent.
            if (crossAncestors) {
                oldParent = firstTag.getParent();
                int oldParentIndex = oldParent.indexOfChild(firstTag);

                document.removeChild(oldParent, firstTag);
                document.removeChild(oldParent, secondTag);
                oldParent.getDocument().addChild(oldParent, convertedTag, oldParentIndex);
            }
            // Scratch tags now inside the converted node are checked so they can match within
            // their new context. A context parent then re-checks all of its children.
            checkSplitTag();
    		for (int childIndex = 0; childIndex < convertedTag.childCount(); childIndex++) {
          		if (convertedTag.childAt(childIndex) instanceof ScratchTag) {
           				((ScratchTag) convertedTag.childAt(childIndex)).check();
          		}
    		}
			if (convertedTag instanceof IContextParent) {
				((IContextParent) convertedTag).checkChildren();
			}


            return true;
        }
        checkSplitTag();
        return false;
    }

    /**
     * Orders by start offset, then by length; for example start 10 length 3 against start 10
     * length 5 gives -2. Anything that is not a source node compares as -1, never equal.
     */
    public int compareTo(Object o) {
        int result = -1;
        if (o instanceof ISourceNode) {
            result = getStart() - ((ISourceNode)o).getStart();
            if (result == 0) {
                if (((ISourceNode)o).getLength() == getLength()) {
                    result = 0;
                } else {
                     result = getLength() - ((ISourceNode)o).getLength();
                }
            }
        }
        return result;
    }

    /**
     * Same ordering for any node, without the type test.
     */
    public int compareTo(INode node) {
        int result = -1;
        result = getStart() - node.getStart();
        if (result == 0) {
            if (node.getLength() == getLength()) {
                result = 0;
            } else {
                 result = getLength() - node.getLength();
            }
        }
        return result;
    }

    public boolean completes(ScratchTag tag) {
        return false;
    }

    /**
     * Equality means the same start and length, so any source node covering exactly this span
     * counts as equal. The walks in check and nodesBetween stop on this test.
     */
    public boolean equals(Object o) {
        if (compareTo(o) == 0) {
            return true;
        }
        return false;
    }

    public IScratchTagState getCurrentState() {
        return currentState_;
    }


    public Object getData() {
        return getText();
    }

    /**
     * With nothing set yet, falls back to the current state's description, and caches it.
     */
    public String getErrorMessage() {
        if (errorMessage_ == null) {
            errorMessage_ = getCurrentState().getDescription();
        }
        return errorMessage_;
    }

    public IModelToSourceMapping getMapping() {
        return mapping_;
    }

    /**
     * Maps this tag's parsed type to the class of node that would complete it, or returns null
     * when the tag info is invalid. A start tag looks for an end tag and an end tag for a start
     * tag, both tied to this tag. The split halves of CDATA sections and comments look for their
     * counterpart, and DOCTYPE start and end look for each other. Complete constructs such as
     * comments, processing instructions and declarations look for their own type with no owning
     * tag.
     */
    public INodeClass getMatchingNodeClass() {
        INodeClass result = null;
        ITagInfo info = getTagInfo();
        if (info.isValid()) {
            switch (info.getType()) {
                case ITagInfo.END_TAG: {
                    result = new MatchingScratchTagClass(this, ITagInfo.START_TAG, true);
                    break;
                }
                case ITagInfo.SELF_TERMINATING_TAG: {
                    result = new MatchingScratchTagClass(this, ITagInfo.SELF_TERMINATING_TAG, true);
                    break;
                }
                case ITagInfo.COMMENT: {
                    result = new MatchingScratchTagClass(null, ITagInfo.COMMENT, false, true);
                    break;
                }
                case ITagInfo.PROCESSING_INSTRUCTION: {
                    result = new MatchingScratchTagClass(null, ITagInfo.PROCESSING_INSTRUCTION, false, true);
                    break;
                }
                case ITagInfo.CDATA_TAG: {
                    result = new MatchingScratchTagClass(null, ITagInfo.CDATA_TAG, false, true);
                    break;
                }
                case ITagInfo.NOTATION_TAG: {
                    result = new MatchingScratchTagClass(null, ITagInfo.NOTATION_TAG, false, true);
                    break;
                }
                case ITagInfo.CDATA_START: {
                    result = CDATA_END_CLASS;
                    break;
                }
                case ITagInfo.CDATA_END: {
                    result = CDATA_START_CLASS;
                    break;
                }
                case ITagInfo.COMMENT_START: {
                    result = COMMENT_END_CLASS;
                    break;
                }
                case ITagInfo.COMMENT_END: {
                    result = COMMENT_START_CLASS;
                    break;
                }
                case ITagInfo.DOCTYPE_TAG: {
                	result = new MatchingScratchTagClass(null, ITagInfo.DOCTYPE_END_TAG, false);
                	break;
                }
                case ITagInfo.ATTRIBUTELIST_TAG: {
                	result = new MatchingScratchTagClass(null, ITagInfo.ATTRIBUTELIST_TAG, false, true);
                	break;
                }
                case ITagInfo.ELEMENT_TAG: {
                	result = new MatchingScratchTagClass(null, ITagInfo.ELEMENT_TAG, false, true);
                	break;
                }
                case ITagInfo.ENTITY_TAG: {
                	result = new MatchingScratchTagClass(null, ITagInfo.ENTITY_TAG, false, true);
                	break;
                }
                case ITagInfo.DOCTYPE_END_TAG: {
                	result = new MatchingScratchTagClass(null, ITagInfo.DOCTYPE_TAG, false);
                	break;
                }
                case ITagInfo.DOCTYPE_SECTION: {
                	result = new MatchingScratchTagClass(null, ITagInfo.DOCTYPE_SECTION, false);
                    break;
                }
                case ITagInfo.XML_DECLARATION: {
                	result = new MatchingScratchTagClass(null, ITagInfo.XML_DECLARATION, false);
                    break;
                }
                // Any other valid type, including a start tag, is treated as an opening tag that
                // needs an end tag.
                default: {
                    result = new MatchingScratchTagClass(this, ITagInfo.END_TAG, true);
                }
            }
        }
        return result;
    }

    
    /**
     * Reparses only when dirty or nothing is cached. While the tag is locked, parse leaves the
     * cache untouched, so this returns the last parsed value or null.
     */
    public ITagInfo getTagInfo() {
        if (dirty_ || (tagInfo_ == null)) {
            parse();
            if (tagInfo_ != null) {
                setErrorMessage(tagInfo_.getErrorMessage());
            }
        }
        return tagInfo_;
    }

    /**
     * Reads the span straight out of the document's full text, as characters start to start +
     * length. Without a document, or with a non-positive length or negative start, it returns a
     * fixed string instead.
     */
    public String getText() {
        if (getDocument() == null) {
            return "error getting text";
        }
        if (getLength() < 1) {
            return "";
        }
        if (getDocument() == null) {
            return "no document";
        }
        if (getStart() >= 0 && getLength() >= 0) {
            // With length at least 1 here, the end can only be at or before the start if the sum
            // wraps past Integer.MAX_VALUE.
            if ((getStart() + getLength()) <= getStart()) {
                new Exception().printStackTrace();
                return toString();
            } else {
                return getDocument().toString().substring(getStart(), getStart() + getLength());
            }
        }
        return "";
    }

    /**
     * position is an absolute offset; the state sees it relative to the tag's start and decides on
     * the length before the node shrinks by one. For example, a CLOSED tag losing its last
     * character (its '>') becomes OPEN.
     */
    public void handleDelete(int position, int length) {
        dirty_ = true;
        currentState_ = currentState_.handleDelete(this, position - getStart());
        setErrorMessage(currentState_.getDescription());
        mapping_.updateNodeLength(this, getLength() - 1);
        // A tag left OPEN swallows a directly following ENDED scratch sibling and becomes CLOSED.
        // For example, "<a" at 0 with length 2 followed by "b>" becomes one span of length 4.
        if (currentState_.equals(OPEN_STATE)) {
            INode parent = getParent();

            if (parent != null) {
                int indexInParent = parent.indexOfChild(this);
                if (indexInParent < parent.childCount() - 1) {
                    INode nextNode = parent.childAt(indexInParent + 1);
                    if (nextNode instanceof IScratchTag) {
                        IScratchTag nextTag = ((IScratchTag) nextNode);
                        if (nextTag.getCurrentState().equals(ENDED_STATE)) {
                            setLength(getLength() + nextTag.getLength());
                            setCurrentState(CLOSED_STATE);
                            getDocument().removeChild(parent, nextNode, false);
                        }
                    }
                }
            }
        }

        // Mirror case: an ENDED tag swallows a directly preceding OPEN scratch sibling, moving its
        // start back to that sibling's start.
        if (currentState_.equals(ENDED_STATE)) {
            INode parent = getParent();

            if (parent != null) {
                int indexInParent = parent.indexOfChild(this);
                if (indexInParent > 0) {
                    INode previousNode = parent.childAt(indexInParent - 1);
                    if (previousNode instanceof IScratchTag) {
                        IScratchTag previousTag = ((IScratchTag) previousNode);
                        if (previousTag.getCurrentState().equals(OPEN_STATE)) {
                            setLength(getLength() + previousTag.getLength());
                            setStart(previousTag.getStart());
                            setCurrentState(CLOSED_STATE);
                            getDocument().removeChild(parent, previousNode, false);
                        }
                    }
                }
            }

        }

        check();
    }

    /**
     * Only the first character of text is used, so callers feed one character per call. The length
     * grows before the state runs, so a character appended at the very end arrives at relative
     * position length - 1.
     */
    public void handleInsert(int position, String text) {

        dirty_ = true;
        mapping_.updateNodeLength(this, getLength() + 1);
        currentState_ = currentState_.handleInsert(this, position - getStart(), text.charAt(0));
        setErrorMessage(currentState_.getDescription());
        check();
    }




    private boolean isCDATAStart(String text) {
        return text.startsWith("<![CDATA[");
	}

	
	public boolean isLocked() {
        return locked_;
    }

    /**
     * False as soon as any character from the listed set appears; letters, digits, spaces and all
     * other characters are accepted. For example "a-b" gives true and "a=b" gives false; an empty
     * string gives true.
     */
    public boolean isValidIdentifier(String text) {
        boolean result = true;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                if (c == ' ') {
                    result = true;
                } else {
                    if ((c == ' ') || (c == '<') || (c == '>') || (c == '{') || (c == '}')
                            || (c == ';') || (c == '&') || c == '@' || c == '(' || c == ')'
                            || c == '=' || c == '"' || c == '[' || c == ']' || c == '!') {
                        result = false;
                        break;
                    }
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Clears dirty after parsing, so repeated calls reuse tagInfo_ until the next edit.
     */
    private TagInfo parse() {
        if (isLocked()) {
            return null;
        }

        if (dirty_) {
            tagInfo_ = tagChecker_.parse(this);
            if (tagInfo_ != null) {
                setErrorMessage(tagInfo_.getErrorMessage());
            }
            dirty_ = false;
        }
        return tagInfo_;
    }


    /**
     * Replays the tag's existing text through the state machine from the last character back to
     * the first, each at its real index, starting from the current state rather than TEXT_STATE.
     * For "<a>" from TEXT: '>' at 2 (last) gives ENDED, 'a' at 1 keeps ENDED, '<' at 0 gives
     * CLOSED. Locking limits each check to the pending split tag.
     */
    public void revalidateState() {
        setLocked(true);
        String text = getText();
        for (int i = text.length() - 1; i >= 0; i--) {
            currentState_ = currentState_.handleInsert(this, i, text.charAt(i));
            setErrorMessage(currentState_.getDescription());

            check();
        }
        setLocked(false);
    }

    /**
     * Replaces a parsed element by a CLOSED scratch tag over its start tag, its children moved up
     * into its parent, and a CLOSED scratch tag over its end tag when it has one.
     */
    protected void scratchElement(ISourceElement start) {

        IDocument document = getDocument();
        INode oldParent = start.getParent();
        int oldIndex = oldParent.indexOfChild(start);
        ScratchTag newStart = new ScratchTag(mapping_, document, CLOSED_STATE, start.getStart(), start.getLength());
        ScratchTag newEnd = null;
        if (start.getEndTagStart() > -1) {
            newEnd = new ScratchTag(mapping_, document, CLOSED_STATE, start.getEndTagStart(), start.getEndTagLength());
        }
        // Counts nodes inserted after the start tag's slot minus one. For an element at index 3
        // with two children: start tag at 3 (offset 0), children at 4 and 5 (offset 2), end tag at
        // 3 + 2 + 1 = 6.
        int offset = -1;
        document.removeChild(oldParent, start);
        if (newStart != null) {
            document.addChild(oldParent, newStart, oldIndex);
            offset++;
        }
        for (int i = 0; i < start.childCount(); i++) {
            document.addChild(oldParent, start.childAt(i), oldIndex + i + 1);
            offset++;
        }
        if (newEnd != null) {
            document.addChild(oldParent, newEnd, oldIndex + offset + 1);
        }

    }

    public void setCurrentState(IScratchTagState currentState) {
        currentState_ = currentState;
    }

    public void setErrorMessage(String string) {
        errorMessage_ = string;
    }

    public void setLocked(boolean locked) {
        locked_ = locked;
    }

    public void setMapping(IModelToSourceMapping mapping) {
        mapping_ = mapping;
    }

    /**
     * Keeps the first index characters and moves the rest into a new tag with endState, inserted
     * right after this one in the same parent. For start 10, length 5, index 2: this keeps 10 and
     * 11 (length 2), and the new tag covers 12 to 14 (length 3). An index outside 0 to length - 1
     * returns null and changes nothing; index 0 leaves this tag empty, and check later removes it.
     */
    public IScratchTag split(int index, IScratchTagState endState) {
        if (index > getLength() - 1 || index < 0) {
            return null;
        }

        int newLength = getLength() - index;
        ScratchTag result = new ScratchTag(mapping_, endState, getStart() + index, newLength);
        setLength(getLength() - newLength);
        INode parentNode = getParent();
        int i = parentNode.indexOfChild(this);
        getDocument().addChild(parentNode, result, i + 1);
        splitTag_ = result;
        return result;
    }

    public String toString() {
        return "\"" + getText() + "\" : index:" + getStart() + " length:" + getLength() + " error:"
                + getErrorMessage();
    }

    /**
     * Error marker whose text is looked up from the enclosing tag each time, so it follows the
     * tag's current error message.
     */
    class ScratchMarker extends Marker {

        public ScratchMarker() {
            super(null, IMarker.ERROR_MARKER, -1, false);
        }

        public String getMessage() {
            return ScratchTag.this.getErrorMessage();
        }

    }
    
    /**
     * A split tag that has since been detached from the tree is skipped; either way the reference
     * is cleared, so each split is checked at most once.
     */
    private void checkSplitTag() {
    	if (splitTag_ != null) {
        	if (splitTag_.getDocument() != null && splitTag_.getParent() != null) {
        		splitTag_.check();
        	}
        	splitTag_ = null;
        }
    }
    /**
     * Also tells the document about the change, but only while the tag is attached; a failure
     * there is printed and swallowed, so the new length stands.
     */
    public void setLength(int length) {
    	super.setLength(length);
        if (getDocument() != null && getParent() != null) {
        	try {
        		getDocument().nodeChanged(this);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    /**
     * Plain value source nodes that are not scratch tags or CDATA nodes can be absorbed, and so
     * can scratch tags in the text state.
     */
    private boolean shouldConsume(INode node) {
        if (node instanceof IValueNode && node instanceof ISourceNode &&
        	 !(node instanceof IScratchTag) && !(node instanceof ICDATANode)) {
            return true;
        }
        if ((node instanceof IScratchTag) &&
        		((IScratchTag) node).getCurrentState().equals(ScratchTag.TEXT_STATE)) {
        	return true;
        }
        return false;
    }

    /**
     * An ENDED tag grows to the left and an OPEN or TEXT tag to the right, taking the unbroken run
     * of consumable siblings. The run stops at the first other node; if that node is the
     * complementary fragment (an OPEN tag on the left of ENDED, an ENDED tag on the right of
     * OPEN), it is absorbed too and the tag becomes CLOSED. A TEXT tag never takes a partner.
     */
    private void consumeSiblings() {
        boolean setClosed = false;

        // Consume the next significant node in either the left direction or to the right, depending
        // on whether our current state is open, text or ended.
        if (getCurrentState().equals(OPEN_STATE) || getCurrentState().equals(TEXT_STATE) || getCurrentState().equals(ENDED_STATE)) {
            INode parent = getParent();
            INode sibling = null;
            int myIndex = parent.indexOfChild(this);
            Vector consumableNodes = new Vector();
            if (getCurrentState().equals(ENDED_STATE)) {
                for (int i = myIndex - 1; i >= 0; i--) {
                    sibling = parent.childAt(i);
                    if (shouldConsume(sibling)) {
                        consumableNodes.add(sibling);
                    } else {
                        if ((sibling instanceof IScratchTag) && (((IScratchTag) sibling).getCurrentState() == OPEN_STATE)) {
                            consumableNodes.add(sibling);
                            setClosed = true;
                        }
                        break;
                    }
                }
            } else {
                for (int i = myIndex + 1; i < parent.childCount(); i++) {
                    sibling = parent.childAt(i);
                    if (shouldConsume(sibling)) {
                        consumableNodes.add(sibling);
                    } else {
                        if ((sibling instanceof IScratchTag) && (((IScratchTag) sibling).getCurrentState() == ENDED_STATE) && getCurrentState() == OPEN_STATE) {
                            consumableNodes.add(sibling);
                            setClosed = true;
                        }
                        break;
                    }
                }
            }
            if (consumableNodes.size() < 1) {
                return;
            }
            boolean forwards = !getCurrentState().equals(ENDED_STATE);
            int start = getStart();
            int length = getLength();
            int end = start + length;
            int newLength = -1;
            INode nextSignificantNode = null;
            ISourceNode currentNode = null;
            for (int i = 0; i < consumableNodes.size(); i++) {
                currentNode = (ISourceNode) consumableNodes.elementAt(i);
                // Forwards, the length is stretched to each absorbed node's end; for example,
                // start 5 with length 2 absorbing a node at 7 with length 3 gives length 5.
                if (forwards) {
                    newLength = currentNode.getStart() + currentNode.getLength() - getStart();
                    getDocument().removeChild(parent, currentNode);
                    setLength(newLength);
                } else {
                    end = getStart() + getLength();
                    start = currentNode.getStart();
                    newLength = end - start;

                    getDocument().removeChild(parent, currentNode);
                    setStart(start);
                    setLength(newLength);
                }
            }
            nextSignificantNode = null;
            // Without a partner, the span is then widened to touch the next source node, covering
            // text between them that no node represents. Continuing the example, a next node at 12
            // stretches the length to 7.
            if (forwards) {
                nextSignificantNode = ((XmlDocument) getDocument()).sourceNodeAfter(getStart() + getLength());
                if (nextSignificantNode != null && !setClosed && nextSignificantNode.getStart() != getStart() + getLength()) {
                    setLength(nextSignificantNode.getStart() - getStart());
                }
            } else {
                // Backwards, the start is pulled back to the end of the previous source node, and
                // the length grows by the same amount.
                nextSignificantNode = ((XmlDocument) getDocument()).sourceNodeBefore(getStart());
                if (nextSignificantNode != null && !setClosed && nextSignificantNode.getStart() + nextSignificantNode.getLength() != getStart()) {
                    int shiftIndex = getStart() - (nextSignificantNode.getStart() + nextSignificantNode.getLength());
                    setStart(nextSignificantNode.getStart() + nextSignificantNode.getLength());
                    setLength(getLength() + shiftIndex);
                }
            }
        }
        // Absorbing a partner changes the text, so the tag is marked for reparsing.
        if (setClosed) {
            setCurrentState(CLOSED_STATE);
            dirty_ = true;
        }
    }

    /**
     * A scratch tag is already in scratch form, so it stands for itself.
     */
    public IScratchTag scratch(boolean dirty, int pos) {
        return this;
    }

    public boolean isDirty() {
        return dirty_;
    }

    public void setDirty(boolean dirty) {
        dirty_ = dirty;
    }

    public ScratchTag getSplitTag() {
        return splitTag_;
    }

    /**
     * Replaces the tag that the next checkSplitTag will check.
     */
    public void setSplitTag(ScratchTag splitTag) {
        this.splitTag_ = splitTag;
    }

	/**
	 * State for a span containing no markup brackets. An inserted '<' opens a tag there, and an
	 * inserted '>' ends the span there.
	 */
	private static class TextState extends ScratchTagState {
		public static final String MSG = "Text is not allowed here";
		TextState() {
	        super();
	    }

	    public IScratchTagState handleDelete(IScratchTag tag, int relativePos) {
	        return this;
	    }

	    public String toString() {
	    	return "TextState";
	    }
	    
	    public String getDescription() {
	    	return MSG;
	    }
	    
	    /**
	     * A '<' not at the front is split off with everything after it as an OPEN tag. A '>' not
	     * at the end keeps this part up to and including it as ENDED, with the rest split off as
	     * TEXT. For example, inserting '>' at 2 to give "ab>cd" leaves "ab>" ENDED and "cd" TEXT.
	     */
	    public IScratchTagState handleInsert(IScratchTag tag, int relativePos, char ch) {
	        if (ch == '<') {
	            if (relativePos == 0) {
	                return OPEN_STATE;
	            }
	            tag.split(relativePos, OPEN_STATE);
	            return TEXT_STATE;
	        } else if (ch == '>') {
	            if (relativePos == tag.getLength() - 1) {
	                return ENDED_STATE;
	            }
	            tag.split(relativePos + 1, TEXT_STATE);
	            return ENDED_STATE;
	        }
	        return TEXT_STATE;
		}
	}
	
	/**
	 * State for a span starting with '<' that has no closing '>'; deleting the leading '<' turns
	 * it back into text.
	 */
	private static class OpenState extends ScratchTagState {
		public static final String MSG = "The tag does not have a closing \">\"";

	    OpenState() {
	        super();
	    }

	    public IScratchTagState handleDelete(IScratchTag tag, int relativePos) {
	    	if (relativePos == 0) {
	            return TEXT_STATE;
	        }
	    	return this;
	    }

	    public String toString() {
	    	return "OpenState";
	    }
	    
	    public String getDescription() {
	    	return MSG;
	    }
	    
	    /**
	     * At relative position 0 a new character pushes the old '<' to index 1, so split(1, OPEN)
	     * hands the old tag on as OPEN. This tag keeps just the new character: OPEN for '<', ENDED
	     * for '>', TEXT for anything else. A '>' appended at the end closes the tag; one in the
	     * middle closes it there and splits off the remainder as TEXT.
	     */
	    public IScratchTagState handleInsert(IScratchTag tag, int relativePos, char ch) {
	        if (ch == '<' || ch == '>') {
	            if (ch == '<') {
	                if(relativePos == 0) {
	                    tag.split(1, OPEN_STATE);
	                    return OPEN_STATE;
	                }
	                tag.split(relativePos, OPEN_STATE);
	                return OPEN_STATE;
	            } else if (ch == '>') {
	                if(relativePos == 0) {
	                    tag.split(1, OPEN_STATE);
	                    return ENDED_STATE;
	                } else if (relativePos == tag.getLength() - 1) {
	                    return CLOSED_STATE;
	                } else {
	                    tag.split(relativePos + 1, TEXT_STATE);
	                    return CLOSED_STATE;
	                }
	            }
	        }
	        if (relativePos == 0) {
	            tag.split(1, OPEN_STATE);
	            return TEXT_STATE;
	        }
	        return this;
		}
	}

	/**
	 * State for a span ending with '>' that has no opening '<'; deleting the trailing '>' (the
	 * last position before the delete) turns it into text.
	 */
	private static class EndedState extends ScratchTagState {
		public static final String MSG = "There is not a preceding \"<\"";
		EndedState() {
	    	super();
	    }

	    public IScratchTagState handleDelete(IScratchTag tag, int relativePos) {
	        if (relativePos == tag.getLength() - 1) {
	            return TEXT_STATE;
	        }
	        return this;
	        
	    }

	    public String toString() {
	    	return "EndedState";
	    }
	    
	    public String getDescription() {
	    	return MSG;
	    }
	    
	    /**
	     * A '<' at the front completes the tag as CLOSED. A '<' in the middle splits off from
	     * there to the old '>' as CLOSED and leaves this part as text. Characters appended after
	     * the '>' are split off alone: '<' as OPEN, '>' as ENDED, anything else as TEXT, while
	     * this part stays ENDED.
	     */
	    public IScratchTagState handleInsert(IScratchTag tag, int relativePos, char ch) {
			if (ch == '<' || ch == '>') {
			    if (ch == '<') {
			        if (relativePos == 0) {
			            return CLOSED_STATE;
			        } else if (relativePos == tag.getLength() - 1) {
			            tag.split(relativePos, OPEN_STATE);
			            return ENDED_STATE;
			        }
			        tag.split(relativePos, CLOSED_STATE);
			        return TEXT_STATE;
			    }
			    if (ch == '>') {
			        if (relativePos == tag.getLength() - 1) {
			            tag.split(tag.getLength() - 1, ENDED_STATE);
			            return ENDED_STATE;
			        }
			        tag.split(relativePos + 1, ENDED_STATE);
			        return ENDED_STATE;
			    }
			} else if (relativePos == tag.getLength() - 1) {
			    tag.split(tag.getLength() - 1, TEXT_STATE);
			    return ENDED_STATE;
			}
			return this;
		}
	}

	/**
	 * State for a span from '<' to '>'. Losing the first character makes it ENDED, and losing the
	 * last makes it OPEN.
	 */
	private static class ClosedState extends ScratchTagState {
		public static final String MSG = "The tag is not a self-terminating tag and is unmatched";
		ClosedState() {
	        super();
	    }
	
	    public IScratchTagState handleDelete(IScratchTag tag, int relativePos) {
	    	if (relativePos == 0) {
	            return ENDED_STATE;
	        }
	        if (relativePos == tag.getLength() - 1) {
	            return OPEN_STATE;
	        }
	        return this;
		}
	
	    public String getDescription() {
	    	return MSG;
	    }
	    
	    public String toString() {
	    	return "ClosedState";
	    }
	    
	    /**
	     * Each insert that breaks the bracket pair splits the text so that one piece keeps a
	     * well-formed '<'...'>' span as CLOSED and the other takes the state its brackets imply.
	     * For example, '<' inserted in the middle of "<ab>" as "<a<b>" leaves "<a" OPEN and splits
	     * off "<b>" as CLOSED. A plain character at either end is split off, or kept, as TEXT.
	     */
	    public IScratchTagState handleInsert(IScratchTag tag, int relativePos, char ch) {
	        if (ch == '<' || ch == '>') {
	            if (ch == '<') {
	                if(relativePos == 0) {
	                    tag.split(1,CLOSED_STATE);
	                    return OPEN_STATE;
	                }
	                if (relativePos == tag.getLength() - 1) {
	                    tag.split(relativePos, OPEN_STATE);
	                    return CLOSED_STATE;
	                }
	                tag.split(relativePos, CLOSED_STATE);
	                return OPEN_STATE;
	            }
	            else if (ch == '>') {
	                if(relativePos == tag.getLength() - 1) {
	                    tag.split(tag.getLength() - 1, ENDED_STATE);
	                    return CLOSED_STATE;
	                }
	                if (relativePos == 0) {
	                    tag.split(1, CLOSED_STATE);
	                    return ENDED_STATE;
	                }
	                tag.split(relativePos + 1, ENDED_STATE);
	                return CLOSED_STATE;
	            }
	        } else {
	            if (relativePos == tag.getLength() - 1) {
	                tag.split(tag.getLength() - 1, TEXT_STATE);
	                return CLOSED_STATE;
	            } else if (relativePos == 0) {
	                tag.split(1, CLOSED_STATE);
	                return TEXT_STATE;
	            }
	        }
	        return this;
		}
	}
	
	/**
	 * Single shared instances; tags compare states by identity as well as by equals, so no other
	 * instances should be created.
	 */
	public static TextState TEXT_STATE = new TextState();
	public static OpenState OPEN_STATE = new OpenState();
	public static EndedState ENDED_STATE = new EndedState();
	public static ClosedState CLOSED_STATE = new ClosedState();
}
