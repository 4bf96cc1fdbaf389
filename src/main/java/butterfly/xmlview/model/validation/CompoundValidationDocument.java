/*
 * Combines several validation documents, each registered under a namespace, into one. A structure
 * lookup goes to the member for the requested namespace and falls back to an optional default
 * document. The full structure lists are rebuilt from all members, in the order they were added,
 * on every call. Validation runs each member over the document and joins their errors. A null
 * namespace is stored under NO_NAMESPACE throughout, so callers may pass null for unqualified
 * content.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.AbstractDocument;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeStructure;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;
import butterfly.xmlview.model.validation.interfaces.IValidationError;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CompoundValidationDocument extends AbstractDocument implements IValidationDocument {
    /**
     * Key used in place of a null namespace, because Hashtable rejects null keys.
     */
    public static final String NO_NAMESPACE = "nonamespace";
    private static final Logger logger_ =
        Logger.getLogger(CompoundValidationDocument.class);
    /**
     * These caches hold the last concatenated lists. Each getter call overwrites them; they are
     * not updated when members are added or removed.
     */
    private IElementStructure[] structures_ = null;
    private INodeStructure[] nodeStructures_;
	/**
	 * Holds the members in insertion order, which sets the order of the combined structures and
	 * errors. validationDocumentLookup_ holds the same documents keyed by namespace.
	 */
	private Vector validationDocuments_;
	/**
	 * Used only when the namespace has no member, or when its member has no match. It does not
	 * have to be registered under any namespace.
	 */
	private IValidationDocument defaultValidationDocument_;
    private Hashtable validationDocumentLookup_ = new Hashtable(3);
	public CompoundValidationDocument(String contentType) {
		super(contentType);
		validationDocuments_ = new Vector();
	}
	/**
	 * Registering a namespace again drops the previous member from both collections before adding
	 * the new one, so each namespace has at most one member. Passing a null document only
	 * unregisters the namespace. The default document is left unchanged here.
	 */
	public void    addValidationDocument(String namespace, IValidationDocument validationDocument) {
		if (null == namespace)
			namespace = NO_NAMESPACE;
		
		if (validationDocumentLookup_.containsKey(namespace)) {
			IValidationDocument replaced = (IValidationDocument)validationDocumentLookup_.get(namespace);
			validationDocuments_.remove(replaced);
			validationDocumentLookup_.remove(namespace);
        }
        
        if (validationDocument != null) {
            validationDocumentLookup_.put(namespace, validationDocument);
			validationDocuments_.add(validationDocument);
		}
    }
	public void    removeValidationDocument(String namespace) {
		if (null == namespace)
			namespace = NO_NAMESPACE;
			
		IValidationDocument validationDocument = (IValidationDocument)validationDocumentLookup_.get(namespace);
		
		if (validationDocument != null) {
			validationDocuments_.remove(validationDocument);
			validationDocumentLookup_.remove(namespace);
			
			// When the removed member was also the default, the default is cleared too, so lookups
			// cannot fall back to a removed document.
			if (defaultValidationDocument_ == validationDocument)
				defaultValidationDocument_ = null;
		}
	}
	/**
	 * Concatenates the members' arrays in member order. For example, members with 3 and 2
	 * structures give one array of 5, with the first member's structures first. With no members
	 * the result is an empty array.
	 */
	protected void buildElementStructures() {
		IElementStructure[] structures = new IElementStructure[0];

		for (int index = 0; index < validationDocuments_.size(); ++index) {
			IElementStructure[] temp = ((IValidationDocument)validationDocuments_.elementAt(index)).getElementStructures();
			IElementStructure[] newStructures = new IElementStructure[temp.length + structures.length];
			System.arraycopy(structures, 0, newStructures, 0, structures.length);
			System.arraycopy(temp, 0, newStructures, structures.length, temp.length);
			structures = newStructures;
		}
		
		structures_ = structures;
	}
	protected void buildNodeStructures() {
		INodeStructure[] structures = new INodeStructure[0];

		for (int index = 0; index < validationDocuments_.size(); ++index) {
			INodeStructure[] temp = ((IValidationDocument)validationDocuments_.elementAt(index)).getNodeStructures();
			INodeStructure[] newStructures = new INodeStructure[temp.length + structures.length];
			System.arraycopy(structures, 0, newStructures, 0, structures.length);
			System.arraycopy(temp, 0, newStructures, structures.length, temp.length);
			structures = newStructures;
		}
		
		nodeStructures_ = structures;
	}

	public boolean isLocal() {
		return false;
	}
	public IElementStructure[] getElementStructures() {
		buildElementStructures();
		return structures_;
	}
	/**
	 * Rebuilds the combined cache as a side effect, but returns only the registered member's own
	 * list, or null when no member has this namespace.
	 */
	public IElementStructure[] getElementStructures(String namespace) {
		buildElementStructures();
		if (null == namespace)
			namespace = NO_NAMESPACE;
		IValidationDocument validationDocument = 
            (IValidationDocument)validationDocumentLookup_.get(namespace);
            
		return (validationDocument != null) ? validationDocument.getElementStructures() : null;
	}
	public INodeStructure[] getNodeStructures() {
		buildNodeStructures();
		return nodeStructures_;
	}
	/**
	 * Lookup order: the member for the namespace is asked first with a null namespace, then with
	 * the given one, and if neither matches the default document answers. For example, a request
	 * for "row" in "urn:x", where the member knows "row" only unqualified, succeeds on the first
	 * try. With no member for the namespace the default is asked directly; with neither, the
	 * result is null.
	 */
	public IElementStructure getElementStructure(String name, String namespace) {
		IValidationDocument validationDocument = getValidationDocument(namespace);
		IElementStructure structure = null;
		
		if (validationDocument != null) {
			structure = validationDocument.getElementStructure(name, null);
			
			if (structure == null)
				structure = validationDocument.getElementStructure(name, namespace);
				
			if (structure == null && defaultValidationDocument_ != null)
				return defaultValidationDocument_.getElementStructure(name, namespace);

			// Sets the requested namespace on the returned structure, because it may have been
			// found under the null namespace.
			if (structure != null)
				structure.setNamespace(namespace);
		}
		else if (defaultValidationDocument_ != null)
			return defaultValidationDocument_.getElementStructure(name, namespace);

		return structure;
	}
	public INodeStructure getNodeStructure(INode node) {
		INodeStructure nodeStructure = null;
		if (node instanceof IElement) {
			IElement element = (IElement)node;
			nodeStructure = getElementStructure(element.getLocalName(), element.getNameSpace());
		}
		return nodeStructure;
	}
	/**
	 * Members that return null are skipped. With no members or no errors the result is an empty
	 * array, never null.
	 */
	public IValidationError[] validate(IDocument document) {
		// what the member documents report
		Vector errors = new Vector();
		for (int i = 0; i < validationDocuments_.size(); i++) {
			IValidationError[] memberErrors = ((IValidationDocument)validationDocuments_.elementAt(i)).validate(document);
			for (int k = 0; memberErrors != null && k < memberErrors.length; k++)
				errors.add(memberErrors[k]);
		}
		return (IValidationError[])errors.toArray(new IValidationError[0]);
	}
	public INode getRoot() {
		return null;
	}
	public String getNamespace() {
		return null;
	}
	public IValidationDocument getDefaultValidationDocument() {
		return defaultValidationDocument_;
	}
	public void setDefaultValidationDocument(IValidationDocument defaultValidationDocument) {
		this.defaultValidationDocument_ = defaultValidationDocument;
	}
	public IValidationDocument getValidationDocument(String namespace) {
		if (null == namespace)
			namespace = NO_NAMESPACE;
        return (IValidationDocument)validationDocumentLookup_.get(namespace);
	}
}
