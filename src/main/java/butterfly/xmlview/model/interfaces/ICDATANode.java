package butterfly.xmlview.model.interfaces;

/**
 * An CDATA node in the model
 */

public interface ICDATANode extends IValueNode {

}
