package butterfly.xmlview.model;

import butterfly.xmlview.model.incremental.ScratchPad;
import butterfly.xmlview.model.interfaces.IAttribute;
import butterfly.xmlview.model.interfaces.IAttributeInfo;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.IMultiNode;
import butterfly.xmlview.model.interfaces.INamespacePrefixMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.ITagInfo;
import butterfly.xmlview.model.interfaces.IValueNode;
import butterfly.xmlview.model.interfaces.IXmlDocument;
import butterfly.xmlview.model.validation.CompoundValidationDocument;
import butterfly.xmlview.model.validation.ValidationDocument;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.IGrammarFactory;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;
import butterfly.xmlview.parsers.XmlViewParser;
import butterfly.xmlview.util.FileSystem;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * An XmlDocument represents a simple, mutable XML document.  Note that change
 * events are *not* fired while the source document is being parsed.
 */
public class XmlDocument extends AbstractValidatedDocument implements IXmlDocument, IModelToSourceMapping {
	
    private IGrammarFactory grammarFactory_;
	private boolean addIncrementally_=false;
	private int lastAdd_=-1;

    /**
     * When true, removing a node leaves its descendants registered.
     */
    private boolean preserveChildren_ = false;

    /**
     * A hashtable of vectors keyed off of node prefixes.  
     */
    private Hashtable nodePrefixes_ = new Hashtable(1);
	
	public class NamespaceMapping{
		public String uri;
		public String prefix;
		public int referenceCount;
	}
	
    /**
     * A set of namespace mappings.
     */
    private Hashtable namespaces_ = new Hashtable();

    /**
     * The scratch pad that handles text inserts and deletes.
     */
    private ScratchPad scratchPad_;

    /**
     * The root node of the tree model.
     */
    private DocumentRoot root_;

    /**
     * A sorted  vector of nodes in the source buffer.  Note that this might be better implemented as an AVL tree or something.
     */
    private SortedNodeVector nodes_ = new SortedNodeVector();

    /**
     * A sorted vector of scratch tags nodes in the doc.
     */
    private SortedNodeVector scratchTags_ = new SortedNodeVector();

    /**
     * The source buffer for the document.
     */
    private StringBuffer source_;

    private Hashtable prefixes_ = new Hashtable();

	/**
	 * Default schema location attribute name.
	 */
	public static final String DEFAULT_SCHEMA_LOCATION_ATTRIBUTE = "noNamespaceSchemaLocation";
	/**
	 * Schema location attribute name.
	 */
	public static final String SCHEMA_LOCATION_ATTRIBUTE = "schemaLocation";
	/**
	 * Xml schema instance namespace.
	 */
	public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * True if this instance is valid.
     */
    private boolean isValid_=true;

    /**
     * True if the model is in sync with the source buffer.
     */
    private boolean modelIsValid_ = false;

    private boolean loading_=false;

    /**
     * The XPath seperator for an element/attribute.
     */
    public static final String XPATH_SEPERATOR="/";

    private static Logger logger_ = Logger.getLogger(XmlDocument.class);

    public XmlDocument() {
      super("text/xml");
      setDescription("Xml Document");
      source_ = new StringBuffer(1000);
      // This constructor builds the model directly, so it starts in sync. The string constructor
      // leaves root_ null and parses on the first getRoot.
      modelIsValid_ = true;
      scratchPad_ = new ScratchPad(this);
      root_ = new DocumentRoot();
      root_.setDocument(this);
      DocumentDeclaration decl = new DocumentDeclaration();
      decl.setProperty("version", "1.0");
      addChild(root_, decl, 0, true);
    }

    public XmlDocument(String source) {
      super("text/xml");
      setDescription("Xml Document");
      source_ = new StringBuffer(source);
      scratchPad_ = new ScratchPad(this);
    }

    /**
     * Add a child.
     */
    public void addChild(INode parentNode, INode childNode, int index) {
      addChild(parentNode,childNode,index, false);
    }

    /**
     * Attempt to add a child.
     */
    public void addChild(INode parentNode, INode childNode, int index, boolean generateSource) {
      // Events are held until tidy has rewritten the parent, so listeners see the finished text.
      if(generateSource) queueEvents();
      if(generateSource && parentNode instanceof ISourceNode &&
            childNode instanceof ISourceNode) {
        /**
         * Set the dirty flag for this doc.
         */
        setDirty(true);

        /**
         * Write the child's text to the source buffer after the previous
         * sibling and shift the following nodes down by the generated length.
         */
        int location = -1;

        /**
         * Make the parent tag "children capable" by giving it an end tag.
         */
        if(parentNode instanceof IElement && parentNode instanceof ISourceElement) {
          // A parent with no end tag gets one, so the child has a place between the start and end
          // tags.
          if(((ISourceElement)parentNode).getEndTagStart() < 0) {
            makeChildCapable (parentNode);
          }
        }

        /**
         * Where do we write the new node?
         */
        if(index>0) {
          // Writing starts after the previous sibling, past its end tag if it has one, otherwise
          // past its start tag.
          ISourceNode indexSibling = (ISourceNode) parentNode.childAt(index-1);
          if(indexSibling instanceof ISourceElement) {
            ISourceElement indexElem = (ISourceElement)indexSibling;
            if(indexElem.getEndTagStart()>-1) {
              location = indexElem.getEndTagStart()+indexElem.getEndTagLength();
            }
            else {
              location = indexElem.getStart()+indexElem.getLength();
            }
          }
          else {
            location = indexSibling.getStart()+indexSibling.getLength();
          }
        }

        /**
         * Calc location and generate source.
         */
        if(location<0) {
          // The first child, or a case with no sibling position, goes right after the parent's
          // start tag. "<a>" at 0 gives 3.
          location = ((ISourceNode)parentNode).getStart()+((ISourceNode) parentNode).getLength();
        }
        // A parent with no buffer position gives a negative sum; the child then goes at the start
        // of the buffer.
        if(location<0) {
          location = 0;
        }

        // Returns the offset just past the last generated character, so end-location is the number
        // of characters inserted.
        int end = generateSource(location, (ISourceNode) childNode);

        ISourceNode preShift = new ValueNode();
        preShift.setStart(location);
        // Shifting happens before super.addChild, so only nodes already in nodes_ move. The child
        // and its descendants already got their final positions from generateSource.
        shiftNodes(preShift, end-location);

        /**
         * Fire a doc text updated event so that adapters are updated.
         */
        String text = source_.substring(location, end);
        // Length 0 marks a pure insertion at location.
        DocumentGeneratedSourceEvent ev = new DocumentGeneratedSourceEvent(this,
                                                                 location,
                                                                 0,
                                                                 text);
        fireDocumentSourceEvent(ev);
      }
      /**
       * Call super's addChild.
       */
      super.addChild(parentNode,childNode,index);


      if(generateSource){
        tidy(parentNode);
        unQueueEvents();
      }

      // Only when index > 0 and the parent is not the document root is scratch(false, -1) called
      // on a DTD declaration.
      if(childNode instanceof DTDDeclaration && index>0 && !(parentNode instanceof DocumentRoot)) {
        ((DTDDeclaration)childNode).scratch(false, -1);
      }
    }

