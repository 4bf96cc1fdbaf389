package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IAcceptor;

/**
 * The AbstractAcceptor class was built to take some of the redundant code out of the Acceptor methods.
 * It can be assumed that all derived classes will behave in a similar fashion.
 */

public abstract class AbstractAcceptor implements IAcceptor
{

    /** 
     * The current state of the acceptor
     */
	private int state_ = UNSATISFIED_STATE;

    
    /**
     * Subclasses use this to jump straight to states such as ACCEPT_STATE or FATAL_ERROR_STATE.
     */
    public void setState(int state)
    {
       this.state_ = state;
       
    }

    public int getState()
    {
        return state_;
    }

    /**
     * Subclasses holding extra fields override this and must still call it to return to
     * UNSATISFIED_STATE.
     */
    public void reset()
    {
        setState(UNSATISFIED_STATE);
    }
    public abstract IAcceptor accept(char c);
    public abstract String expects();
}
