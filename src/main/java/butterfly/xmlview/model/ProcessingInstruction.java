/*
 * Models an XML processing instruction as a node holding a target and a value, printed as <?target
 * value?>. Scratching goes through the owning document: the instruction either gains an empty
 * text-state scratch tag just before it, or is removed and replaced at the same child index by a
 * scratch tag spanning its whole source range. createNode copies the target and value into a fresh
 * instance.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IProcessingInstruction;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ITag;

/** Represents a processing instruction in xml data */
public class ProcessingInstruction extends Node implements IProcessingInstruction, ITag,
        IScratchable
{
    private String instruction_;
    private String target_;
    private String value_;

    public String getTarget()
    {
        return target_;
    }

    public String getValue()
    {
        return value_;
    }

    public void setTarget(String target)
    {
        target_ = target;
    }

    public void setValue(String value)
    {
        value_ = value;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer("<?");
        buffer.append(getTarget());
        buffer.append(" ");
        // A null target or value prints as the text null.
        buffer.append(getValue());
        buffer.append("?>");
        return buffer.toString();

    }
    /**
     * Inserts an empty scratch tag before this instruction when scratching at its
     * beginning, otherwise replaces this instruction with a scratch tag covering it.
     */
    public IScratchTag scratch(boolean beginning, int position)
    {
        // The instruction survives only when scratched at its exact start with beginning set; any
        // other position removes it.
        if ((position == getStart()) && beginning)
        {
            ScratchTag tag = new ScratchTag((IModelToSourceMapping) getDocument(), getDocument(),
                    ScratchTag.TEXT_STATE, position, 0);
            // The tag takes the instruction's current index, pushing the instruction one place
            // later.
            int index = getParent().indexOfChild(this);
            IDocument document = getDocument();
            document.addChild(getParent(), tag, index);
        }
        else
        {
            INode parent = getParent();
            int index = parent.indexOfChild(this);
            int start = getStart();
            int end = getStart() + getLength();
            IDocument document = getDocument();
            // start, end and the child index are read before removal, and the index is reused so
            // the tag sits where the instruction was.
            document.removeChild(parent, this, false);
            ScratchTag tag = new ScratchTag((IModelToSourceMapping) document, document,
                    ScratchTag.TEXT_STATE, start, end - start);
            document.addChild(parent, tag, index, false);
            // State is revalidated only after the tag is in the tree.
            tag.revalidateState();
        }
        // Both branches return null, so callers do not receive the new tag.
        return null;
    }

    /**
     * @see butterfly.xmlview.model.Node#createNode()
     */
    protected INode createNode()
    {
        // Target and value are copied; instruction_ is not set on the new instance.
        ProcessingInstruction instruction = new ProcessingInstruction();
        instruction.setTarget(getTarget());
        instruction.setValue(getValue());
        return instruction;
    }
}
