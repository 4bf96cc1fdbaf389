/*
 * Node holding text fixed at construction; toString returns it, and createNode copies a node from
 * that text.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.INode;

/**
 * A node holding plain text.
 * 
 */

public class TextNode
	extends Node
{

	private String text_ = "";

	/**
	 * Class Constructor:
	 * 
	 */
	public TextNode(String text)
	{
		super();
		text_ = text;
	}

	public String toString()
	{
		return text_;
	}

	protected INode createNode()
	{
		return new TextNode(toString());	
	}
}
