package butterfly.xmlview.model.interfaces;

/**
 * Role interface for IDTDDeclaration
 */

public interface IDTDDeclaration extends IDTDNode {

}
