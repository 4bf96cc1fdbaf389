package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.AbstractValidatedDocument;
import butterfly.xmlview.model.Attribute;
import butterfly.xmlview.model.DTDDeclaration;
import butterfly.xmlview.model.DocumentRoot;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.Node;
import butterfly.xmlview.model.ScratchTag;
import butterfly.xmlview.model.ValueNode;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.ICDATANode;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.ITag;
import butterfly.xmlview.model.interfaces.IUnparsedSection;
import butterfly.xmlview.model.interfaces.IValueNode;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * This object is responsible for tracking the scratch tags and tag fragments.
 * These tags are retained when they have been edited and caused part of the file
 * to stop parsing.
 */
public class ScratchPad
{
  /**
   * Ordered set, so tailSet in shiftTagPositions yields the tags ordered at or after a given
   * point.
   */
  private TreeSet scratchTags_;
  private XmlDocument document_;
  /**
   * Last scratch tag that took an edit. It is checked first so consecutive keystrokes inside one
   * tag skip the tree search. It is used only while it still belongs to a document.
   */
  private IScratchTag cachedScratchTag_ = null;
  private boolean dirty_ = false;
  private String wellFormedSource_;
  private static Logger logger_ = Logger.getLogger(ScratchPad.class);
  
  
  /**
   * Creates a new ScratchPad.
   * 
   * @param document the parse tree this ScratchPad is responsible for handling.
   */
  public ScratchPad(XmlDocument document)
  {
    scratchTags_ = new TreeSet();
    document_ = document;
  }

  public void registerScratchTag(ScratchTag tag)
  {
  }

