package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.ScratchTag;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.INodeClass;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.ITagInfo;

/*
 * Check for a break point between blocks of elements forming the ScratchTag. When only siblings
 * are matched, any node with a different parent than the ScratchTag counts as a break.
 */
public class MatchingElementBreakClass implements INodeClass {

  /** The IScratchTag we're matching */
  private IScratchTag scratchTag_;

  /*
   * Only match siblings
   */
  private boolean siblingsOnly_ = true;

  /**
   * With no ScratchTag set, accepts() is always false until setScratchTag() is called.
   */
  public MatchingElementBreakClass(){
  }

  /**
   * @param scratchTag
   *          the IScratchTag we're matching
   */
  public MatchingElementBreakClass(IScratchTag scratchTag){
    scratchTag_ = scratchTag;
  }

  /**
   * The tag itself is never a break. In siblings-only mode a node under another parent breaks
   * before its type is looked at. Otherwise a break is a valid ScratchTag with the same type and
   * name.
   */
  public boolean accepts(INode node){
    if (node == scratchTag_){
      return false;
    }
    if (acceptsSiblingsOnly() && scratchTag_ != null && node.getParent() != scratchTag_.getParent()){
      return true;
    }
    if (node instanceof ScratchTag){
      ITagInfo tagInfo = ((ScratchTag) node).getTagInfo();
      // scratchTag_ must have tag info here, and the name match is case-sensitive.
      if (tagInfo != null && tagInfo.isValid() && scratchTag_ != null 
          && scratchTag_.getTagInfo().getType() == tagInfo.getType()
          && tagInfo.getName().equals(scratchTag_.getTagInfo().getName())){
        return true;
      }
    }
    return false;
  }

  public boolean acceptsSiblingsOnly(){
    return siblingsOnly_;
  }

  public IScratchTag getScratchTag(){
    return scratchTag_;
  }

  public void setAcceptsSiblingsOnly(boolean value){
    siblingsOnly_ = value;
  }

  public void setScratchTag(IScratchTag tag){
    scratchTag_ = tag;
  }

}
