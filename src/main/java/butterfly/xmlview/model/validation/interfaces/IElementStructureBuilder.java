package butterfly.xmlview.model.validation.interfaces;

/**
 * 
 * <pre>
 * The element structure builder creates element structures from a grammar ( dtd or schema ) 
 * </pre>
 *
 */
public interface IElementStructureBuilder {
	
	/**
	 * Registry key; it equals this interface's fully qualified name, so it must follow any package
	 * rename.
	 */
	public static final String ROLE ="butterfly.xmlview.model.validation.interfaces.IElementStructureBuilder";
	
	
	public IElementStructure[] buildElementStructure(String source,boolean isURI)throws Exception;
	

}
