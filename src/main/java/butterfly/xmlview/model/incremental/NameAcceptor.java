/*
 * Reads an XML name by configuring BasicWordAcceptor with the excluded characters and words listed
 * here; getName() returns the word read, trimmed.
 */
package butterfly.xmlview.model.incremental;

/* Accepts non-reserved xml names */
public class NameAcceptor extends BasicWordAcceptor {
  
  public static String EXCLUDED_CHARS = "><*%@$^!()=+'\"][{}/\\;&?,|~";
  public static String[] EXCLUDED_WORDS = new String[]{"xml", "--"};
  
  public NameAcceptor (){
    super(EXCLUDED_CHARS, true, EXCLUDED_WORDS, true, false);
  }

  /**
   * Passes each extra word to addWord after the default setup, as DoctypeAcceptor does with "xml".
   */
  public NameAcceptor (String[] excluded){
    this();
    for (int i = 0; i < excluded.length; i++) {
      addWord(excluded[i]);
    }
  }

  public String expects(){
    return "Any valid element name";
  }
  
  public String getName(){
    return getWord().toString().trim();
  }
}
