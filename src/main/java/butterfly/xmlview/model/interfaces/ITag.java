package butterfly.xmlview.model.interfaces;

/**
 * A tag interface
 */

public interface ITag extends ISourceNode {

}
