package butterfly.xmlview.model.interfaces;

/**
 * Interface for nodes that represent a context and would like to 
 * be notified on document changes in that context.
 * Whenever the document is changed and its children recreated, ask the 
 * context parent to recheck its model children.
 */
public interface IContextParent {

	/**
	 * Check out which model children this parent still keeps
	 */
	void checkChildren();
	
}