  /**
   * Handles a delete to the current parse tree.
   * 
   * @param deleteStart the starting point of the deleted section.
   * @param deleteLength the length of the deleted section.
   */
  public void handleDelete(int deleteStart, int deleteLength)
  {
    logger_.debug("handling a delete at "+deleteStart+" length:"+deleteLength);
    dirty_ = true;
    
    // A delete spanning more than two source nodes scratches and removes the inner nodes (all but
    // the first and last) in one step. It then cuts their text, shifts later nodes back and
    // recurses for the remainder. Otherwise it deletes one character at a time at the same start,
    // since each delete pulls the next character to deleteStart.
    if(deleteLength > 1)
    {
      INode[] handledNodes = document_.sourceNodesWithin(deleteStart, deleteLength);
      if(handledNodes.length > 2)
      {
        // Example: for nodes [A,B,C,D], with B starting at 10 and C ending at 30, 20 characters go
        // in one step and the recursion gets deleteLength-20.
        int firstLeaveStart = handledNodes[1].getStart(), lastLeaveStart = handledNodes[handledNodes.length-2].getStart()+handledNodes[handledNodes.length-2].getLength();
        for(int i=1; i<handledNodes.length-1; i++)
        {
          INode curNode = handledNodes[i];
          if(curNode.getDocument() != null)
          {
            System.out.println(curNode.getClass());
            ((IScratchable)curNode).scratch(false, curNode.getStart());
          }
        }
        
        // Queried again because scratching replaces nodes, so the first array can hold nodes
        // already taken out of the tree.
        handledNodes = document_.sourceNodesWithin(deleteStart, deleteLength);
        for(int i=1; i<handledNodes.length-1; i++)
        {
          INode curNode = handledNodes[i];
          if(curNode.getDocument() != null)
            document_.removeChild(curNode.getParent(), curNode, false);
        }
          
        //string modification done here
        document_.getSourceBuffer().delete(firstLeaveStart, lastLeaveStart);
        //can only shift by however much we delete.
        Node shiftMark = new ValueNode();
        shiftMark.setStart(firstLeaveStart);
        document_.shiftNodes(shiftMark, -1*(lastLeaveStart - firstLeaveStart));
        
        //now handle any stragglers
        handleDelete(deleteStart, deleteLength-(lastLeaveStart - firstLeaveStart));
      }else
      {
        //just handle it char by char...
        for(int i=0; i<deleteLength; i++)
          handleDelete(deleteStart, 1);
      }
      return;
    }
    
    long startTime = System.currentTimeMillis();
    logger_.debug("handling a delete");
    
    INode grabbedNode = null;
    // The cached tag is reused only for positions strictly inside it. The insert path also allows
    // its end position.
    if(cachedScratchTag_ != null && cachedScratchTag_.getStart() < deleteStart && deleteStart < (cachedScratchTag_.getStart() + cachedScratchTag_.getLength())
      && cachedScratchTag_.getDocument() != null)
       grabbedNode = cachedScratchTag_;
    
    if(grabbedNode == null)
      grabbedNode = document_.nodeAt(deleteStart, 0, 0);
    
    StringBuffer textBuf = document_.getSourceBuffer();
    
    // No node at this position: drop the character and move every later node back by one.
    if(grabbedNode == null)
    {
      textBuf.delete(deleteStart, deleteStart+deleteLength);
      Node shiftMark = new ValueNode();
      shiftMark.setStart(deleteStart);
      shiftMark.setLength(-1);
      document_.shiftNodes(shiftMark, -1);
      return;
    }
    
    if(grabbedNode instanceof IUnparsedSection)
    {
      //if we are grabbing the text of a comment, pi, or cdata section.
      ISourceNode currentNode = (ISourceNode)grabbedNode;
      IUnparsedSection unparsedSection = (IUnparsedSection)grabbedNode;
      // Edits inside the contents of a comment, PI or CDATA section change the text in place
      // without reparsing. Only single-character deletes reach this point, hence the fixed -1.
      if(unparsedSection.inside(true, deleteStart))
      {
        textBuf.delete(deleteStart, deleteStart+deleteLength);
        document_.updateNodeLength(currentNode, currentNode.getLength()-1);
        unparsedSection.updateContents();
        return;
      }
    }
    
    ScratchTag sourceTag = null;
    if(grabbedNode instanceof ScratchTag)
    {
      sourceTag = (ScratchTag)grabbedNode;
    }
    
    if(sourceTag != null)
    {
      logger_.debug("node search/scratch took: "+(System.currentTimeMillis() - startTime));
      logger_.debug("the delete is being handled by: "+sourceTag);
      cachedScratchTag_ = sourceTag;
      textBuf.delete(deleteStart, deleteStart+deleteLength);
      sourceTag.handleDelete(deleteStart, 1);
      System.out.println("delete took:"+(System.currentTimeMillis() - startTime));
      return;
    }
    
    // A parsed node is first turned into scratch tags, then the delete is retried so it lands on a
    // scratch tag. Validation of a DTD declaration's document is off during the scratch and runs
    // once afterwards, but only if the parent still belongs to a document.
    if((grabbedNode instanceof IScratchable) && !(grabbedNode instanceof IScratchTag))
    {
      boolean delayValidation = ((grabbedNode.getDocument() instanceof AbstractValidatedDocument) && (grabbedNode instanceof DTDDeclaration));
      INode parent = grabbedNode.getParent();
      if(delayValidation)
        ((AbstractValidatedDocument)grabbedNode.getDocument()).setValidate(false);
      ((IScratchable)grabbedNode).scratch(false, deleteStart);
      handleDelete(deleteStart, 1);
      if(delayValidation && parent.getDocument() != null)
      {
        ((AbstractValidatedDocument)parent.getDocument()).setValidate(true);
        ((AbstractValidatedDocument)parent.getDocument()).validate();
      }
      return;
    }
  }

