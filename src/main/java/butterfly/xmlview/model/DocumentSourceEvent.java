/*
 * Holds a change described in source-text terms: the document it came from, a start offset, a
 * length and a text string. All are stored as given, with no check that the length matches the
 * text.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IDocumentSourceEvent;

public class DocumentSourceEvent implements IDocumentSourceEvent {

	/**
	 * Start and length are taken as passed; nothing here keeps them non-negative or inside the
	 * source.
	 */
	private int start_, length_;
	private String text_;
	private IDocument source_;
	
	
	/**
	 * Constructor for DocumentSourceEvent.
	 */
	public DocumentSourceEvent(
		IDocument source,
		int start,
		int length,
		String text) {
			start_ = start;
			length_ = length;
			text_ = text;
			source_ = source;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentSourceEvent#getLength()
	 */
	public int getLength() {
		return length_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentSourceEvent#getStart()
	 */
	public int getStart() {
		return start_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentSourceEvent#getText()
	 */
	public String getText() {
		return text_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentSourceEvent#setLength(int)
	 */
	public void setLength(int length) {
		length_ = length;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentSourceEvent#setStart(int)
	 */
	public void setStart(int start) {
		start_ = start;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentSourceEvent#setText(String)
	 */
	public void setText(String text) {
		text_ = text;
	}
	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentSourceEvent#getSource()
	 */
	public IDocument getSource() {
		return source_;
	}

	/**
	 * @see butterfly.xmlview.model.interfaces.IDocumentSourceEvent#setSource(butterfly.xmlview.model.interfaces.IDocument)
	 */
	public void setSource(IDocument source) {
		source_ = source;
	}

}
