/*
 * Callback registered through IDocument.addDocumentSourceListener to receive IDocumentSourceEvent
 * notifications.
 */
package butterfly.xmlview.model.interfaces;

public interface IDocumentSourceListener {
	
	void handleDocumentSourceEvent(IDocumentSourceEvent event);

}
