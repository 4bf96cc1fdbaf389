package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.validation.interfaces.INodeStructure;
import butterfly.xmlview.model.validation.interfaces.INodeValidator;

/**
 * 
 * DefaultNodeStructure indicates that there are no restrictions for this node
 * and its children.
 */
public class DefaultNodeStructure implements INodeStructure {
  /**
   * Shared accept-all validator for nodes without restrictions.
   */
  public static final INodeValidator VALIDATOR = new AcceptAllValidator();

  public INodeValidator getValidator() {
    return null;
  }

}
