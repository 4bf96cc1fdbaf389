package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.ElementStructure;
import butterfly.xmlview.model.interfaces.IAttribute;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IDocumentEvent;
import butterfly.xmlview.model.interfaces.IDocumentListener;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeStructure;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This document is a validation 'working' copy of a given xml-data set. Each
 * element which is read is classified and the elements found below it are
 * included in the subelements structure of the described element. This way,
 * an element becomes self-describing.
 */
public class GenericValidationDocument extends AbstractValidationDocument
    implements IDocumentListener {

  /**
   * Element structure that counts how often it was referenced.
   */
  static class MarkedElementStructure extends ElementStructure {

    /**
     * Number of references to this element.
     */
    public int referenceCount;

    public MarkedElementStructure(IElement element) {
      super(element);
      this.referenceCount = 0;
    }

    public MarkedElementStructure(String name, String namespace) {
      super(name, namespace);
      referenceCount = 0;
    }
  }

  private IDocument xmlDocument_;

  /**
   * The element structure.
   */
  private Hashtable elementStructure_;

  /**
   * Indexes the given document and listens for its changes.
   */
  public GenericValidationDocument(IDocument document) {
    super("text/dtd");

    // Keys come from getKey, in the form "namespace:localName".
    elementStructure_ = new Hashtable(19);
    this.xmlDocument_ = document;

    if (xmlDocument_ != null) {
      this.xmlDocument_.addDocumentListener(this);

      // The whole existing tree is indexed once at construction. After that, only added nodes are
      // indexed.
      this.visitNode(xmlDocument_.getRoot());
    }
  }

  /**
   * Returns the element structure with the given name and namespace, or null
   * if none is known.
   */
  public IElementStructure getElementStructure(String localName,
      String namespace) {
    return ((IElementStructure) elementStructure_.get(getKey(localName,
        namespace)));
  }

  public INode getRoot() {
    return null;
  }

  /**
   * Either creates or refreshes the internal object structure.
   */
  public void handleDocumentEvent(IDocumentEvent event) {
    // Only additions are handled. Removed nodes keep their structures, links and reference counts.
    if (event.getType() == IDocumentEvent.NODES_ADDED) {
      System.out.println("indexing new node:" + event.getChangedNode());

      // Indexing first ensures the changed element's structure exists before it is looked up
      // below.
      visitNode(event.getChangedNode());

      if ((event.getChangedNode() instanceof IElement)
          && (event.getChangedNode().getParent() instanceof IElement)) {
        // update reference to parent
        IElement n = (IElement) event.getChangedNode();
        IElement p = (IElement) event.getChangedNode().getParent();

        ElementStructure pNode = (ElementStructure) getElementStructure(p
            .getLocalName(), p.getNameSpace());

        if (pNode != null) {
          ElementStructure nNode = (ElementStructure) getElementStructure(
              ((IElement) event.getChangedNode()).getLocalName(),
              ((IElement) event.getChangedNode()).getNameSpace());

          int attribCount = n.attributeCount();

          // readout attributes
          for (int i = 0; i < attribCount; i++) {
            if (!nNode.hasAttribute(n.attributeAt(i).getName())) {
              nNode.addAttribute(n.attributeAt(i).getName());

              // An attribute whose value is "default__" also becomes default content of the
              // element.
              if (n.attributeAt(i).getData().equals("default__")) {
                nNode.addToDefaultContent(n.attributeAt(i).getName());
              }
            }
          }

          pNode.addSubElement(nNode);
        }
      }
    }
  }

  /**
   * Either creates or refreshes the internal object structure.
   */
  private void visitNode(INode node) {
    if (node instanceof IElement) {
      visitElement((IElement) node);
    } else {
      // Non-element nodes are not indexed themselves, but their descendants are.
      for (int i = 0; i < node.childCount(); i++) {
        visitNode(node.childAt(i));
      }
    }
  }

  /**
   * Either creates or refreshes the internal object structure.
   */
  private void visitElement(IElement node) {
    // The cast holds because visitElement is the only place entries are added.
    MarkedElementStructure structure = (MarkedElementStructure) getElementStructure(
        node.getLocalName(), node.getNameSpace());

    if (structure == null) {
      structure = new MarkedElementStructure(node);
    }

    // Counts every occurrence of this element seen in the tree, including repeated visits from
    // added nodes.
    structure.referenceCount++;

    // enter into list
    elementStructure_.put(getKey(node.getLocalName(), node.getNameSpace()),
        structure);

    IAttribute attrib = null;

    // read subelements
    for (int i = 0; i < node.childCount(); i++) {
      // visit children
      visitNode(node.childAt(i));

      // link subelements
      if (node.childAt(i) instanceof IElement) {
        IElement n = (IElement) node.childAt(i);

        MarkedElementStructure nNode = (MarkedElementStructure) getElementStructure(
            n.getLocalName(), n.getNameSpace());

        structure.addSubElement(nNode);
      }
    }

    // update default attributes
    if ((attrib = node.getAttribute("default__elements")) != null) {
      // default elements
      String namespace = structure.getNamespace();
      String elementList = attrib.getData();
      StringTokenizer tokenizer = new StringTokenizer(elementList, ",", false);

      while (tokenizer.hasMoreTokens()) {
        String element = tokenizer.nextToken();

        ElementStructure defaultChild = (ElementStructure) getElementStructure(
            element, namespace);

        if (defaultChild != null) {
          structure.addToDefaultContent(defaultChild);
        }
      }
    }
  }

  /**
   * Obtain the structure for the given node.
   */
  public INodeStructure getNodeStructure(INode node) {
    if (node instanceof IElement) {
      IElement element = (IElement) node;

      // Null when the element has not been indexed.
      return getElementStructure(element.getLocalName(), element.getNameSpace());
    } else {
      return null;
    }
  }

  /**
   * The order follows the Hashtable and is unspecified.
   */
  public IElementStructure[] getElementStructures() {
    return ((IElementStructure[]) elementStructure_.values().toArray(
        new IElementStructure[0]));
  }

  public INodeStructure[] getNodeStructures() {
    return getElementStructures();
  }

  /**
   * Example: namespace "ns" and local name "item" give "ns:item". A null namespace gives
   * "null:item".
   */
  public String getKey(String localName, String namespace) {
    return namespace + ":" + localName;
  }
}
