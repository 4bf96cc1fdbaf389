package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;

/**
 * Adds no state or behavior; only its type tells it apart from a plain DocumentSourceEvent.
 */
public class DocumentGeneratedSourceEvent extends DocumentSourceEvent {

	/**
	 * Constructor for DocumentGeneratedSourceEvent.
	 * @param source
	 * @param start
	 * @param length
	 * @param text
	 */
	public DocumentGeneratedSourceEvent(
		IDocument source,
		int start,
		int length,
		String text) {
		super(source, start, length, text);	
	}
}
