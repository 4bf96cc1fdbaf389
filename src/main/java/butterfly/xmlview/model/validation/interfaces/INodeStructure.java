/*
 * Grammar node type that supplies a validator for matching nodes.
 */
package butterfly.xmlview.model.validation.interfaces;

public interface INodeStructure {
	
	INodeValidator getValidator();

}
