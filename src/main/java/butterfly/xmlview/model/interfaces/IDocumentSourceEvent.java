/*
 * Describes a change to a document's source text as a start offset, a length, the text and the
 * document.
 */
package butterfly.xmlview.model.interfaces;

public interface IDocumentSourceEvent {
	
	int getStart();
	int getLength();
	String getText();
	IDocument getSource();

}
