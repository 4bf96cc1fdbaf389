package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchTagState;

/**
 * Base for per-tag edit states: subclasses return the state that follows inserting character c or
 * deleting at pos, and the description defaults to empty.
 */
public abstract class ScratchTagState implements IScratchTagState {

	public String getDescription() {
		return "";
	}
	
	public abstract IScratchTagState handleInsert(IScratchTag tag, int pos, char c);
	public abstract IScratchTagState handleDelete(IScratchTag tag, int pos);
}
