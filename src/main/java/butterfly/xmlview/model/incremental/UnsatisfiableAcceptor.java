package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IAcceptor;

/**
 * An acceptor that will never succeed.
 */
public class UnsatisfiableAcceptor extends AbstractAcceptor {

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.interfaces.IAcceptor#expects()
	 */
	public String expects() {
		return "";
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.interfaces.IAcceptor#accept(char)
	 */
	public IAcceptor accept(char c) {
		// Each character is consumed without a state change, so no input can make it succeed.
		return this;
	}

	/* (non-Javadoc)
	 * @see butterfly.xmlview.model.interfaces.IAcceptor#getState()
	 */
	public int getState() {
		return UNSATISFIED_STATE;
	}

}
