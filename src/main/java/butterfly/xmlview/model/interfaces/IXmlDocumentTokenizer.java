/*
 * Iterator-style pair in which hasMoreTokens reports whether nextToken can return another token
 * string.
 */
package butterfly.xmlview.model.interfaces;

public interface IXmlDocumentTokenizer {
	
  
  boolean hasMoreTokens();
  String nextToken();

}
