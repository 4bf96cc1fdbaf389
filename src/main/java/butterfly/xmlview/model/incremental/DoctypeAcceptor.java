/*
 * Recognizes a <!DOCTYPE ...> declaration through the CompoundAcceptor state chain, and keeps the
 * name and identifier acceptors so their values can be read afterwards. The chain is '<', the
 * "!DOCTYPE" word, and the root name ended by a space. It then takes either SYSTEM with one quoted
 * value or PUBLIC with one or two quoted values, and finally '>'.
 */
package butterfly.xmlview.model.incremental;

public class DoctypeAcceptor extends CompoundAcceptor {
  
  /**
   * Assigned in init(), which runs from the superclass constructor; having no initializers, they
   * keep those values.
   */
  private AttributeValueAcceptor systemID_;
  private AttributeValueAcceptor publicID1_;
  private AttributeValueAcceptor publicID2_;
  private NameAcceptor element_;

  public DoctypeAcceptor(){
  }

  public CompoundAcceptor.State init(){
    CharacterAcceptor openBracketAcceptor = new CharacterAcceptor('<');
    BasicWordAcceptor doctype = new BasicWordAcceptor("!DOCTYPE",
        false, new String[] { "!DOCTYPE" }, false, true);
    // Rejects "xml" as the root name in addition to NameAcceptor's own exclusions.
    NameAcceptor elementAcceptor = new NameAcceptor(new String[]{"xml"});
    BasicWordAcceptor publicAcceptor = new BasicWordAcceptor("PUBLIC", 
        false, new String[]{"PUBLIC"}, false, true);
    BasicWordAcceptor systemAcceptor = new BasicWordAcceptor("SYSTEM", 
        false, new String[]{"SYSTEM"}, false, true);
    AttributeValueAcceptor systemIDAcceptor = new AttributeValueAcceptor();
    AttributeValueAcceptor publicID1Acceptor = new AttributeValueAcceptor();
    AttributeValueAcceptor publicID2Acceptor = new AttributeValueAcceptor();
    systemID_ = systemIDAcceptor;
    publicID1_ = publicID1Acceptor;
    publicID2_ = publicID2Acceptor;
    element_ = elementAcceptor;
    CharacterAcceptor closeBracketAcceptor = new CharacterAcceptor('>');
    EndState endState = new EndState();
    
    State openBracketState = new State(openBracketAcceptor, null);
    State doctypeState = new State(doctype, null);
    State elementState = new State(elementAcceptor, null, ' ');
    State closeBracketState = new State(closeBracketAcceptor, endState);
    State systemIDState = new State(systemAcceptor, closeBracketState);
    // The second public value is optional: if it fails, its input is replayed into the '>' state.
    LoopingState publicID2Looping = new LoopingState(publicID2Acceptor, closeBracketState, closeBracketState);
    State publicID1State = new State(publicID1Acceptor, publicID2Looping);
    State publicState2 = new State(publicAcceptor, publicID1State);
    State systemIDState2 = new State(systemIDAcceptor, closeBracketState);
    // Tries SYSTEM first; when that word fails, the same characters are replayed from the PUBLIC
    // branch.
    LoopingState systemIDLooping = new LoopingState(systemAcceptor,systemIDState2, publicState2);
    
    
    openBracketState.setNextState(doctypeState);
    doctypeState.setNextState(elementState);
    elementState.setNextState(systemIDLooping);
    
    return openBracketState;
    
  }
  
  /**
   * The value is read straight from the acceptor, whichever branch the input took.
   */
  public String getSystemID(){
    return systemID_.getValue();
  }
  
  public String getPublicID1(){
    return publicID1_.getValue();
  }
  
  public String getPublicID2(){
    return publicID2_.getValue();
  }

  public String getName(){
    return element_.getName();
  }
  
  

}
