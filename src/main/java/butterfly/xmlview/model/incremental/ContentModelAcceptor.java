/*
 * Reads a parenthesised content model: only whitespace may come before '(', after which any
 * non-reserved character is taken until a ')'. Subclasses decide through checkContentModel()
 * whether the model is complete.
 */
package butterfly.xmlview.model.incremental;

public abstract class ContentModelAcceptor extends WordAcceptor {

  boolean inContentModel_ = false;

  public String expects(){
    return "";
  }

  protected boolean checkChar(char character){
    if (!inContentModel_){
      if (character == '(' || Character.isWhitespace(character)){
        if (!Character.isWhitespace(character)){
          inContentModel_ = true;
        }
      } else {
        return false;
      }
    } else if (character == ')'){
      // Each ')' sets ACCEPT_STATE, so with nested parentheses the subclass check decides when the
      // outer one has closed.
      setState(ACCEPT_STATE);
    } else {
      if (isReservedCharacter(character)){
        return false;
      }
    }
    return true;
  }

  protected abstract boolean checkContentModel();

  protected boolean acceptableWord(StringBuffer word){
    String stringWord = word.toString().trim();
    if (stringWord.startsWith("(") && stringWord.endsWith(")") && stringWord.length() > 1
        && checkContentModel()){
      return true;
    } else {
      return false;
    }
  }

  /**
   * Strips the outer parentheses: the word "(a,b)" gives "a,b".
   */
  public String getContentModel(){
    String stringWord = getWord().toString().trim();
    return stringWord.substring(1, stringWord.length() - 1);
  }
}
