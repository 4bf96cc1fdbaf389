package butterfly.xmlview.model.interfaces;

import butterfly.xmlview.model.validation.interfaces.IElementStructure;

public interface IXmlDocument extends IValidatedDocument {
  // override in document types that have structured children
  // to recognize that role
  public final static String ROLE = "butterfly.xmlview.model.interfaces.IXmlDocument";

  void addNamespace(String prefix, String uri);

  String getNamespaceURI(String prefix);
  
  /**
   * Same signature as IDocument.getRoot, declared again here.
   */
  INode getRoot();
  /**
   * - Register an inserted <b>node</b> which was created after load
   * @param node INode
   */
  void registerNode(INode node);
  
  /**
   * - Notification from the parser for a text insert
   * @param offset int
   * @param toInsert String
   */
  void insertString(int offset, String toInsert);

  void removeString(int offset, int length);
  
  /**
   * - Return the current contents as XML
   * @return String
   */
  String toXml();
  
  /**
   * Takes an offset and text but no length, unlike removeString.
   */
  void updateString(int offset, String toInsert);

  IElementStructure getElementStructure(String namespace, String name);
  
  IElementStructure[] getElementStructures();
  
  INode getNodeWithXPath(String xPath);

  /**
   * Single-argument form of IDocument.updateNode, which also takes a recurse flag.
   */
  void updateNode(INode theElement);
}
