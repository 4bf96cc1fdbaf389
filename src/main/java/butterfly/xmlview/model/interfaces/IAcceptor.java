package butterfly.xmlview.model.interfaces;

/**
 * Interface for scratch states accepting selected characters to move
 * to a next scratch state 
 */


public interface IAcceptor {

	/**
	 * Return string that this state expects
	 * @return
	 */
	String expects();
	/**
	 * Accept character and return state that this state moves to on this accept.
	 * @param nextChar
	 * @return The state to move to on this accept, or unchanged state
	 */
	IAcceptor accept(char nextChar);
	/**
	 * Return <b>FATAL_ERROR_STATE</b> if received invalid char in the progress of
	 * acceptance, <b>UNSATISFIED</b> if need more and <b>ACCEPT_STATE</b> if received 
	 * the final char. 
	 * @return
	 */
	int getState();
	/**
	 * Reset to look for the first char in sequence
	 */
	void reset();
	
	/**
	 * The sign of getState() alone tells the outcome: negative is a fatal error, zero means more
	 * input is needed, positive means accepted.
	 */
	public final static int  FATAL_ERROR_STATE = -1;
	public final static int UNSATISFIED_STATE = 0;
	public final static int ACCEPT_STATE = 1;
}
