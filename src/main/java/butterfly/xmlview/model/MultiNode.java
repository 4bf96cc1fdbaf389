/*
 * Abstract Node subclass that declares no members of its own.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IMultiNode;

public abstract class MultiNode extends Node implements IMultiNode
{
}
