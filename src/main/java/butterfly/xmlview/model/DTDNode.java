/*
 * Turns a DTD node back into raw source by way of a scratch tag, and always returns null. If the
 * index is the node's start and before is true, an empty TEXT_STATE scratch tag goes just ahead of
 * the node, and the node stays. Otherwise the node is removed, and a CLOSED_STATE tag covering its
 * span takes its place.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDTDNode;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ITag;

/**
 * Abstract base implementation of some of the essential IDTDNode methods.
 *
 */
public abstract class DTDNode
	extends Node
	implements IDTDNode, ITag, IScratchable {


    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IScratchable#scratch(boolean, int)
     */
    public IScratchTag scratch(boolean before, int index) {
        
        // Only an index at the node's first character, with before set, keeps the node.
        if (index == getStart() && before) {
                
            ScratchTag newTag =
                new ScratchTag((IModelToSourceMapping)getDocument(),
                getDocument(),
                ScratchTag.TEXT_STATE,
                index,
                0);
            // The new tag takes the node's own index, so the node moves one place later.
            int pos = getParent().indexOfChild(this);
            getDocument().addChild(getParent(), newTag, pos);
            return null;
                
        } else {
            INode parent    = getParent();
            int   pos       = parent.indexOfChild(this);
            // Read before removal so the replacement tag can cover the same span: a node at 40
            // with length 12 gives a tag at 40 with length 12.
            int   oldStart  = getStart();
            int   oldEnd = getStart() + getLength();
            IDocument doc   = getDocument();
            // Without a document nothing is removed and the node stays in the tree.
            if (doc == null) return null;
                
            doc.removeChild(parent, this, false);
                
            ScratchTag newTag = new ScratchTag(
                (IModelToSourceMapping)doc,
                doc,
                ScratchTag.CLOSED_STATE,
                oldStart,
                (oldEnd-oldStart));
                
            // The tag is inserted at the removed node's old index, so sibling order is kept.
            doc.addChild(parent, newTag, pos, false);
                        
            return null;
        }   
    }    
}
