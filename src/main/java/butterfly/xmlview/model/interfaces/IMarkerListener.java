/*
 * Callback registered through IDocument.addMarkerListener, told when a marker is added to or
 * removed from a node.
 */
package butterfly.xmlview.model.interfaces;

public interface IMarkerListener {
	
	void markerAdded(INode node, IMarker marker);
	void markerRemoved(INode node, IMarker marker);

}