  /**
   * Handles an insert to the current parse tree. 
   * 
   * @param insertStart the starting point of the inserted section.
   * @param text the text being inserted.
   */
  public void handleInsert(int insertStart, String text)
  {
    // Null or empty text does nothing. Longer text becomes one-character inserts at successive
    // positions, so every handler below deals with exactly one character.
    if(text == null || text.length() < 1)
      return;
    logger_.debug("handling an insert at "+insertStart+" text:"+text);
    dirty_ = true;

    if(text.length() > 1)
    {
      //break down the insert and add to the end of each character
      for(int i=0; i<text.length(); i++)
        handleInsert(insertStart+i, text.substring(i, i+1));
      return;
    }
    
    INode grabbedNode = null;
    // Unlike delete, the end position counts, so typing right after a tag's last character stays
    // in that tag.
    if(cachedScratchTag_ != null && cachedScratchTag_.getStart() < insertStart && insertStart <= (cachedScratchTag_.getStart() + cachedScratchTag_.getLength()) && cachedScratchTag_.getDocument() != null)
       grabbedNode = cachedScratchTag_;
    
    if(grabbedNode == null)
    {
      grabbedNode = document_.scratchTagBefore(insertStart+1);
      // The tag found is kept only if insertStart lies between its start and end, both inclusive.
      if(grabbedNode != null && ((grabbedNode.getStart()+grabbedNode.getLength()) < insertStart || grabbedNode.getStart() > insertStart))
        grabbedNode = null;
    }
    
    if(grabbedNode == null)
      grabbedNode = document_.nodeAt(insertStart, 0, 0);
    
    StringBuffer textBuf = document_.getSourceBuffer();
    
    if(grabbedNode instanceof IUnparsedSection)
    {
      //if we are grabbing the text of a comment, pi, or cdata section.
      ISourceNode currentNode = (ISourceNode)grabbedNode;
      IUnparsedSection unparsedSection = (IUnparsedSection)grabbedNode;
      if(unparsedSection.inside(true, insertStart))
      {
        document_.getSourceBuffer().insert(insertStart, text);
        document_.updateNodeLength(currentNode, currentNode.getLength()+1);
        unparsedSection.updateContents();
        return;
      }
    }
    
    // Fast path for editing an attribute value. Quotes and angle brackets are excluded because
    // they change the tag's structure.
    if((grabbedNode instanceof Element) && !text.equals("<") && !text.equals(">") && !text.equals("'") && !text.equals("\""))
    {
      logger_.debug("in attribute mod optimization...");
      //check all attributes...if we are inside one, attempt to modify it directly if we are editing it's value...
      Element currentElement = (Element)grabbedNode;
      
      if(((grabbedNode.getStart()+grabbedNode.getLength())-2) > insertStart && insertStart > (grabbedNode.getStart() + 5))
      {
        //the non-optimized way of handling this requires a scratch tag to be created for the current
        //attr tag...attempt to optimize this handling
        logger_.debug("checking to see if the attribute will be valid after modification...");
        boolean shouldWeOptimize = false;
        int tagOffset = insertStart - grabbedNode.getStart();
        int quotePoint = 0;
        String currentString = document_.getSourceBuffer().substring(grabbedNode.getStart(), grabbedNode.getStart()+grabbedNode.getLength());
        // Counts double quotes before the insert offset; an odd count means the offset is inside a
        // quoted value. For <a b="xy"> with an insert at offset 7 (between x and y), only the
        // quote at 5 is counted, so the result is true. Single-quoted values never take this path.
        while(((quotePoint = currentString.indexOf("\"", quotePoint+1)) > -1) && (quotePoint < tagOffset))
          shouldWeOptimize = !shouldWeOptimize;
        if(shouldWeOptimize)
        {
          //we are changing the value of an attribute...
          logger_.debug("using the optimized change...");
          int endQuotePoint = currentString.indexOf("\"", tagOffset);
          // newValue is the value now in the buffer, and newValueOffset is the insert position
          // within it. For example, "xy" with offset 1 and text "z" becomes "xzy".
          int startQuotePoint = currentString.lastIndexOf("\"", tagOffset-1);
          String newValue = currentString.substring(startQuotePoint+1, endQuotePoint);
          int newValueOffset = tagOffset - (startQuotePoint +1);
          logger_.debug("new val:\""+newValue+"\"");
          
          //figure out the name of the attribute being changed
          int equalPoint = currentString.lastIndexOf("=", startQuotePoint);
          // Walks back from '=' over whitespace, then over the name. A prefix is resolved to its
          // namespace URI through the document.
          equalPoint -= 1;
          while(Character.isWhitespace(currentString.charAt(equalPoint))) equalPoint--;
          int nameStartPoint = equalPoint;
          while(!Character.isWhitespace(currentString.charAt(nameStartPoint))) nameStartPoint--;
          String attName = currentString.substring(nameStartPoint+1, equalPoint+1);
          String attNamespaceUri = null;
          int colonPoint = attName.indexOf(":");
          if(colonPoint > -1)
          {
            String prefix = attName.substring(0, colonPoint);
            attNamespaceUri = document_.getNamespaceURI(prefix);
            attName = attName.substring(colonPoint+1);
          }
          logger_.debug("modifying "+attName+":"+attNamespaceUri);
          // If no matching attribute is found, the insert falls through to the scratch path below.
          Attribute modifiedAtt = (Attribute)currentElement.getAttribute(attNamespaceUri, attName);
          if(modifiedAtt != null)
          {
            document_.getSourceBuffer().insert(insertStart, text);
            document_.updateNodeLength(currentElement, grabbedNode.getLength()+1);
            modifiedAtt.setData(newValue.substring(0, newValueOffset)+text+newValue.substring(newValueOffset));
            return;
          }else
          {
            logger_.debug("WTF?...couldn'find the attribute being modified...bail");
          }
        }else
        {
          logger_.debug("no go...tag needs to be scratched");
        }
      }
    }
    
    // When the insert is at the start of a tag or of an element's end tag, a preceding scratch tag
    // or text node that ends exactly there takes the character. This extends the neighbour instead
    // of scratching the tag.
    if((grabbedNode instanceof ITag) && (grabbedNode instanceof ISourceNode) && !(grabbedNode instanceof IScratchTag))
    {
      //check the trailing edge of elements and tags...
      boolean attemptValueNodeInsert = false;
      ISourceNode facedParent = (ISourceNode)grabbedNode;
      
      if(facedParent.getStart() == insertStart)
        attemptValueNodeInsert = true;
      else if((facedParent instanceof ISourceElement) && 
          ((ISourceElement)facedParent).getEndTagStart() == insertStart)
        attemptValueNodeInsert = true;
      
      if(attemptValueNodeInsert)
      {
        INode otherFoundScratch = document_.sourceNodeBefore(insertStart);
        //only a node that ends where the insert starts can take it
        if(otherFoundScratch != null && otherFoundScratch.getStart()+otherFoundScratch.getLength() != insertStart)
          otherFoundScratch = null;
        if(otherFoundScratch instanceof IScratchTag)
        {
          grabbedNode = otherFoundScratch;
          logger_.debug("it can");
        }else if((otherFoundScratch instanceof IValueNode) && !(otherFoundScratch instanceof ITag))
        {
          //we must be trying to insert text next to the border of the tag here
          grabbedNode = otherFoundScratch;
          logger_.debug("it can");
        }
      }
    }
    
    ScratchTag sourceTag = null;
    if(grabbedNode instanceof ScratchTag)
    {
      sourceTag = (ScratchTag)grabbedNode;
    }
    
    if(sourceTag == null)
    {
      boolean elementInserted = (grabbedNode != null) && grabbedNode instanceof IElement;
      
      boolean beforeStartTag = false, pastEndTag = false;
      
      // Whitespace outside any node only moves later nodes forward by one; the tree does not
      // change.
      if(Character.isWhitespace(text.charAt(0)) && grabbedNode == null)
      {
        textBuf.insert(insertStart, text);
        Node shiftMark = new ValueNode();
        shiftMark.setStart(insertStart);
        document_.shiftNodes(shiftMark, 1);
        return;
      }
      
      if((grabbedNode == null) && (text.charAt(0) != '<') && (text.charAt(0) != '>'))
        grabbedNode = document_.sourceNodeAt(IValueNode.class, insertStart, 0, 1);
      // A text node grows in place, and its data is re-read from the buffer over its old length
      // plus one. For example, a node at 10 with length 3 takes buffer[10,14).
      if((grabbedNode instanceof IValueNode) && (grabbedNode instanceof ISourceNode))
      {
        //check to see if we can mutate it
        IValueNode nodeToChange = (IValueNode)grabbedNode;
        
        if((text.charAt(0) != '<') && (text.charAt(0) != '>'))
        {
          textBuf.insert(insertStart, text);
          
          //update the node's data
          int grabbedOffset = ((ISourceNode)nodeToChange).getStart();
          int dataLength = ((ISourceNode)nodeToChange).getLength();
          nodeToChange.setData(textBuf.substring(grabbedOffset, grabbedOffset + dataLength + 1));
          
          document_.updateNodeLength((ISourceNode)nodeToChange, dataLength + 1);
          
          return;
        }
      }
      // A parsed node is scratched and the insert retried, so it is handled against the tree after
      // the scratch.
      if((grabbedNode != null) && (grabbedNode instanceof IScratchable) && !(grabbedNode instanceof IScratchTag))
      {
        logger_.debug("will scratch "+grabbedNode.getStart()+","+grabbedNode.getLength()+" to handle the insert at:"+insertStart);
        ((IScratchable)grabbedNode).scratch(true, insertStart);
        handleInsert(insertStart, text);
        return;
      }

      if((insertStart < textBuf.length()) && (textBuf.charAt(insertStart) == '<'))
      {
        beforeStartTag = true;
        if((grabbedNode instanceof ISourceElement) && (((ISourceElement)grabbedNode).getEndTagStart() == insertStart))
          pastEndTag = true;
      }
      
      // A character appended to an element scratches the whole element. Otherwise the text region
      // around the insert point is scratched; both of those branches act the same. Each branch
      // then retries the insert.
      if(elementInserted && !beforeStartTag)
      {
        //we are appending an element to the end of some other kind of node
        //scratch the original node and add a scratch tag
        ISourceElement trailingElement = (ISourceElement)grabbedNode;
        scratchElement(trailingElement);
        handleInsert(insertStart, text);
      }else if(pastEndTag)
      {
        scratchValueNode(insertStart);
        handleInsert(insertStart, text);
      }else
      {
        scratchValueNode(insertStart);
        handleInsert(insertStart, text);
      }
      
      return;
    }
    
    logger_.debug("the insert is being handled by: "+sourceTag);
    // The buffer is changed before the tag is told of the insert.
    cachedScratchTag_ = sourceTag;
    textBuf.insert(insertStart, text);
    sourceTag.handleInsert(insertStart, text);
  }

  
  /**
   * Scratches the element.  First, the node's child nodes are moved to the tree
   * the actual tag that represents the Node IS replaced by a pair of scratch
   * tags representing the position before the Element, Element's Children, and the position
   * after the Element.
   * 
   * @param element the Element to be scratched.
   */
  public void scratchElement(ISourceElement element)
  {
    // Replaces the element with a scratch tag over its start tag, then its children at the same
    // level, then a scratch tag over its end tag when one exists (an end tag start of -1 means
    // none).
    INode parent = element.getParent();
    int currentIndex = parent.indexOfChild(element);
    ScratchTag firstTag = new ScratchTag(document_, document_, ScratchTag.CLOSED_STATE, element.getStart(), element.getLength());
    ScratchTag lastTag = null;
    if(element.getEndTagStart() > -1)
      lastTag = new ScratchTag(document_, document_, ScratchTag.CLOSED_STATE, element.getEndTagStart(), element.getEndTagLength());
    
    // Starts at -1 so that after the first tag it equals the number of children added. For
    // example, an element at index 2 with 3 children gives the first tag at 2, children at 3-5 and
    // the last tag at 6.
    int addedNodes = -1;
    
    // Removed first so currentIndex is the slot the replacements fill.
    document_.removeChild(parent, element, false);
    
    if(firstTag != null)
    {
      document_.addChild(parent, firstTag, currentIndex, false);
      addedNodes++;
    }
    
    for(int j=0; j<element.childCount(); j++)
    {
      document_.addChild(parent, element.childAt(j), currentIndex+j+1, false);
      addedNodes++;
    }
    if(lastTag != null)
      document_.addChild(parent, lastTag, currentIndex+addedNodes+1, false);
  }
  
