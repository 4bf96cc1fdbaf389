/*
 * Accepts a word of whitespace and '>' whose trimmed text is exactly ">": "  >" passes, while ">>"
 * passes checkChar but fails acceptableWord.
 */
package butterfly.xmlview.model.incremental;

/* Accepts a '>' optionally surrounded by whitespace. */
public class GreaterThanAcceptor extends WordAcceptor {

  public String expects(){
    return ">";
  }

  protected boolean checkChar(char character){
    if (Character.isWhitespace(character) || character == '>'){
      return true;
    }
      return false;
  }

  protected boolean acceptableWord(StringBuffer word){
    String stringWord = word.toString().trim();
    if (stringWord.equals(">")){
      return true;
    }
    return false;

  }

}
