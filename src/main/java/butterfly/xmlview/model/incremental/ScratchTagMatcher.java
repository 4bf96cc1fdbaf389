/*
 * Searches for the node that pairs with a given scratch tag, such as the opening tag for a closing
 * one. The constructor reads the tag's matching node class, builds a break class that ends a
 * search, and sets the direction and scope from the tag type. match tests the tag itself, then
 * steps with next until the matching class accepts a node or the break class stops the walk, and
 * finally tries the tag's parent.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.ScratchTag;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.INodeClass;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.ITagInfo;

import org.apache.log4j.Logger;

public class ScratchTagMatcher {
  private IScratchTag scratchTag_;
  private INodeClass matchingNodeClass_;
  private INodeClass breakingClass_;
  private boolean matchBackwards_ = false;
  private boolean matchAcrossParents_ = false;
  private static Logger logger_ = Logger.getLogger(ScratchTagMatcher.class);

	public ScratchTagMatcher() {
		super();
	}

	public ScratchTagMatcher(IScratchTag tag) {
		scratchTag_ = tag;
		matchingNodeClass_ = tag.getMatchingNodeClass();
		breakingClass_ = new MatchingElementBreakClass(tag);
		int type = tag.getTagInfo().getType();
		// Closing kinds look backwards, since their partner comes before them.
		if (type == ITagInfo.CDATA_END || type == ITagInfo.COMMENT_END || type == ITagInfo.END_TAG || type == ITagInfo.DOCTYPE_END_TAG) {
			matchBackwards_ = true;
		}
		// CDATA and comment delimiters are searched in document order across element boundaries,
		// and their break class is not limited to siblings.
		if (type == ITagInfo.CDATA_END || type == ITagInfo.CDATA_START || type == ITagInfo.COMMENT_END || type == ITagInfo.COMMENT_START) {
			matchAcrossParents_ = true;
			((MatchingElementBreakClass)breakingClass_).setAcceptsSiblingsOnly(false);
		}
	}

	public INodeClass getMatchingNodeClass() {
		return matchingNodeClass_;
	}

	public IScratchTag getScratchTag() {
		return scratchTag_;
	}

	public INode match() {
		INode n = null;
		if (matchingNodeClass_.accepts(scratchTag_)) {
			n = scratchTag_;
			return n;
		}
		
		ISourceNode s = scratchTag_;
		// The matching class is tested before the break class, so a node accepted by both is
		// returned as the match.
		while ((s = next(s)) != null) {
			if (matchingNodeClass_.accepts(s)) {
				return s;
			}
			if (breakingClass_ != null && breakingClass_.accepts(s)) {
				return null;
			}
		}
		// Once the siblings run out without a break, the parent is the last candidate.
		n = scratchTag_.getParent();
		if (matchingNodeClass_.accepts(n)) {
			return n;
		}
		return null;
	}
	
	protected ISourceNode next(ISourceNode n) {
		INode father = null;
		// Document-wide scope: forward takes the first scratch tag after n's end offset, backward
		// takes the scratch tag before n.
		if (matchAcrossParents_) {
			XmlDocument doc =  (XmlDocument) scratchTag_.getDocument();
			ISourceNode result = null;
			if (!matchBackwards_)  {
				result = doc.scratchTagAfter(n.getStart() + n.getLength());
			} else {
				result = doc.scratchTagBefore(n);
			}
			return result;
		}
		father = scratchTag_.getParent();
		ISourceNode result = null;
		INode item = null;
		int index;
		
		if (!matchBackwards_) {
			// Scans the children of the original tag's parent, so n must be one of them;
			// non-scratch-tag children are skipped, e.g. from [tag, text, tag2] at index 0 the
			// result is tag2.
			index = father.indexOfChild(n);
			if (index < father.childCount() - 1) {
				index++;
				while(index < father.childCount() && !((item = father.childAt(index)) instanceof IScratchTag)) {
					index++;
				}
				if (index < father.childCount()) {
					result = (IScratchTag) item;
				}
			}
		} else {
			
			index = father.indexOfChild(n);
			if (index > 0) {
				index--;
				while (index >= 0 && !((item = father.childAt(index)) instanceof IScratchTag)) {
					index--;
				}
				if (index >= 0) {
					result = (IScratchTag) item;
				}
					
				
			}
		}
		return result;
	}
	
	

	public void setMatchBackwards(boolean matchBackwards) {
		matchBackwards_ = matchBackwards;
	}

	public void setMatchingNodeClass(INodeClass matchingNodeClass) {
		matchingNodeClass_ = matchingNodeClass;
	}

	/**
	 * Replacing the tag does not recompute the matching class, break class or flags set by the
	 * constructor.
	 */
	public void setScratchTag(IScratchTag scratchTag) {
		scratchTag_ = scratchTag;
	}

}