  /**
   * Scratches a value node as described in <code>scratchElement()</code>.
   * 
   * @param insertPoint the source position of the node to be scratched.
   */
  public ScratchTag scratchValueNode(int insertPoint)
  {
    //figure out the previous node before this insertPoint
    //and the node following this insertPoint, move the node
    //following this insertPoint if it exists, pad the unparsed
    //text with any leave nodes that might have text...
    
    StringBuffer textBuf = document_.getSourceBuffer();
    
    ISourceNode containingNode = document_.sourceNodeAt(insertPoint, 0, 0);
    INode currentParent = document_.parentOf(insertPoint);
    ISourceNode prevNode = document_.sourceNodeBefore(insertPoint);
    ISourceNode nextNode = document_.sourceNodeAfter(insertPoint);
    logger_.debug("the containing node is: "+containingNode);
    logger_.debug("before:"+prevNode);
    logger_.debug("after:"+nextNode);
    logger_.debug("parent:"+currentParent);
    // Empty document: one text scratch tag runs from 0 to the next node's start, or to the end of
    // the text.
    if((prevNode instanceof DocumentRoot) && (currentParent instanceof DocumentRoot))
    {
      //we are trying to insert a leaf but the document is a virgin...
      int nextStart = document_.toString().length();
      if(nextNode != null)
        nextStart = nextNode.getStart();
      logger_.debug("nextend:"+nextStart);
      ScratchTag newTag = new ScratchTag(document_, document_, ScratchTag.TEXT_STATE, 0, nextStart);
      document_.addChild(document_.getRoot(), newTag, 0, false);
      return newTag;
    }

    if(containingNode != null)
    {
      logger_.debug("node start:"+containingNode.getStart()+" length:"+containingNode.getLength());
    }
    if(prevNode != null)
    {
      logger_.debug("the preceding node is:"+prevNode+" start:"+prevNode.getStart()+" length:"+prevNode.getLength());
    }
    if(nextNode != null)
    {
      logger_.debug("the following node is:"+nextNode+" start:"+nextNode.getStart()+" length:"+nextNode.getLength());
    }

    logger_.debug("the parent is:"+currentParent);
    
    // At a '<' the node found begins at the insert point, so it follows the insert rather than
    // containing it.
    if((textBuf.length() > insertPoint) && (textBuf.charAt(insertPoint) == '<'))
    {
      nextNode = containingNode;
      containingNode = null;
    }
    
    //adjust the slightly skewed data from the parse tree
    if((nextNode != null) && (nextNode.equals(containingNode)))
    {
      //this would only happen if an element started at the insert point
      containingNode = nextNode;
      nextNode = document_.sourceNodeAfter(nextNode.getStart()+1);
    }
    // Preceding plain text is absorbed into the new scratch tag, so the previous node moves one
    // further back.
    if((prevNode instanceof IValueNode) && !(prevNode instanceof ScratchTag))
    {
      containingNode = prevNode;
      prevNode = document_.sourceNodeBefore(prevNode.getStart());
    }
        
    // A following end-tag placeholder means the insert point is inside that element, so the tag
    // goes under the element.
    if(nextNode instanceof XmlDocument.EndTagPlaceHolder)
      currentParent = ((XmlDocument.EndTagPlaceHolder)nextNode).getElement();
    
    int beginParentIndex = 0;
    int nextStart = -1, prevEnd = -1;
    if(prevNode == null)
    {
      prevEnd = 0;
    }else
    {
      prevEnd = prevNode.getStart() + prevNode.getLength();
      // The new tag goes right after prevNode among the parent's children, or at index 0 when
      // prevNode is the parent itself or there is none.
      if(!prevNode.equals(currentParent))
      {
        if(prevNode instanceof XmlDocument.EndTagPlaceHolder)
          prevNode = ((XmlDocument.EndTagPlaceHolder)prevNode).getElement();
        
        beginParentIndex = currentParent.indexOfChild(prevNode) + 1;
      }
      if(prevEnd < 0)
        prevEnd = 0;
    }
    
    // The scratch range runs from the previous node's end to the next node's start. For example,
    // an end at 20 and a start at 35 give a tag at 20 with length 15.
    if(nextNode == null)
      nextStart = textBuf.length();
    else
      nextStart = nextNode.getStart();
    
    if(containingNode != null)
      document_.removeChild(currentParent, containingNode, false);
    
    // A containing tag is replaced exactly over its own span, in CLOSED_STATE.
    if((containingNode != null) && (containingNode instanceof ITag))
    {
      prevEnd = containingNode.getStart();
      nextStart = containingNode.getStart()+containingNode.getLength();
    }
      
    ScratchTag newNode = null;
    if((containingNode != null) && (containingNode instanceof ICDATANode))
    {
      newNode = new ScratchTag(document_, document_, ScratchTag.TEXT_STATE, prevEnd, nextStart - prevEnd);
      document_.addChild(currentParent, newNode, beginParentIndex, false);
      newNode.revalidateState();
    }else
    {
      newNode = new ScratchTag(document_, document_, ScratchTag.TEXT_STATE, prevEnd, nextStart - prevEnd);
      if((containingNode != null) && (containingNode instanceof ITag))
      {
        newNode.setCurrentState(ScratchTag.CLOSED_STATE);
      }

      newNode.setDocument(document_);
      document_.addChild(currentParent, newNode, beginParentIndex, false);
    }
    
    if(containingNode instanceof DTDDeclaration)
      newNode.revalidateState();
    
    return newNode;
  }

