package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.ScratchTag;
import butterfly.xmlview.model.interfaces.IDTDNode;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.INodeClass;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.ITagInfo;

import org.apache.log4j.Logger;

/**
 * Used with the match( INodeClass ) method, this is an INodeClass whose accepts() method returns
 * true if an INode is an instance of ScratchTag with a valid tagInfo of type type_, and one of the
 * following is true: 1) scratchTag_ == null. 2) scratchTag_ is self-terminating and the INode is
 * scratchTag_ itself. 3) scratchTag_ is not self-terminating and the INode has the same tag name as
 * scratchTag_. If acceptsParent() is true, an IElement that is scratchTag_'s parent and has the
 * same name as scratchTag_ is accepted as well.
 */
public class MatchingScratchTagClass implements INodeClass {

  /** The ScratchTag we're matching. Can be null */
  private IScratchTag scratchTag_;

  /**
   * The type of the ScratchTag we are trying to match. Must match exactly. Use ITagInfo constants.
   */
  private int type_;

  /**
   * Whether accepts() also matches the scratchTag_'s parent element. True by default.
   */
  private boolean acceptsParent_ = true;
  
  /**
   * Allow matching nodes whose parent is an {@link IDTDNode}.
   */
  private boolean allowDTDParents_ = false;

  /** Logger * */
  private static final Logger logger_ = Logger.getLogger(MatchingScratchTagClass.class);

  /**
   * Starts with no tag and type_ 0, so any valid ScratchTag of type 0 matches until these are set.
   */
  public MatchingScratchTagClass(){
  }

  /**
   * Allow for instantiation with values.
   * 
   * @param scratchTag
   *          The ScratchTag we're trying to match to. Can be null
   * @param type
   *          The type of the ScratchTag we're trying to match.
   * @param parent
   *          Are we looking for ScratchTags that share the same parent, or including parents?
   */
  public MatchingScratchTagClass(IScratchTag scratchTag, int type, boolean parent){
    type_ = type;
    scratchTag_ = scratchTag;
    acceptsParent_ = parent;
  }
  
  /**
   * Allow for instantiation with values.
   * 
   * @param scratchTag
   *          The ScratchTag we're trying to match to. Can be null
   * @param type
   *          The type of the ScratchTag we're trying to match.
   * @param parent
   *          Are we looking for ScratchTags that share the same parent, or including parents?
   * @param allowDTDParents
   *          True to allow ScratchTags to match whose parent is an {@link IDTDNode}.
   */
  public MatchingScratchTagClass(IScratchTag scratchTag, int type, boolean parent, boolean allowDTDParents){
    allowDTDParents_ = allowDTDParents;
    type_ = type;
    scratchTag_ = scratchTag;
    acceptsParent_ = parent;
  }

  /**
   * Return true if param 'o' matches as described for this class.
   * 
   * @return whether the node matches
   */
  public boolean accepts(INode o){
    // Nodes inside a DTD only match when allowed.
    if (o.getParent() != null && o.getParent() instanceof IDTDNode && !allowDTDParents_){
      // o must not be null. This check runs first, so it also blocks the parent match below.
      return false;
    } else if (o instanceof ScratchTag){
      if (((ScratchTag) o).getTagInfo() != null 
        && ((ScratchTag) o).getTagInfo().isValid()
        && type_ == ((ScratchTag) o).getTagInfo().getType()) {
        if (scratchTag_ == null){
          return true;
        } else if (scratchTag_.getTagInfo().isSelfTerminating()){
          // Check that the nodes are the same
          if (o.equals(scratchTag_)){
            // Self-terminating tags match only themselves, never another tag of the same name.
            return true;
          }
        } else {
          // If param has the same tag name, it matches
          if(((ScratchTag) o).getTagInfo().getName().equals(
              scratchTag_.getTagInfo().getName())){
            // The name comparison is case-sensitive.
            return true;
          }
        }
      }
    } else if (acceptsParent_ && scratchTag_ != null && o.equals(scratchTag_.getParent())){
      
        // Only nodes that are not ScratchTags get here, so a ScratchTag parent never matches this
        // way. scratchTag_ must have tag info.
        if (o instanceof IElement
            && ((IElement)o).getName().equals(
                scratchTag_.getTagInfo().getName())){
          return true;
        }
      
    }
    // A ScratchTag of the wrong type or with invalid tag info ends here and never reaches the
    // parent check.
    return false;
  }

  /**
   * @return true if accept() matches an ancestor
   */
  public boolean acceptsParent(){
    return acceptsParent_;
  }

  public IScratchTag getScratchTag(){
    return scratchTag_;
  }

  public int getType(){
    return type_;
  }

  /**
   * @param parent
   *          whether accept() matches an ancestor
   */
  public void setAcceptsParent(boolean parent){
    acceptsParent_ = parent;
  }

  public void setScratchTag(IScratchTag tag){
    scratchTag_ = tag;
  }

  public void setType(int i){
    type_ = i;
  }

}
