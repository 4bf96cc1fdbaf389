package butterfly.xmlview.model.validation.interfaces;

import java.net.URI;

/**
 * 
 * <pre>
 * The grammar factory allows for the creation of validation grammars ( DTDs, W3C Schemas, etc )
 * </pre>
 *
 */
public interface IGrammarFactory {

	/**
	 * Registry key, identical to this interface's fully qualified name.
	 */
	public static final String ROLE = "butterfly.xmlview.model.validation.interfaces.IGrammarFactory";

	/**
	 * 
	 * <pre>
	 * Finds or creates the validation grammar ( schema or dtd) for <code>document</code>
	 * </pre>
	 * @param document Document containing a reference to the grammar, or actual grammar text.
	 * @return <code>IValidationDocument</code> representation of the grammar.
	 */
	IValidationDocument getGrammar(URI document, String publicID,String systemID);

	/**
	 * Takes the document as a string plus a namespace, which the URI overload does not accept.
	 */
	IValidationDocument getGrammar(String document, String publicID,String systemID,String namespace);

	IValidationDocument getGrammar(String grammarText);

}