    /**
     * Ensure that this element is capable of accepting child elements.  We do
     * this by adding a an end tag place holder.
     */
    public void makeChildCapable (INode p) {
      try {
        if(p instanceof ISourceElement) {
          ISourceElement element = (ISourceElement) p;
          if(element.getEndTagStart()<0) {
            /**
             * Add the end tag to the xml document
             */
            int location = ((ISourceNode)element).getStart()+((ISourceNode) element).getLength();
            // Finds the nearest slash at or before the last character of the start tag and blanks
            // it. Example: "<b/>" at 0 becomes "<b >", then "</b>" goes in at 4. A one-character
            // replacement keeps all positions the same.
            int slashIndex = source_.lastIndexOf("/", location-1);
            String endText = element.toEndString();
            if(slashIndex>-1) {
              source_.replace(slashIndex,slashIndex+1,
                          " ");
              DocumentGeneratedSourceEvent ev = new DocumentGeneratedSourceEvent(this,
                                                                       slashIndex,
                                                                       1,
                                                                       " ");
              fireDocumentSourceEvent(ev);
            }
            source_.insert(location, endText);
            ISourceNode preShift = new ValueNode();
            preShift.setStart(location);
            // The element itself starts before location and isn't moved. Its end tag fields and
            // placeholder are set after the shift, so they keep location.
            shiftNodes(preShift, endText.length());
            element.setEndTagLength (endText.length());
            element.setEndTagStart(location);
            EndTagPlaceHolder endTag = new EndTagPlaceHolder(element);
            nodes_.addNode(endTag);

            /**
             * Fire changed value events.
             */
            DocumentGeneratedSourceEvent ev = new DocumentGeneratedSourceEvent(this,
                                                                     location,
                                                                     0,
                                                                     endText);
            fireDocumentSourceEvent(ev);
          }
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }

    private void buildElementStructure() {
      setSource(getSource());
      getRoot();
    }

    /**
     * Triggered when new nodes are created.
     */
    public void childAdded(INode parent, INode child, int index) {
      // Nodes are registered even during loading; only the listener events wait until parsing is
      // done.
      registerNode(child);

      if(!loading_) {
        /**
         * Call this last as events are immediately thrown off
         * to listeners.
         *
         * Only do this once we've finished loading the document.
         * Otherwise we get events while parsing.
         */
        super.childAdded(parent, child, index);
      }
    }

    /**
     * Triggered when nodes are removed.
     */
    public void childRemoved(INode parent, INode child, int index) {
      /**
       * Remove stuff.
       */
      unRegisterNode(child, !preserveChildren_);


      if(!loading_) {
        /**
         * Call this last as events are immediately thrown off
         * to listeners.
         */
        super.childRemoved(parent, child, index);
      }

    }

    /**
     * Generate source based on the single pass calculation method. The recursive
     * method called for each child
     * keeps track of where to write source in this document and does so by remembering
     * previous step locations.
     *
     * @returns The end of the newly generated text, the next available spot for source.
     */
    private int generateSource(int start, ISourceNode snode) {
      // Any value above -1 marks the element as having an end tag, so the closing tag is written
      // below. The 0 is replaced with the real position once the children are written.
      if(snode.childCount()>0 && snode instanceof ISourceElement) {
        ((ISourceElement) snode).setEndTagStart(0);
      }

      String text = snode.toString();

      snode.setStart(start);
      snode.setLength(text.length());
      source_.insert(start, text);

      // Children are written one after another from the end of the start tag. Example: "<b>" at 10
      // puts its first child at 13. A 4-character child ends at 17, "</b>" is at 17, and 21 is
      // returned.
      int next = snode.getStart()+snode.getLength();
      for(int i=0;i<snode.childCount();i++) {
        if(snode.childAt(i) instanceof ISourceNode) {
          next = generateSource(next, (ISourceNode) snode.childAt(i));
        }
      }
      if(snode instanceof ISourceElement) {
        ISourceElement element = (ISourceElement) snode;
        if(element.getEndTagStart()>-1 || element.childCount()>0) {
          String endText = element.toEndString();
          element.setEndTagStart(next);
          element.setEndTagLength(endText.length());
          source_.insert(next, endText);
          next = next+endText.length();
        }
      }

      return next;

    }

    /**
     * Just get the XPath for this element.
     */
    private String getChildXPath(IElement element) {
      /**
       * First get the selected node's name
       */
      String elementText = element.getName();

      IMultiNode parent = (IMultiNode) element.getParent();
      if(parent==null) return elementText;


      /**
       * Compute our node's position in terms of other sibling elements
       * with the same name.
       */
      int sameTypeIndex=0;
      // Zero-based count of earlier siblings with the same name. The third <item> under a parent
      // becomes item[2].
      for(int i=0; i<parent.childCount();i++) {
        if(parent.childAt(i).equals(element)) break;
        if(parent.childAt(i) instanceof IElement) {
          if(((IElement)parent.childAt(i)).getName().equals(element.getName())) {
            sameTypeIndex ++;
          }
        }
      }

      elementText+="["+sameTypeIndex+"]";
      /**
       * Return the current node's key, sans ancestor nodes.
       */
      return elementText;

    }

    /**
     * Get the element structure for the element with the specified namespace and
     * name.
     */
    public IElementStructure getElementStructure (String elementNamespace, String name) {
      return getValidationDocument().getElementStructure (name, elementNamespace);
    }

    /**
     * Return a place holder for the end tag of this node.
     */
    public EndTagPlaceHolder getEndTagPlaceHolder(ISourceElement element) {
      // Null when the element has no end tag. If none is registered at the end tag start, an
      // unregistered placeholder is returned.
      if(element.getEndTagStart()<0) return null;
      EndTagPlaceHolder endTagPlaceHolder = (EndTagPlaceHolder)sourceNodeAt(element.getEndTagStart(), 0, 0);
      if(endTagPlaceHolder==null) {
        endTagPlaceHolder = new EndTagPlaceHolder(element);
      }
      return endTagPlaceHolder;
    }

    /**
     * Get a node specified by the relative xpath query and starting node specified.
     */
    public INode getNode (INode node, String path) {
      if(!(node instanceof IMultiNode)) return null;

      /**
       * Call the xpath get node method.
       */
      return getNodeWithXPath ((IMultiNode)node, path);
    }

    public INode getNode (String path) {
      /**
       * Call the xpath get node method.
       */
      return getNodeWithXPath (path);
    }

    /**
     * Return the node found within the relative XPath reference to
     * the input node.  XPath is a limited model of the real xpath
     * grammar.  It looks like this
     *
     *
     * /ele2/ele2[0]/ele3
     *
     *
     *
     * @param node The node the path is relative to.
     */
    public INode getNodeWithXPath (IMultiNode node, String path) {
      if(path == null) return null;
      IMultiNode parentImpl = node;

      /**
       * Split the path into steps on the separator.
       */
      StringTokenizer tkz= new StringTokenizer (path, XPATH_SEPERATOR, false);
      String name = null;
      int desiredIndex = 0;
      int desiredTextIndex = 0;
      boolean isText = false;
      boolean foundChild = false;
      while(tkz.hasMoreTokens()) {
        if(parentImpl==null) {
          return null;
        }
        String token = tkz.nextToken();


        /**
         * Parse the step
         */
        name = getPathName(token);
        isText = isTextPath (token);
        if(isText) desiredTextIndex = getTextPathIndex(token);
        desiredIndex = getPathIndex(token);
        foundChild = false;

        /**
         * Special check
         *   (..) get parent
         *   (.) same object.
         */
        if(token.equals (".."))  {
          parentImpl = (IMultiNode) parentImpl.getParent();
          continue;
        }
        else if(token.equals(".")) continue;

        /**
         * Loop through children trying to match name...
         */
        for(int i=0; i<parentImpl.childCount(); i++) {
          if(!(parentImpl.childAt(i) instanceof IElement)) continue;
          IElement curChild = (IElement) parentImpl.childAt(i);
          // Each earlier same-name match uses up one from desiredIndex. "item[2]" matches the
          // third <item>. An index of -1 from a bad bracket never reaches 0, so the step fails.
          if(!curChild.getName().equals (name)) continue;

          if(desiredIndex==0) {
            foundChild=true;
            // A "::text()" step ends the walk at once, and any steps after it are ignored.
            if(isText) return getNthValueNode(curChild, desiredTextIndex);
            parentImpl=curChild;
            break;
          }else {
            desiredIndex--;
            continue;
          }
        }
        if(!foundChild) return null;

      }
      return parentImpl;
    }

    /**
     * Get the node at the specified xpath starting from
     * the relative node specified.
     */
    public INode getNodeWithXPath(INode node, String path) {
      if(path == null) return null;

      INode parentImpl = node;

      /**
       * Split the path into steps on the separator.
       */
      StringTokenizer tkz= new StringTokenizer (path, XPATH_SEPERATOR, false);
      String name = null;
      int desiredIndex = 0;
      int desiredTextIndex = 0;
      boolean isText = false;
      boolean foundChild = false;
      while(tkz.hasMoreTokens()) {
        if(parentImpl==null) {
          return null;
        }
        String token = tkz.nextToken();


        /**
         * Parse the step
         */
        name = getPathName(token);
        isText = isTextPath (token);
        if(isText) desiredTextIndex = getTextPathIndex(token);
        desiredIndex = getPathIndex(token);
        foundChild = false;

        /**
         * Special check
         *   (..) get parent
         *   (.) same object.
         */
        if(token.equals ("..")) {
          parentImpl = parentImpl.getParent();
          continue;
        }
        else if(token.equals(".")) continue;

        /**
         * Loop through children trying to match name...
         */
        for(int i=0; i<parentImpl.childCount(); i++) {
          if(!(parentImpl.childAt(i) instanceof IElement)) continue;
          IElement curChild = (IElement) parentImpl.childAt(i);
          if(!curChild.getName().equals (name)) continue;

          if(desiredIndex==0) {
            foundChild=true;
            if(isText) return getNthValueNode(curChild, desiredTextIndex);
            parentImpl=curChild;
            break;
          }else {
            desiredIndex--;
            continue;
          }
        }
        if(!foundChild) return null;

      }
      return parentImpl;
    }

    /**
     * Get the node with the specified XPath.
     */
    public INode getNodeWithXPath (String path) {
      if(path == null) return null;

      /**
       * Start from the document root.
       */
      INode parent = getRoot();
      if(!(parent instanceof IMultiNode)) return null;
      IMultiNode parentImpl = (IMultiNode) parent;

      /**
       * Split the path into steps on the separator.
       */
      StringTokenizer tkz= new StringTokenizer (path, XPATH_SEPERATOR, false);
      String name = null;
      int desiredIndex = 0;
      int desiredTextIndex = 0;
      boolean isText = false;
      boolean foundChild = false;
      // This form has no "." or ".." handling. Every step is matched as an element name starting
      // from the document root.
      while(tkz.hasMoreTokens()) {
        String token = tkz.nextToken();


        /**
         * Parse the step
         */
        name = getPathName(token);
        isText = isTextPath (token);
        if(isText) desiredTextIndex = getTextPathIndex(token);
        desiredIndex = getPathIndex(token);
        foundChild = false;


        /**
         * Loop through children trying to match name...
         */
        for(int i=0; i<parentImpl.childCount(); i++) {
          if(!(parentImpl.childAt(i) instanceof IElement)) continue;
          IElement curChild = (IElement) parentImpl.childAt(i);
          if(!curChild.getName().equals (name)) continue;

          if(desiredIndex==0) {
            foundChild=true;
            if(isText) return getNthValueNode(curChild, desiredTextIndex);
            parentImpl=curChild;
            break;
          }else {
            desiredIndex--;
            continue;
          }
        }
        if(!foundChild) return null;

      }
      return parentImpl;
    }

    private String getNodeXPath (INode node) {
      if(node instanceof IElement) {
        return getXPath ((IElement)node);
      }
      else if(node instanceof IValueNode) {
        return getXPath ((IValueNode)node);
      }
      return null;
    }

    /**
     * Get the value node at the nth pos.
     */
    private IValueNode getNthValueNode(IMultiNode parent, int i) {
      // i counts element children passed. i=0 gives the first text node before any element, and
      // i=1 the first text after the first element. Children [text, <x/>, text2] give text for 0
      // and text2 for 1.
      if(parent.childCount()<= i) return null;
      int index = i;
      for(int k=0; k<parent.childCount(); k++) {
        INode node = parent.childAt(k);
        if(node instanceof IValueNode) {
          if(index==0) return (IValueNode)node;
        }
        else if(node instanceof IElement) index --;
        if(index<0) return null;
      }
      return null;
    }

    public String getPath(INode node) {
      return getNodeXPath(node);
    }

    /**
     * Get the path index.
     */
    public int getPathIndex(String token) {
      // "name[n]" gives n. No brackets, or "]" before "[", gives 0. A non-numeric index gives -1.
      if(token.indexOf("[")>-1) {
        int start = token.indexOf("[");
        int end = token.indexOf("]");
        if(start<end){
          String indexStr = token.substring(start+1, end);
          try {
            return Integer.parseInt(indexStr);
          } catch(Exception e) {
            return -1;
          }

        }
      }
      return 0;
    }

    /**
     * Return the name part of a path step.
     */
    private String getPathName(String token) {
      String branchPart = null;
      // The name is the part before "[" or, failing that, before "::".
      if(token.indexOf("[")>-1) {
          branchPart = token.substring(0, token.indexOf("["));
      }
      else if(token.indexOf("::")>-1) {
          branchPart = token.substring(0, token.indexOf("::"));
      }else branchPart = token;

      return branchPart;
    }

    public INode getRoot() {
      // A null root means setSource discarded the model. The source is reparsed with loading_ set,
      // so childAdded and childRemoved register nodes without firing events.
      if(root_==null) {
        /**
         * Reparse the document when the model has been discarded.
         */
        loading_=true;
        root_ = new DocumentRoot();
        root_.setDocument(this);
		XmlViewParser parser = new XmlViewParser();
		try {
		  parser.parse(this);
          // Set only when parsing finishes without an exception. A failed parse is logged and
          // leaves whatever root was built so far.
          modelIsValid_ = true;
          if(validationIsOn()) {
              validateChildren(getRoot(), true);
          }
		}catch(Exception e) {
          logger_.debug("Error synchronizing xml model.", e);
		}
        // Cleared after the catch, so later changes fire events again even if parsing failed.
        loading_=false;
      }
      return root_;
    }

    public ScratchPad getScratchPad() {
      return scratchPad_;
    }

    public ScratchTag[] getScratchTags() {
      return (ScratchTag[]) scratchTags_.toArray(new ScratchTag[0]);
    }

    public String getSource () {
      return source_.toString();
    }

    /**
     * Return the string buffer backing the xml document.
     */
    public StringBuffer getSourceBuffer() {
      return source_;
    }

    public String getText (int start, int length) {
      return source_.substring(start, start+length);
    }

    /**
     * Get the text path index.
     */
    private int getTextPathIndex(String path) {
      if(path.indexOf("::text()")>-1) {
        path = path.substring(path.indexOf("::text()"));
      }
      if(path.indexOf("[")>-1) {
        int start = path.indexOf("[");
        int end = path.indexOf("]");
        if(start<end){
          String indexStr = path.substring(start+1, end);
          try {
            return Integer.parseInt(indexStr);
          } catch(Exception e) {
            return -1;
          }

        }
      }
      return 0;
    }




    /**
     * Get the xpath string for this node.
     */
    private String getXPath(IElement node) {
      /**
       * This text is the next nodes in the path (earlier in file).
       */
      String command = "";

      /**
       * Loop though our element's parents building up our name.
       */
      while(node!=null) {
        // Segments are prepended while walking up, and non-element ancestors are skipped. The
        // result reads root first, e.g. "/root[0]/item[2]".
        command = XPATH_SEPERATOR+getChildXPath(node)+command;
        INode parent = node.getParent();

        /**
         * Navigate up tree until we look find an element.
         */
        while(!(parent instanceof IElement)) {
          if(parent==null) {
            return command;
          }
          parent = parent.getParent();
        }
        node=(IElement) parent;

      }

      return command;
    }

    /**
     * Get the xpath string for this node.
     */
    private String getXPath(IValueNode valueNode) {

      INode node = null;

      /**
       * Find the parent element of this node
       */
      INode parent = valueNode.getParent();

      /**
       * Navigate up tree until we look find an element.
       */
      while(!(parent instanceof IElement) && parent!=null) {
        parent = parent.getParent();
      }
      if(parent==null) {
        return null;
      }
      node=(IElement) parent;

      /**
       * Get the parent's xpath.
       */
      String command = getXPath ((IElement)node);
      command+= "::text()";

      return command;
    }

    /**
     * Hook for all inserts of text into the document.  This method calls
     * super when all is well.
     */
    public void insertString(int offset, String source) {
      try {
        // Edits while locked are dropped without notice. Exceptions are printed, not passed to the
        // caller.
        if(locked()) return;

        /**
         * Hand off insert event to the listener
         */
        scratchPad_.handleInsert (offset, source);
        /**
         * Set the model as invalid
         */
        modelIsValid_= false;
        setDirty(true);
        super.insertString (offset, source);
      }catch(Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Return whether the path is a text path.
     */
    private boolean isTextPath(String token) {
      if(token.indexOf("::text()")>-1) return true;
      return false;
    }

    public boolean isValid() {
      return isValid_;
    }

    /**
     * Get the tag after the specified offset, null if none.
     */
    public ISourceNode nodeAfter(int index) {
      ISourceNode result = sourceNodeAfter(index);
      // Callers get the element instead of its end tag placeholder.
      if(result instanceof EndTagPlaceHolder) {
        result = ((EndTagPlaceHolder)result).getElement();
      }

      return result;
    }

    /**
     * Get the tag at the specified index or null if none.  An end tag
     * place holder is replaced by its element.
     */
    public ISourceNode nodeAt(int index) {
      return nodeAt(index, 0, 0);
    }

    public ISourceNode nodeAt(int index, int attributeRank, int valueRank) {
      ISourceNode result = sourceNodeAt(index, attributeRank, valueRank);
      if(result instanceof EndTagPlaceHolder) {
        result = ((EndTagPlaceHolder)result).getElement();
      }

      return result;
    }

    /**
     * Return a vector of tags within the specified range.  The range includes
     * the tag at offset and all tags starting within the offset + length.
     */
    public INode[] sourceNodesWithin(int offset, int length) {
      int index = nodes_.indexOfNodeAt (offset, 0, 0);
      INode node = null;
      Vector nodes = new Vector();
      int len = nodes_.size();
      int start = -1;
      int realLen = -1;

      /* Did we find a node?*/
      if(index>-1) {
        /* Start working off of the node after this one*/
        for(int i=index; i<len; i++) {
          node = nodes_.nodeAtIndex (i);
          start = node.getStart();
          realLen = node.getLength();
          if(start==offset || (start<offset && start+realLen>offset)
                      || (start>offset && start<offset+length)){
            nodes.add(node);
          } else break;
        }
      }

      return (INode[])nodes.toArray(new INode[0]);
    }

    /**
     * Get the node before the current node for the specified document location.
     * Note that the parent isn't considered (it isn't *before* the current
     * node).
     */
    public ISourceNode nodeBefore(int index) {
      ISourceNode result = sourceNodeBefore(index);
      if(result instanceof EndTagPlaceHolder) {
        result = ((EndTagPlaceHolder)result).getElement();
      }
      return result;
    }

    /**
     * Return the tag that is the closest ancestor to the offset specified.
     * If no node is at the offset, the parent of the node after is
     * returned.  If the result is an EndTagPlaceHolder, its element is
     * returned.
     */
    public ISourceNode parentOf (int index) {
      ISourceNode result = sourceParent(index);
      if(result instanceof EndTagPlaceHolder) {
        result = ((EndTagPlaceHolder)result).getElement();
      }

      return result;
    }

    /**
     * Add a node and all descendants to our node list.
     */
    private int addAll(INode node, int index) {
      // Inserts in document order from index: node, its descendants, then its end tag placeholder.
      // Returns the index of the last entry so the caller continues after it.
      nodes_.addNode(index, node);
  	  if(node instanceof IScratchTag) {
		scratchTags_.addNode(node);
	  }


      /**
       * Add all descendants
       */
      for(int i=0; i<node.childCount();i++) {
        index = addAll(node.childAt(i), index+1);
      }

      /**
       * Add the node for the end tag of this node.
       */
      if(node instanceof ISourceElement &&
            ((ISourceElement)node).getEndTagStart()>-1) {
        EndTagPlaceHolder endTag = new EndTagPlaceHolder((ISourceElement)node);
        index++;
        nodes_.addNode(index, endTag);
      }
      return index;
    }

    /**
     * Add a node and all descendants to our node list.
     */
    private void addAll(INode node) {
      nodes_.addNode(node);
	  if(node instanceof IScratchTag) {
		scratchTags_.addNode(node);
	  }


      /**
       * Add all descendants
       */
      for(int i=0; i<node.childCount();i++) {
        addAll(node.childAt(i));
      }

      /**
       * Add the node for the end tag of this node.
       */
      if(node instanceof ISourceElement &&
            ((ISourceElement)node).getEndTagStart()>-1) {
        EndTagPlaceHolder endTag = new EndTagPlaceHolder((ISourceElement)node);
        nodes_.addNode(endTag);
      }
    }

    /**
     * Register this node.
     */
    public void registerNode(INode node) {
      registerNode(node, false);
    }

    /**
     * Register this node.
     */
    public void registerNode(INode node, boolean preservePosition) {
      // A node already registered is skipped along with its subtree.
      if(nodes_.containsNode(node)) return;

      /**
       * Keep track of insert index
       */
      int index=0;

      if(preservePosition) {
        index = nodes_.find(node);

        // A position before the start clamps to 0.
        if(index<0) index = 0;

        addAll(node, index);
      } else {
        addAll(node);
      }

      registerAll(node);
    }

    /**
     * Register this node and all of its children.  Children are
     * registered before their parent.
     */
    private void registerAll(INode node) {
      /**
       * Walk though children.
       */
      for(int i=0; i<node.childCount(); i++) {
        registerAll(node.childAt(i));
      }

      /**
       * Do the object's work if it is an IElement
       */
      if(node instanceof IElement) {
        IElement ele = (IElement) node;

        /**
         * Register the element.
         */
        registerElement(ele);

      }

      /**
       * If this is a DTD declaration, add its grammar.
       */
      if(node instanceof DTDDeclaration) {
        /**
         * Add item to validation document in the default namespace
         */
        addValidationDocument(null, ((DTDDeclaration)node).getValidationDocument());
      }
    }

    public void removeChild(INode parentNode, INode childNode) {
      removeChild(parentNode, childNode, false);
    }

    public void removeChildTransition(INode parentNode, INode childNode) {
        // With preserveChildren_ set, childRemoved leaves the descendants registered. The previous
        // value is put back afterwards.
        boolean pc = preserveChildren_;
        preserveChildren_ = true;
        removeChild(parentNode, childNode);
        preserveChildren_ = pc;
    }

    public void removeChild(INode parentNode, INode childNode, boolean generateSource) {
      setDirty(true);

      /**
       * Remove from the source buffer.
       */
      if(generateSource &&
          parentNode instanceof ISourceNode && childNode instanceof ISourceNode) {
        /**
         * Start by getting location information
         */
        int start = ((ISourceNode)childNode).getStart();
        int end = start+((ISourceNode)childNode).getLength();
        // The blanked range runs through the end tag when there is one, so the whole element's
        // text is cleared.
        if(childNode instanceof ISourceElement) {
          ISourceElement element = (ISourceElement) childNode;
          if(element.getEndTagStart()>-1) {
            end = element.getEndTagStart()+element.getEndTagLength();
          }
        }
        String removedText = source_.substring(start, end);
        StringBuffer buffer = new StringBuffer();

        /**
         * Use spaces to overwrite the existing text
         */
        for(int i=0; i<removedText.length(); i++) {
          source_.setCharAt(start+i, ' ');
          buffer.append(' ');
        }
        super.removeChild(parentNode, childNode);
        DocumentGeneratedSourceEvent event = new DocumentGeneratedSourceEvent(this,
                                                          start, end-start, buffer.toString());
        fireDocumentSourceEvent(event);
      }
      else super.removeChild(parentNode, childNode);


      if(childNode instanceof IElement) {
        // Passing false drops any grammar this element's schema attributes brought in.
        checkForValidationDocument((IElement)childNode, false);

      }
      if(childNode instanceof DTDDeclaration) {
        // A DTD grammar is kept under the null (default) namespace, so that entry is removed.
        removeValidationDocument(null);
      }
    }

    /**
     * Handle text deletion.
     */
    public void removeString(int offset, int length) {
      if(locked()) return;
      scratchPad_.handleDelete (offset, length);
      modelIsValid_= false;
      setDirty(true);
      super.removeString(offset, length);
    }

    /**
     * Return the scratch tag after the start of the given node.
     */
    public ScratchTag scratchTagAfter(ISourceNode node) {
      ScratchTag stag = (ScratchTag) scratchTags_.nodeAfter(node.getStart());
      return stag;
    }

    public ScratchTag scratchTagAfter(int index) {
      return (ScratchTag) scratchTags_.nodeAfter(index);
    }

    public ScratchTag scratchTagBefore(ISourceNode node) {
      return scratchTagBefore (node.getStart());
    }

    /**
     * Get the scratch tag before this location.
     */
    public ScratchTag scratchTagBefore (int index) {
      return (ScratchTag) scratchTags_.nodeBefore(index);
    }

    private void setRoot(INode root) {
      for(int i=0; i<root_.childCount(); i++) {
        root_.removeChildAt(i);
      }

      addChild(root_, root, 0, false);
    }

    /**
     * Set the scratch pad for the document.
     */
    public void setScratchPad(ScratchPad scratchPad) {
      scratchPad_ = scratchPad;
    }

    /**
     * Set the source code for the document.  The document is reparsed the
     * next time the root is requested.
     */
    public void setSource(String source) {
      // All registries are cleared along with the root, and the next getRoot reparses. The buffer
      // is changed in place, so references from getSourceBuffer still see the new text.
      root_ = null;
      nodes_.clear();
      scratchTags_.clear();
      namespaces_.clear();
      prefixes_.clear();
      nodePrefixes_.clear();
      setValidationDocument(null);
      source_.delete(0, source_.length());
      source_.append(source);
    }

    /**
     * Set the source code and indicate whether or not to reparse the source
     */
    public void setSource(String source, boolean reparse) {
      if(reparse) setSource(source);
      else {
        int start = 0;
        int end = source_.length();
        // This branch swaps in a new buffer object without reparsing or moving nodes. A buffer
        // fetched earlier from getSourceBuffer no longer follows the document.
        source_ = new StringBuffer(source);
        DocumentGeneratedSourceEvent event = new DocumentGeneratedSourceEvent(this,
                                                          start, end, source_.toString());
        fireDocumentSourceEvent(event);
      }

    }


    /**
     * Shift all nodes after the given node down amount.
     */
    public void shiftNodes(ISourceNode node, int amount) {
      int index = nodes_.find(node);
      int len = nodes_.size();

      if(index>=0 && index<len) {
        /**
         * Update the location of all nodes after the index node
         */
        if(nodes_.nodeAtIndex(index).equals(node)) {
          index++;
        }

        for(int i=index; i<len; i++) {
          nodes_.nodeAtIndex(i).shift(amount);
        }
      }
    }

    /**
     * Get the next tag after the given index.
     */
    public ISourceNode sourceNodeAfter(int index) {
      return (ISourceNode)nodes_.nodeAfter(index);
    }

    /**
     * Get the node at the specified index.
     */
    public ISourceNode sourceNodeAt(int index, int attributeRank, int valueRank) {
      return (ISourceNode) nodes_.nodeAt(index, attributeRank, valueRank);
    }

    /**
     * Get the node specified by the class at the specified index.
     */
    public ISourceNode sourceNodeAt(Class cls, int index, int attributeRank, int valueRank) {
      return (ISourceNode) nodes_.nodeAt(cls, index, attributeRank, valueRank);
    }

    /**
     * Get the next tag before the given index.
     */
    public ISourceNode sourceNodeBefore(int index) {
      return (ISourceNode)nodes_.nodeBefore(index);
    }

    /**
     * Get the parent node of the item contained at the specified
     * index.
     */
    public ISourceNode sourceParent(int index) {
      INode parent = null;

      /**
       * Get the node at the given index.
       */
      INode node = nodeAt(index);
      if(node!=null) {
        parent = node.getParent();
      } else {
        node = sourceNodeAfter(index);
        // With no node at the offset, a closing tag next means the offset is inside that element's
        // content, so that element is the parent.
        if(node instanceof EndTagPlaceHolder) {
          return ((EndTagPlaceHolder) node).getElement();
        }
        if(node!=null) parent=node.getParent();
      }

      /**
       * Fall back to the document root if no parent was found.
       */
      if(parent==null) return (ISourceNode)getRoot();
      else return (ISourceNode) parent;

    }

    /**
     * Get a string representation of this document.
     */
    public String toString() {
      return toXml();
    }

    /**
     * Get a well formed xml string.  This filters out the scratch tags,
     * the nodes that aren't well formed.
     */
    public String toWellFormedXML() {
      /**
       * Get the string represenation of the source document.
       */
      String source = toXml();

      /**
       * Cut each scratch tag out of the source.
       */
      int offset = 0;
      // scratchTags_ is sorted by start, and offset holds the characters already cut. Example:
      // tags at 5 (length 3) and 20 (length 4) are cut at 5 and then at 17.
      for(int i=0; i<scratchTags_.size(); i++) {
        INode n = scratchTags_.nodeAtIndex(i);
        int start = n.getStart()-offset;
        source = source.substring(0, start)+source.substring(start+n.getLength());
        offset += n.getLength();
      }

      return source;
    }

    /**
     * Get an xml representation of the document.  Right now, all this
     * does is return the source buffer from the document.
     */
    public String toXml() {
      return source_.toString();
    }

    /**
     * Unregister the node.
     */
    private void unRegisterNode(INode node) {
      unRegisterNode(node, true);
    }

    /**
     * Unregister this node.
     */
    private void unRegisterNode(INode node, boolean children) {

      /**
       * Unregister all of my children if we need to do so.
       */
      if(children) {
        for(int i=0; i<node.childCount(); i++) {
          unRegisterNode(node.childAt(i));
        }
      }

      /**
       * Remove this node
       */
      if(node instanceof ISourceNode) {
        nodes_.removeNode(node);
		if(node instanceof ScratchTag) scratchTags_.removeNode(node);

        /**
         * Remove the node for the end tag of this node.
         */
        if(node instanceof ISourceElement) {
          EndTagPlaceHolder endTag = new EndTagPlaceHolder((ISourceElement)node);
          nodes_.removeNode(endTag);
        }
      }

      /**
       * If the node is an element, unregister the node.
       */
      if(node instanceof IElement) {
        IElement element = (IElement) node;
        unRegisterElement (element);
      }
    }

    /**
     * Update the document's in memory model based off of the text
     * currently in the source buffer.
     */
    public void updateModel() {
      buildElementStructure();
    }

    /**
     * Update the specified tag with the current source.
     */
    public void updateNode(INode tag) {
      if(tag instanceof ISourceNode) {
        updateNode((ISourceNode)tag, true);
      }
      logger_.debug("Tag " + tag + " updated");
    }

    /**
     * Update the specified tag, with the specified behavior.
     *
     * @param tag The tag to update.
     * @param updateSource flag to indicate whether or not to put the
                           tag's toString value in the source.  (Also set
                           the length of the tag).
     */
    public void updateNode(INode tag, boolean updateSource) {
      // While locked, insertString and removeString return at once, so edits echoed back during
      // this update don't reach the scratch pad or super.
      lock();
      queueEvents();
		if(updateSource && tag instanceof ISourceNode) {
		  ISourceNode snode = (ISourceNode) tag;

          /**
           * Get the start location of the node as we're updating it
           * in the document (replacing it's current text with a new
           * one).  Notify the doc's listeners about the update.
           */
          int start = snode.getStart();
          // A node with no buffer position has no text to replace, so only the lock and event
          // queue are released.
          if(start<0) {
            unQueueEvents();
            unlock();
            return;
          }
          int end = snode.getStart()+snode.getLength();
          int length = end-start;

          /**
           * Replace the text in the source document with the new text.
           */
		  String tagText = snode.toString();
          source_.replace(start, end, tagText);

          /**
           * Update the length of the node *and* the shift the text (
           * adjust the start of all children and so on).
           */
          updateNodeLength(snode, tagText.length());

          /**
           * Generate a document event for the new tag text.  Do not
           * update the model yet though (no reparse).
           */
          DocumentGeneratedSourceEvent docEvent = new DocumentGeneratedSourceEvent(this,
                                                               start, length, tagText);

          /**
           * Update the the source for a closing element.
           */
          DocumentGeneratedSourceEvent endEvent=null;
          if(snode instanceof ISourceElement) {
             ISourceElement element = (ISourceElement) snode;

             if(element.getEndTagStart()>=0) {
               /**
                * Get the full end tag and copy it to the source buffer.
                */
               String text = element.toEndString();
               // Read before the placeholder's length is updated, so the end event reports the
               // length of the text that was replaced.
               int endLength = element.getEndTagLength();
               source_.replace(element.getEndTagStart(),
                                  element.getEndTagStart()+element.getEndTagLength(),
                                  text);

               /**
                * Update the placeholder node's length value.
                */
               EndTagPlaceHolder endTag = getEndTagPlaceHolder((ISourceElement)snode);
               if(endTag!=null) {
                 updateNodeLength(endTag, text.length());
               }
               endEvent =  new DocumentGeneratedSourceEvent(this,
                                                            element.getEndTagStart(), endLength, text);
             }
          }

          fireDocumentSourceEvent(docEvent);
          if(endEvent!=null) {
              fireDocumentSourceEvent(endEvent);
          }

          setDirty(true);
          modelIsValid_=false;
		}

      unQueueEvents();
      unlock();
      logger_.debug("Tag " + tag + " updated");
    }

    /**
     * Update the length of the specified node and all nodes after it.
     */
    public void updateNodeLength(ISourceNode node, int length) {
      // Shift before setting the length, because the amount uses the old length. Example: length 5
      // to 8 moves every following node by 3.
      shiftNodes(node, length-node.getLength());
      node.setLength(length);
    }


    public void updateString(int offset, String text) {

      /**
       * Remove the starting text.
       */
      removeString(offset, text.length());

      /**
       * Insert the new text.
       */
      insertString(offset, text);
      modelIsValid_=false;
      setDirty(true);

    }

    /**
     * Return true if this XML is well formed.
     */
    public boolean hasErrors() {
      /** Check for unmatched tags*/
      if(scratchTags_.size()<1) {
        return true;
      }
      return false;
    }

    public IElementStructure[] getElementStructures() {
      return getValidationDocument().getElementStructures();
    }

    /**
     * If this document already contains a namespace declaration that
     * maps to the specified uri, return the prefix.  This is necessary
     * for name space aware parsing.
     */
    public String getPrefixForNamespace(String uri) {
      return (String)prefixes_.get(uri);
    }

    /**
     * Add a namespace to the xml document.
     */
    public void addNamespaceReference(String prefix, String uri) {
        // Mappings are counted per prefix. Only the first reference creates the mapping, clears
        // warnings and loads a grammar. Later ones only count, and a different uri for a known
        // prefix does not replace the first.
        NamespaceMapping namespace = (NamespaceMapping)namespaces_.get(prefix);
		if(namespace==null) {
		  namespace = new NamespaceMapping();
		  namespace.uri = uri;
		  namespace.prefix = prefix;
          namespaces_.put(prefix, namespace);
          prefixes_.put(uri, prefix);
		  //check for unmapped namespace errors that can be cleared up
          IElement[] mappedElements = getElementsWithPrefix(prefix);
          for(int i=0; i<mappedElements.length; i++) {
            IMarker[] elementMarkers = mappedElements[i].getMarkers();
            if(elementMarkers!=null) {
              for(int k=0; k<elementMarkers.length; k++) {
                // Elements hold at most one prefix warning, so the scan stops after removing it.
                if(elementMarkers[k].getID()==PrefixMappingWarningMarker.ID) {
                  mappedElements[i].removeMarker(elementMarkers[k]);
                  break;
                }
              }
            }
          }

          /**
           * Add a default schema based on the namespace if we can resolve it to a known URI.
           */
          if(getGrammarFactory()!=null) {
            logger_.debug("Checking for builtin grammar for : " + uri);
            IValidationDocument builtInSchema = getGrammarFactory().getGrammar(uri);
            if(builtInSchema!=null) {
                logger_.debug("Found a grammar, adding it...");
                addValidationDocument(uri, builtInSchema);
            }
          }
		}
		namespace.referenceCount++;
    }

    /**
     * Remove a namespace reference to the xml document.
     */
    public void removeNamespaceReference(String prefix, String uri) {
        NamespaceMapping namespace = (NamespaceMapping)namespaces_.get(prefix);
		if(namespace!=null) {
		  namespace.referenceCount--;
		  // The mapping goes when the last reference is released, and each element still using the
		  // prefix gets a warning. Unknown prefixes are ignored.
		  if(namespace.referenceCount <=0) {
			namespaces_.remove(namespace.prefix);
			prefixes_.remove(namespace.uri);
            //add a namespace warning to all elements that use the prefix
            IElement[] mappedElements = getElementsWithPrefix(prefix);
            for(int i=0; i<mappedElements.length; i++) {
              IMarker marker = new PrefixMappingWarningMarker("Undefined namespace prefix:"+prefix);
              mappedElements[i].addMarker(marker);
            }
		  }
		}
    }

    private int depth (INode n) {
      // Starts at -1 so a node without a parent has depth 0.
      int i=-1;
      while(n!=null) {
        n=n.getParent();
        i++;
      }
      return i;
    }

    private int getLength(INode n) {
      int len = n.getLength();
      int start = n.getStart();
      if(n instanceof ISourceElement && ((ISourceElement) n).getEndTagStart()>-1) {
        ISourceElement elem = (ISourceElement) n;
        // Span from the start tag to the end of the closing tag. Start 10, end tag at 20 length 4
        // gives 14.
        len = elem.getEndTagStart()+elem.getEndTagLength()-start;
      }
      return len;
    }

    public void generateSourceFromModel() {
      INode root = getRoot();
      StringBuffer source = new StringBuffer();
      for(int i=0; i<root.childCount(); i++) {
        // Top-level nodes are separated by newlines, and the whole buffer is replaced in one
        // event.
        if(i>0) source.append("\n");
        visitNode(0, source, root.childAt(i), new StringBuffer(), "  ", true);
      }
      int length = source_.length();
      source_.replace(0, length, source.toString());
      fireDocumentSourceEvent(new DocumentGeneratedSourceEvent(this, 0, length,
                                                   source.toString()));
    }

    /**
     * Recursively "tidy" up the tags contained within this node
     * and the node.  Each child element and value node is visited and
     * given a place on the output.  If the source changes length,
     * the positions of the following nodes are shifted.
     */
    public void tidy(INode n) {
      // The document root has no text of its own, and scratch tags are left as typed.
      if(n instanceof DocumentRoot ||
          n instanceof IScratchTag) return;

      /**
       * Calculate offset, visit all component nodes
       */
      int offset = n.getStart();
      int length = getLength(n);
      StringBuffer source = new StringBuffer();

      String indentString = "  ";
      int depth = depth(n);
      StringBuffer indent = new StringBuffer();

      /**
       * Build the indent from the text that precedes the node on its line.
       */
      int lastNSStart = source_.lastIndexOf("\n", offset);
      if(lastNSStart<0) lastNSStart=0;
      for(int i=lastNSStart+1; i<offset; i++) {
        if(Character.isWhitespace(source_.charAt(i))) {
          indent.append(source_.charAt(i));
        }
        else indent.append(" ");
      }

      /**
       * Vector of children elements that need to be "shifted" if we modify
       * this node's source.
       */
      Vector marks = new Vector();
      /**
       * Find the index of nodes that follow me.
       */
      int index = nodes_.indexOfNodeAt (offset+length, 0, 0);
      if(index>-1) {
        for(int i=index; i<nodes_.size(); i++) {
          INode mark = nodes_.nodeAtIndex (i);
          marks.add(mark);
        }
      }

      /**
       * Write the node and its descendants, updating their positions.
       */
      visitNode(offset, source, n, indent, indentString, true);
      // Change in length of the rewritten span. Example: a 20-character span tidied to 26 moves
      // every captured node by 6.
      int delta = source.toString().length()-length;

      /**
       * Write this text out to the source buffer and dispatch the appropriate
       * events.
       */
      source_.delete (offset, offset+length);
      source_.insert (offset, source.toString());

      /**
       * Calculate delta size of the node and update locations
       */
      INode mark = null;
      for(int k=0; k<marks.size(); k++) {
        mark = (INode) marks.elementAt(k);
        // setStart on a placeholder moves its element's end tag, so closing tags after this node
        // move too.
        mark.setStart(mark.getStart()+delta);
      }
      /**
       * Dispatch events to the views
       */
      fireDocumentSourceEvent(new DocumentGeneratedSourceEvent(this, offset, length,
                                                   source.toString()));
    }

    /**
     * Visit this node, writing it and its children to the source buffer.
     */
    private void visitNode(int start, StringBuffer source, INode n,
                              StringBuffer indent, String indentString, boolean first) {
      /**
       * Add this node's indenting information
       */
      if(!(n instanceof IValueNode) && !first) {
        source.append(indent);
      }

      /**
       * Add this node and cache it's starting position
       */
      int sourceStart = source.length();
      if(n.childCount()>0 && n instanceof ISourceElement) {
        ((ISourceElement) n).setEndTagStart(0);
      }
      // Scratch tags are written back as their raw text, not as a generated tag.
      if(!(n instanceof IScratchTag)) source.append(n.toString());
      else {
        String text = ((IScratchTag)n).getText();
        source.append(text);
      }

      /**
       * Change the location of the node
       */
      if(n instanceof ISourceNode) {
        ISourceNode snode = (ISourceNode) n;
        // Positions are start plus the offset inside the local buffer. Children get the same start
        // because sourceStart is measured from the beginning of that buffer.
        snode.setStart(start+sourceStart);
        snode.setLength(source.length()-sourceStart);
      }

      /**
       * Do the same for children
       */
      indent.append(indentString);
      boolean appendNL=false;
      for(int i=0; i<n.childCount(); i++) {
        /**
         * Children that aren't text start on a new line.
         */
        if(!(n.childAt(i) instanceof IValueNode)) {
          source.append("\n");
        }

        visitNode(start, source, n.childAt(i), indent, indentString, false);

        /**
         * If we are the last node and we didn't just write out
         * text, we set the AppendNL flag
         */
        if(!(n.childAt(i) instanceof IValueNode) && i==n.childCount()-1) {
          appendNL = true;
        }
      }

      /**
       * Write the end tag and record its position.
       */
      indent.delete (indent.length()-indentString.length(), indent.length());
      if(appendNL) {
        source.append("\n"+indent);
      }
      int endTagStart = source.length();

      if(n instanceof ISourceElement) {
        ISourceElement element = (ISourceElement) n;
        if(element.getEndTagStart()>-1) {
          source.append(element.toEndString());

          /**
           * Change the position for the end tag
           */
          element.setEndTagStart(start+endTagStart);
          element.setEndTagLength(element.toEndString().length());
        }
      }
    }

    /**
     * Add a validation document for the specified namespace.
     */
    public void addValidationDocument(String namespace, IValidationDocument validationDoc) {
      IValidationDocument doc = getValidationDocument();
      // A single grammar is wrapped with the new one in a compound document, keyed by the existing
      // grammar's own namespace.
      if(doc instanceof CompoundValidationDocument) {
        ((CompoundValidationDocument)doc).addValidationDocument(namespace, validationDoc);
      }
      else {
        CompoundValidationDocument compDoc = new CompoundValidationDocument(
                "text/validation");
        compDoc.addValidationDocument(doc.getNamespace(), doc);
        compDoc.addValidationDocument(namespace, validationDoc);
        setValidationDocument(compDoc);
      }
    }

    /**
     * Check for a validation document
     */
    public void checkForValidationDocument(IElement element, boolean added) {
        IAttribute defaultSchemaAttribute = element.getAttribute(
            XML_SCHEMA_NAMESPACE, DEFAULT_SCHEMA_LOCATION_ATTRIBUTE);
        IAttribute schemaAttribute = element.getAttribute(
            XML_SCHEMA_NAMESPACE, SCHEMA_LOCATION_ATTRIBUTE);
        boolean validationSchemaChange = false;
        if(defaultSchemaAttribute!=null) {
          try {
            logger_.debug("default schema added:" + defaultSchemaAttribute);
            // The string concatenation turns a null value into text instead of passing null on.
            String schema = "" + defaultSchemaAttribute.getData();
            if(!added) {
                validationSchemaChange=true;
                removeValidationDocument(null);
            } else {
                IValidationDocument doc = getValidationDocumentAt(schema,
                                                "text/xsd");
                if(doc==null) element.addMarker(new Marker(
                                "Unable to load the schema document at the specified URI", IMarker.WARNING_MARKER,0));
                else if(!doc.isValid()) {
                    element.addMarker(new Marker(
                            "The schema at the specified URI ("+schema+") contains errors", IMarker.WARNING_MARKER,0));
                } else {
                    validationSchemaChange=true;
                    addValidationDocument(null, doc);
                }

            }
          }
          catch(Exception e) {
              e.printStackTrace();
                element.addMarker(new Marker(
                            "Unable to load the schema document at the specified URI", IMarker.WARNING_MARKER,0));
          }
        }
        if(schemaAttribute!=null) {
          // schemaLocation holds whitespace-separated pairs of namespace and location, e.g. "urn:a
          // a.xsd urn:b b.xsd". Each second token closes a pair.
          StringTokenizer tokenizer = new StringTokenizer(schemaAttribute.getData());
          if(tokenizer.countTokens()<2) {
            element.addMarker(new Marker(
                                "The schemaLocation attribute must specify at least one namespace and schema location pair.", IMarker.WARNING_MARKER,0));
          }
          String curNS = null;
          while(tokenizer.hasMoreTokens()) {
            String next = tokenizer.nextToken();
            if(curNS==null) {
                curNS=next;
            }
            else {
                if(added) {
                    /* try to load a schema... */
                    IValidationDocument doc = getValidationDocumentAt(next,
                                                "text/xsd");
                    if(doc==null) element.addMarker(new Marker(
                                "Unable to load schema, URI:"+next, IMarker.WARNING_MARKER,0));
                    else if(!doc.isValid()) {
                        element.addMarker(new Marker(
                            "The schema at the specified URI ("+next+") contains errors", IMarker.WARNING_MARKER,0));
                    } else {
                        validationSchemaChange=true;
                        addValidationDocument(curNS, doc);
                    }
                    curNS=null;
                } else {
                    validationSchemaChange=true;
                    removeValidationDocument(curNS);
                    curNS=null;
                }
            }
          }

          /* A namespace left here has no schema location. */
          if(curNS!=null) {
            element.addMarker(new Marker("Missing schema location URI for namespace:"+
                        curNS, IMarker.WARNING_MARKER,0));
          }
          logger_.debug("schema added:" + schemaAttribute);
        }
        // The whole tree is revalidated only if a grammar was actually added or removed.
        if(validationSchemaChange) {
            /* Revalidate with the changed schemas. */
            validateChildren(getRoot(), true);
        }
    }

    /**
     * Remove the validation document for the specified namespace.
     */
    public void removeValidationDocument(String namespace) {
      IValidationDocument doc = getValidationDocument();
      if(doc instanceof CompoundValidationDocument && doc!=null) {
        ((CompoundValidationDocument)doc).removeValidationDocument(namespace);
      }
    }

    public IValidationDocument getValidationDocumentAt(String uri, String mimeType) {
      try {
        IValidationDocument doc = null;
        // A grammar factory, when set, takes precedence. Otherwise the uri is resolved as a file
        // relative to this document's source file.
        if(getGrammarFactory()!=null) {
          doc= getGrammarFactory().getGrammar(uri,
                                          getSourceFileName(),
                                          null,
                                          mimeType);
        } else {
          File file = FileSystem.resolve(getSourceFileName(), uri);
          IDocument newDoc = FileSystem.loadDocument(file);
          if(newDoc instanceof IValidationDocument && newDoc!=null) {
            doc = (IValidationDocument) newDoc;
          }
          if(newDoc!=null) {
            ValidationDocument newValid = new ValidationDocument(mimeType,newDoc);
            /* includes and imports resolve against the schema's own path */
            newValid.setSourceFileName(file.getPath());
            IElementStructure[] structs = newValid.getElementStructures();
            doc = newValid;
          }
        }
        return doc;

      } catch(Exception e){
        e.printStackTrace();
      }
      // Load failures are printed and give null.
      return null;
    }

    public static void main(String[] args) {
      XmlDocument doc = new XmlDocument("<a></a>");
      INode a = doc.getRoot().childAt(0);
      Element b = new Element("b");
      Element c = new Element("c");
      b.setEndTagStart(0);
      doc.addChild(a, b, a.childCount(), true);
      doc.addChild(b, c, 0, true);
    }

    /**
     * Create a node that represents the data in the tag info objects .
     */
    public INode createNode(Object info) {
      if(!(info instanceof ITagInfo) ||
        ((ITagInfo)info).getType()!=ITagInfo.ELEMENT_TAG) return null;

      //if we have an element type, create one...

      return createElement((ITagInfo)info);
    }

    public IElement createElement(ITagInfo ele) {
      Element element = null;


      if(ele.getNamespace()!=null) {
        String prefix = getPrefixForNamespace(ele.getNamespace());
        // A namespace that already has a prefix is written as "prefix:name". Otherwise the element
        // declares it as its default namespace with an xmlns attribute.
        if(prefix!=null) {
          element = new Element (prefix + ":" + ele.getName());
        }else {
          element = new Element(ele.getName());
          element.addAttribute(new Attribute("xmlns", ele.getNamespace()));
        }
      } else {
        element = new Element(ele.getName());
      }
      for(int i=0; i<ele.attributeCount(); i++) {
        IAttributeInfo attInfo = ele.attributeAt(i);

        Attribute att = null;

        /* Support special cases of attributes, like xmlns (namespace
          prefix mappings).*/
        if(attInfo.getName().startsWith("xmlns:")) {
          att = new NamespacePrefixMapping(NamespacePrefixMapping.parsePrefix(attInfo.getName()), attInfo.getValue());
        } else {
          att = new Attribute(attInfo.getName());
          att.setData(attInfo.getValue());
        }

        element.addAttribute(att);
      }

      /* Check for any default values.*/
      if(getValidationDocument()!=null) {
        IElementStructure structure = getValidationDocument().getElementStructure(
          element.getName(), element.getNameSpace());
        if(structure!=null) {
          // Fills in content the grammar declares as default for this element.
          structure.getDefaultContent(element);
        }
      }

      return element;
    }

    private void registerElement(IElement ele) {
        String prefix = ele.getPrefix();

        if(prefix!=null) {
          /**
           * Record that this element uses the specified prefix, so that
           * its prefix markers can be updated when mappings change.
           */
          Vector elements = (Vector) nodePrefixes_.get(prefix);
          if(elements==null) {
            elements = new Vector (1);
            nodePrefixes_.put(prefix, elements);
          }
          elements.add(ele);
        }

        /**
         * Check for prefix mappings.
         */
        checkForPrefixMappings(ele, false);

        /**
         * If we have a default name space, make sure that we have a schema
         * document for this namespace.
         */
        if(ele.getDefaultNamespace()!=null) {
          boolean validationNeeded = false;
          // A grammar is needed when the compound document has none for the default namespace, or
          // when a single grammar is for another namespace. With no validation document at all,
          // nothing is loaded.
          if(getValidationDocument() instanceof CompoundValidationDocument) {
              validationNeeded =
                ((CompoundValidationDocument)getValidationDocument()).getValidationDocument(ele.getDefaultNamespace())==null;
          } else if(getValidationDocument()!=null){
              validationNeeded = !ele.getDefaultNamespace().equals(getValidationDocument().getNamespace());
          }

          /**
           * Load a grammar for the default namespace if one is missing.
           */
          if(validationNeeded && getGrammarFactory()!=null) {
             IValidationDocument doc = getGrammarFactory().getGrammar(
                                        ele.getDefaultNamespace());
             addValidationDocument(ele.getDefaultNamespace(), doc);
          }
        }

        checkForValidationDocument(ele, true);


    }

    /**
     * Check for prefix mappings on the specified element.
     */
    private void checkForPrefixMappings(IElement ele, boolean onlyNew) {
      INamespacePrefixMapping[] prefixMappings = ele.getPrefixMappings();
        if(prefixMappings!=null) {
          for(int i=0; i<prefixMappings.length; i++) {
            // With onlyNew true, only prefixes not yet mapped get a reference. nodeChanged can
            // then run repeatedly without raising counts that unRegisterElement won't lower again.
            if(!onlyNew || !namespaces_.containsKey(prefixMappings[i].getPrefix()))
            addNamespaceReference(prefixMappings[i].getPrefix(),
                                  prefixMappings[i].getURI());
          }
        }
    }

    private void unRegisterElement(IElement ele) {
        String prefix = ele.getPrefix();

        if(prefix!=null) {
          /* Forget that this node uses the specified prefix.*/
          Vector elements = (Vector) nodePrefixes_.get(prefix);
          if(elements!=null) {
            elements.remove(ele);
          }
        }

        /* clear namespace declaration*/
        INamespacePrefixMapping[] prefixMappings = ele.getPrefixMappings();
        if(prefixMappings!=null) {
          for(int i=0; i<prefixMappings.length; i++) {
            removeNamespaceReference(prefixMappings[i].getPrefix(),
                                  prefixMappings[i].getURI());
          }
        }
    }


    /**
     * Get the elements in this document that use the specified prefix.
     */
    public IElement[] getElementsWithPrefix(String prefix) {
      Vector elements = (Vector) nodePrefixes_.get(prefix);
      if(elements!=null) return (IElement[])elements.toArray(new IElement[0]);
      else return new IElement[0];
    }

    /**
     * Add a reference to the namespace mapping.
     */
    public void addNamespace(String prefix, String uri) {
      addNamespaceReference(prefix, uri);
    }

    /**
     * Get the URI mapped to the prefix, null if none.
     */
    public String getNamespaceURI(String prefix) {
      NamespaceMapping mapping = (NamespaceMapping)namespaces_.get(prefix);
      return mapping!=null ? mapping.uri : null;
    }

    /**
     * Get all current namespace mappings.
     */
    public NamespaceMapping[] getNamespaceMappings() {
      return (NamespaceMapping[])namespaces_.values().toArray(new NamespaceMapping[0]);
    }

    /**
     * Move a range of children from one node to another.
     */
    public void moveNodes(INode fromNode, int start, int end, INode toNode, int index) {
      INode[] moved = fromNode.removeChildren(start, end);
      toNode.addChildren(index, moved);
      // The target is validated after the move, and one NODES_MOVED event is fired with the target
      // as the changed node.
      validate(toNode);
      DocumentEvent event = new DocumentEvent(this, fromNode, moved, index, DocumentEvent.NODES_MOVED);
      event.setChangedNode(toNode);
      fireDocumentEvent(event);
    }

    public boolean addingIncrementally() {
      return addIncrementally_;
    }

    public void setAddIncrementally(boolean addIncrementally) {
      // Switching modes resets lastAdd_ to -1.
      if(addingIncrementally()!=addIncrementally) {
        lastAdd_=-1;
      }
      addIncrementally_ = addIncrementally;
    }

    /**
     * Inner class to represent the end tag of an element.
     */
    public class EndTagPlaceHolder extends Node implements IScratchable {

      private ISourceElement element_;

      /**
       * Create a placeholder for an end tag of the specified element.
       */
      public EndTagPlaceHolder(ISourceElement element) {
        super();
        element_ = element;
      }

      public int getStart() {
        return element_.getEndTagStart();
      }

      public int getLength() {
        return element_.getEndTagLength();
      }

      public void setStart(int start) {
        element_.setEndTagStart(start);
      }

      public void setLength(int length) {
        element_.setEndTagLength (length);
      }

      /**
       * Shifting the placeholder moves the element's end tag, so shiftNodes updates end tag
       * positions just by walking nodes_.
       */
      public void shift(int delta) {
        element_.shiftEnd(delta);
      }

      public ISourceElement getElement() {
        return element_;
      }

      /**
       * Placeholders for the same element compare as 0. Others order by end tag start, then by end
       * tag length, so they sort among nodes by where the closing tag sits.
       */
      public int compareTo(Object obj) {
        if(obj instanceof EndTagPlaceHolder) {
          EndTagPlaceHolder place = (EndTagPlaceHolder)obj;
          if(place.getElement().equals (getElement())) return 0;
          else {
            if(place.getStart()==getStart()) {
              return getLength() - place.getLength();
            } else return getStart() - place.getStart();
          }
        }
        else if(obj instanceof ISourceNode) {
            return super.compareTo (obj);
        }
        else return -1;
      }

      public int compareTo(INode node) {
        if(node instanceof EndTagPlaceHolder) {
          EndTagPlaceHolder place = (EndTagPlaceHolder)node;
          if(place.getElement().equals (getElement())) return 0;
          else {
              if(place.getStart()==getStart()) {
              return getLength() - place.getLength();
            } else return getStart()-place.getStart();
          }
        }
        else return super.compareTo (node);
      }


      /**
       * Two placeholders are equal exactly when they wrap the same element object, whatever their
       * positions, which lets a new placeholder stand in for the registered one in lookups and
       * removals.
       */
      public boolean equals(Object obj) {
        return (obj instanceof EndTagPlaceHolder ) ?
          (((EndTagPlaceHolder)obj).getElement()!=getElement() ? false : true) : super.equals(obj);
      }

      public String toString() {
        return "Place holder for: " + element_;
      }

      protected INode createNode() {
        return new EndTagPlaceHolder(getElement());
      }

      public IDocument getDocument() {
        return element_.getDocument();
      }

      public IScratchTag scratch(boolean scratch, int rank) {
        if(element_ instanceof IScratchable) {
          return ((IScratchable)element_).scratch(scratch, rank);
        } else return null;
      }
    }

	public int length () {
	  return source_.length();
	}

    public void nodeChanged(INode node) {
      if(node instanceof IElement) {
        checkForPrefixMappings ((IElement)node, true);
        checkForValidationDocument((IElement)node, true);
      }
      /**
       * Cascade the event (revalidating children after
       * changing namespace).
       */
      super.nodeChanged(node);
    }
    
    public IGrammarFactory getGrammarFactory() {
        return grammarFactory_;
    }
    
    public void setGrammarFactory(IGrammarFactory grammarFactory) {
        grammarFactory_ = grammarFactory;
    }

    public SortedNodeVector getNodes() {
    	return nodes_;
    }

}
