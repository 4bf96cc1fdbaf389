/*
 * Runs a chain of State objects, each wrapping an IAcceptor, as a character-by-character
 * recognizer for a construct made of several parts. Subclasses build the chain in init(), which
 * the constructor calls once and keeps as the start. accept() hands each character to the current
 * State, which returns the State that should see the next character. A LoopingState offers an
 * alternative path by replaying its input, and reaching an EndState marks the whole construct
 * accepted.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.interfaces.IAcceptor;

import java.util.Hashtable;

public abstract class CompoundAcceptor extends AbstractAcceptor {

  /**
   * Chooses the following State from the word its WordAcceptor has read, so one keyword can lead
   * to different paths. Keys and lookups are both lower-cased, so matching ignores case, and an
   * unknown word falls back to the fixed next state.
   */
  protected class BranchingState extends CompoundAcceptor.State {
    
    private Hashtable nextStates_ = new Hashtable();
    
    public BranchingState(WordAcceptor wordAcceptor, State nextState, char transitionChar){
      super(wordAcceptor, nextState, transitionChar);
    }

    public BranchingState(WordAcceptor wordAcceptor, State nextState, String transitionCharList){
      super(wordAcceptor, nextState, transitionCharList);
    }

    public BranchingState(WordAcceptor wordAcceptor, State nextState){
      super(wordAcceptor, nextState);
    }
    
    public void addBranch(String nextWord, State nextState){
      nextStates_.put(nextWord.toLowerCase(), nextState);
    }
    
    public State getBranch(String word){
      return (State)nextStates_.get(word.toLowerCase());
    }
    
    public State nextState(){
      WordAcceptor wordAcceptor = (WordAcceptor)getAcceptor();
      String word = wordAcceptor.getWord().toString().trim();
      State branch = getBranch(word);
      if (branch == null){
        return super.nextState();
      } else {
        return branch;
      }
    }

  }

  /**
   * Terminal sink: it swallows every further character, always reports ACCEPT_STATE and returns
   * itself as next state, which also ends the recursion in State.reset().
   */
  protected class EndState extends CompoundAcceptor.State {

    public EndState(){
      super(new UniversalAcceptor(), null, 'a');
    }

    public State accept(char c){
      return this;
    }
    
    public int getAcceptorState(){
      return ACCEPT_STATE;
    }
    
    public State nextState(){
      return this;
    }
    
    

  }

  private State currentState_ = null;
  private State startState_ = null;

  /**
   * Tries its acceptor, and when that acceptor fails, replays the characters seen so far from
   * loopTo_. This makes the wrapped part optional or one of two alternatives. Example: an
   * occurrence state over "*+?" that loops to '>' receives '>' after a content model; the list
   * acceptor fails, '>' is replayed into the close-bracket state, and the chain moves on.
   */
  protected class LoopingState extends CompoundAcceptor.State {

    private State loopTo_;

    private StringBuffer buffer_;

    /**
     * Set during a replay, so a reset that reaches this state through loopTo_'s chain does not
     * clear the buffer being replayed.
     */
    private boolean looping_ = false;

    public LoopingState(IAcceptor acceptor, State nextState, State loopTo){
      super(acceptor, nextState);
      loopTo_ = loopTo;
      buffer_ = new StringBuffer();
    }

    public State accept(char character){
      // Buffered before whitespace skipping, so the replay sees the same characters, leading
      // whitespace included.
      buffer_.append(character);
      State acceptReturned = super.accept(character);
      if (!acceptReturned.equals(this)){
        exit();
      }
      if (acceptReturned.equals(this) && getAcceptorState() == FATAL_ERROR_STATE){
        // Replay the buffered input from the loop target
        looping_ = true;
        loop();
        loopTo_.reset();
        acceptReturned = loopTo_;
        for (int i = 0; i < buffer_.length(); i++){
          acceptReturned = acceptReturned.accept(buffer_.charAt(i));
          if (acceptReturned.getAcceptorState() == FATAL_ERROR_STATE){
            break;
          }
        }
        looping_ = false;
        // Cleared after the replay so a later pass starts fresh; a getter reading this acceptor
        // then no longer sees it as accepted.
        buffer_ = new StringBuffer();
        this.getAcceptor().reset();
        return acceptReturned;
      } else {
        return acceptReturned;
      }

    }

    /**
     * Empty hooks, called when input leaves this state normally (exit) or just before a replay
     * (loop).
     */
    public void loop(){

    }

    public void exit(){

    }

    public void reset(){
      if (!looping_){
        buffer_ = new StringBuffer();
        super.reset();
      }

    }
  }

  /**
   * With a transition character or list, a State leaves only on that delimiter, only once its
   * acceptor has accepted, and then passes the delimiter on to the next state. Without one, it
   * leaves as soon as its acceptor accepts, and the completing character is not passed on.
   */
  protected class State {

    private State nextState_;

    private IAcceptor acceptor_;

    private boolean canTransition_ = false;

    private boolean transitionOnAccept_ = false;

    private boolean ignoreWhitespace_ = true;
    
    private boolean originalIgnoreWhitespace_ = ignoreWhitespace_;

    private boolean allowForwarding_ = false;

    private CharacterAcceptor transitionAcceptor_;

    public State(IAcceptor acceptor, State nextState, char transitionChar){
      nextState_ = nextState;
      acceptor_ = acceptor;
      transitionAcceptor_ = new CharacterAcceptor(transitionChar);
      transitionOnAccept_ = false;
    }
    
    public State(IAcceptor acceptor, State nextState, String transitionCharList){
      nextState_ = nextState;
      acceptor_ = acceptor;
      transitionAcceptor_ = new CharacterListAcceptor(transitionCharList);
      transitionOnAccept_ = false;
    }

    /**
     * transitionOnAccept_ keeps its default false, so this form behaves like the delimiter
     * constructors.
     */
    public State(IAcceptor acceptor, State nextState, CharacterAcceptor transitionAcceptor){
      nextState_ = nextState;
      acceptor_ = acceptor;
      transitionAcceptor_ = transitionAcceptor;
    }

    public State(IAcceptor acceptor, State nextState){
      nextState_ = nextState;
      acceptor_ = acceptor;
      transitionOnAccept_ = true;
    }

    /**
     * setState here is the enclosing CompoundAcceptor's, since State extends nothing. The reset
     * follows nextState() down the chain and skips a state that is its own successor, such as
     * EndState.
     */
    public void reset(){
      setState(UNSATISFIED_STATE);
      ignoreWhitespace_ = originalIgnoreWhitespace_;
      acceptor_.reset();
      if (nextState() != null && !nextState().equals(this)){
        nextState().reset();
      }
    }

    public boolean canTransition(){
      return canTransition_;
    }

    public State nextState(){
      return nextState_;
    }

    public IAcceptor getAcceptor(){
      return acceptor_;
    }

    public int getAcceptorState(){
      return acceptor_.getState();
    }

    public State accept(char character){
      if (ignoreWhitespace_ && Character.isWhitespace(character)){
        return this;
      } else {
        ignoreWhitespace_ = false;
      }
      boolean acceptChar = false;
      if (transitionAcceptor_ != null){
        transitionAcceptor_.accept(character);
        acceptChar = (transitionAcceptor_.getState() == ACCEPT_STATE);
        transitionAcceptor_.reset();
      }
      // A delimiter that arrives before the acceptor has accepted fails the whole compound.
      if (acceptChar && !transitionOnAccept_){
        if (acceptor_.getState() == ACCEPT_STATE){
          // Example: with ' ' as the delimiter, the space after a finished name goes to the next
          // state, which skips it as leading whitespace.
          return nextState().accept(character);
        } else {
          setState(FATAL_ERROR_STATE);
          return this;
        }
      } else {
        acceptor_.accept(character);
        if (transitionOnAccept_ && acceptor_.getState() == ACCEPT_STATE){
          return nextState();
        } else {
          return this;
        }
      }
    }

    public void setNextState(State nextState){
      nextState_ = nextState;

    }
    
    /**
     * Changes both the live value and the value restored on reset.
     */
    public void setIgnoreLeadingWhitespace(boolean value){
      ignoreWhitespace_ = value;
      originalIgnoreWhitespace_ = value;
    }
  }

  /**
   * init() runs here, before a subclass's own field initializers, so subclass fields assigned in
   * init() must have no initializer or they are overwritten right afterwards.
   */
  public CompoundAcceptor(){
    currentState_ = init();
    startState_ = currentState_;
  }

  public abstract State init();

  public String expects(){
    return currentState_.getAcceptor().expects();
  }

  public IAcceptor accept(char character){
    currentState_ = currentState_.accept(character);
    if (currentState_.getAcceptorState() == FATAL_ERROR_STATE){
      setState(FATAL_ERROR_STATE);
    }
    if (currentState_ instanceof CompoundAcceptor.EndState){
      setState(ACCEPT_STATE);
    }
    return this;
  }

  /**
   * Returns to the start of the chain and resets each state reached from it, so the same acceptor
   * can parse again.
   */
  public void reset(){
    currentState_ = startState_;
    currentState_.reset();
    super.reset();
  }

}
