/*
 * Accepts any character and always reports the accept state; reset has nothing to clear.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IAcceptor;

public class UniversalAcceptor extends AbstractAcceptor {

	public String expects() {
		return "";
	}
	public IAcceptor accept(char c) {
		return this;
	}
	public int getState() {
		return ACCEPT_STATE;
	}
	public void reset() {
	}

}