  /**
   * Shifts any nodes coming after the sourcePoint by the deltaOffset.  Nodes
   * actually being moved as part of the inserted text are shifted in calls up
   * the delete/insert process, not this operation.
   * 
   * @param sourcePoint the source position for this shift operation.
   * @param deltaOffset the shift in offset to be applied (in characters).
   */
  protected void shiftTagPositions(int sourcePoint, int deltaOffset)
  {
    // The probe tag at sourcePoint with length 0 selects the tags ordered at or after that point.
    SortedSet modifiedNodes = scratchTags_.tailSet(new ScratchTag(document_, sourcePoint, 0));
    Iterator tagItor = modifiedNodes.iterator();
    Node modificationNode;
    while(tagItor.hasNext())
    {
      modificationNode = ((ScratchTag)tagItor.next());
      modificationNode.setStart(modificationNode.getStart()+deltaOffset);
    }
  }
  
  /**
   * Returns true when the tag was taken out of the tree. A length below 1 removes it so that no
   * zero-length tag remains. Later nodes are shifted by the old length, so setLength must come
   * after shiftNodes.
   */
  protected boolean updateTagLength(ScratchTag tagToChange, int newLength)
  {
    if(newLength < 1)
    {
      //remove from the parse tree.
      //prevents the scratch tag from having a 0 length and being
      //unreremovable.
      document_.removeChild(tagToChange.getParent(), tagToChange, false);
      document_.shiftNodes(tagToChange, 0-tagToChange.getLength());
      tagToChange.setLength(newLength);
      return true;
    }else
    {
      document_.updateNodeLength(tagToChange, newLength);
      return false;
    }
  }
  
  /**
   * Elements are split with scratchElement, and other source nodes are scratched at their start
   * position. Any other node is ignored.
   */
  public void scratchNode(INode node)
  {
    if(node instanceof ISourceElement)
    {
      ISourceElement sourceElement = (ISourceElement)node;
      scratchElement(sourceElement);
    }
    else if(node instanceof ISourceNode)
      scratchValueNode(((ISourceNode)node).getStart());
  }
}
