/*
 * Callback registered through IDocument.addDocumentListener to receive each IDocumentEvent.
 */
package butterfly.xmlview.model.interfaces;

public interface IDocumentListener {
	
	void handleDocumentEvent(IDocumentEvent event);

}
