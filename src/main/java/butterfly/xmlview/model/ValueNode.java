package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.IValueNode;

/**
 * A node holding a data value. String data has its angle brackets
 * escaped unless asked otherwise.
 * 
 */

public class ValueNode
	extends Node
	implements IValueNode, IScratchable
{

	private Object data_;

	public ValueNode() {}
	
	/**
	 * Class Constructor:
	 * 
	 */
	public ValueNode(Object s)
	{
		super();
		setData(s);
	}

	public Object getData()
	{
		return data_;
	}
	
	public void setData(Object data)
	{
		setData(data,true);
		
	}
	/**
	 * @see butterfly.xmlview.model.interfaces.IValueNode#setData(java.lang.Object)
	 */
	public void setData(Object data,boolean replaceBrackets)
	{
		data_ = data;

		// Only String data is escaped, and only angle brackets. For example "a<b>" is stored as
		// "a&lt;b&gt;". Other objects are stored as given.
		if (data_ != null && data instanceof String && replaceBrackets)
			// If the data is a string then escape the <> s
			data_ =
				data_.toString().replaceAll("<", "&lt;").replaceAll(
					">",
					"&gt;");

		// A node not yet attached to a document changes silently.
		if (getDocument() != null)
			getDocument().nodeChanged(this);
	}

	public String toString()
	{ 
        if (data_ != null)
            return data_.toString();
        
        return "";
	}

	/**
	 * Always returns null. When the offset is at the node start with scratchStart, a zero-length
	 * scratch tag goes just before this node. Otherwise the node is replaced by one covering its
	 * range, e.g. start 10, length 5 gives offset 10, length 5.
	 */
	public IScratchTag scratch(boolean scratchStart, int offset)
	{

		// Inserting a scratch tag at the beginning of the node means insert the new
		// node just before this node
		if (offset == getStart() && scratchStart)
		{
			ScratchTag st =
				new ScratchTag(
					(IModelToSourceMapping) getDocument(),
					getDocument(),
					ScratchTag.TEXT_STATE,
					offset,
					0);
			int index = getParent().indexOfChild(this);

			getDocument().addChild(getParent(), st, index);
			return null;

		} else
		{
			INode node = getParent();
			// The index is read before removal, so the scratch tag is put back in the slot this
			// node held.
			int index = node.indexOfChild(this);

			int s = getStart();
			int e = getStart() + getLength();

			// Inserting at any other point means replace this node
			// with a scratch tag covering its whole range

			IDocument doc = getDocument();
			doc.removeChild(node, this, false);

			ScratchTag stag =
				new ScratchTag(
					(IModelToSourceMapping) doc,
					doc,
					ScratchTag.TEXT_STATE,
					s,
					e - s);
			doc.addChild(node, stag, index, false);
		}
		return null;
	}

    public INode createCopy(boolean andChildren)
    {
        // andChildren is not used; the copy carries only the data.
        return createNode();
    }

	protected INode createNode()
	{
		ValueNode node = new ValueNode();
		// setData escapes again. Text already escaped has no angle brackets left, so it comes
		// through unchanged.
		node.setData(getData());
		return node;
	}
}
