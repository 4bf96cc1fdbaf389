/*
 * Recognizes an <!ELEMENT name spec> declaration, where spec is EMPTY, ANY or a parenthesised
 * content model, optionally followed by '*', '+' or '?'. The states run '<', '!', the ELEMENT
 * word, the name, then the spec. A failed EMPTY/ANY match replays its input as a content model,
 * and a missing occurrence mark replays into '>'.
 */
package butterfly.xmlview.model.incremental;

public class ElementDeclarationAcceptor extends CompoundAcceptor {

  public ElementDeclarationAcceptor(){
    super();
  }

  public CompoundAcceptor.State init(){
    CharacterAcceptor openBracketAcceptor = new CharacterAcceptor('<');
    CharacterAcceptor bangAcceptor = new CharacterAcceptor('!');
    BasicWordAcceptor elementAcceptor = new BasicWordAcceptor("", true, new String[]{"ELEMENT"}, false, true);
    NameAcceptor nameAcceptor = new NameAcceptor();
    BasicWordAcceptor specAcceptor = new BasicWordAcceptor("(>", true, new String[]{"EMPTY", "ANY"}, false, true);
    ContentModelAcceptor modelAcceptor = new ContentModelAcceptor(){
      // the model ends where its parentheses balance
      protected boolean checkContentModel(){
        String model = getWord().toString();
        // Compares the counts of '(' and ')': "((a|b),c)" has two of each and is complete, while
        // "((a|b)" is not.
        return model.replaceAll("[^(]", "").length() == model.replaceAll("[^)]", "").length();
      }
    };
    CharacterAcceptor closeBracketAcceptor = new CharacterAcceptor('>');

    State openBracketState = new State(openBracketAcceptor, null);
    State bangState = new State(bangAcceptor, null);
    State elementState = new State(elementAcceptor, null, ' ');
    // The name ends at a space or at '>', and that delimiter is passed on to the spec state.
    State nameState = new State(nameAcceptor, null, " >");
    // Whitespace right after '!' is not skipped but goes to the ELEMENT word acceptor.
    elementState.setIgnoreLeadingWhitespace(false);
    State closeBracketState = new State(closeBracketAcceptor, null);
    LoopingState occurrenceState = new LoopingState(new CharacterListAcceptor("*+?"), closeBracketState, closeBracketState);
    State modelState = new State(modelAcceptor, occurrenceState);
    LoopingState specState = new LoopingState(specAcceptor, closeBracketState, modelState);

    openBracketState.setNextState(bangState);
    bangState.setNextState(elementState);
    elementState.setNextState(nameState);
    nameState.setNextState(specState);
    closeBracketState.setNextState(new EndState());
    return openBracketState;
  }

  /**
   * Demonstration driver: feeds a sample declaration one character at a time, stops at the first
   * fatal state after printing what was expected, then prints the final state.
   */
  public static void main(String[] args){
    ElementDeclarationAcceptor acceptor = new ElementDeclarationAcceptor();
    String s = ("<!ELEMENT hfp:hasFacet EMPTY>");
    for (int i = 0; i < s.length(); i++){
      acceptor.accept(s.charAt(i));
      if (acceptor.getState() == FATAL_ERROR_STATE){
        System.out.println("expected:" + acceptor.expects() + " but got:" + s.charAt(i));
        break;
      }
    }
    System.out.println("EndState:" + acceptor.getState());
    System.out.println("done");
  }

}
