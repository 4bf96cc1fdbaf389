/*
 * Adds validation to the document model. After insertions, removals and node changes, it
 * revalidates the affected nodes using the validator that the validation document's node structure
 * supplies. Each error is recorded twice: in errors_ under its invalid node, and as a
 * ValidationWarningMarker on that node. markerRemoved keeps the table in step with the markers.
 * When auto-generation is on, the three-argument addChild also builds an element's required
 * default content later on the Swing event thread. It locks the document and switches
 * auto-generation off while doing so.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IComment;
import butterfly.xmlview.model.interfaces.IDTDNode;
import butterfly.xmlview.model.interfaces.IDocumentDeclaration;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IProcessingInstruction;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IValidatedDocument;
import butterfly.xmlview.model.interfaces.IValueNode;
import butterfly.xmlview.model.validation.CompoundValidationDocument;
import butterfly.xmlview.model.validation.ValidationWarningMarker;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeStructure;
import butterfly.xmlview.model.validation.interfaces.INodeValidationError;
import butterfly.xmlview.model.validation.interfaces.INodeValidator;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class AbstractValidatedDocument extends AbstractDocument implements IValidatedDocument {
	private static final Logger logger_ = Logger.getLogger(AbstractValidatedDocument.class);
	
    /**
     * Maps each invalid node to a Vector of its errors. Entries are added only by
     * attachValidationErrors and removed only in markerRemoved.
     */
    private Hashtable errors_;
    public static final int FIRST_BRANCH = 1;
    public static final int ONLY_BRANCH = 2;
    private IValidationDocument validationDocument_;
    
    private boolean validate_ = true;
    private boolean autoGenerateRequiredContent_ = false;


    public AbstractValidatedDocument(String contentType) {
        super(contentType);
        errors_ = new Hashtable(3);
    }
    
	public abstract void addValidationDocument(String uri, IValidationDocument doc);

    /**
     * This overload validates the parent and the child whenever validation is on, whatever
     * locked() says, and never generates default content.
     */
    public void addChild(final INode parent, INode child, int index, boolean distributed) {
    	super.addChild(parent, child, index, distributed);
    	if (validationIsOn()) {
    		if (!(child instanceof IScratchTag)) {
    			validate(parent);
    			validate(child);
    		}    	
    	}
    }
    
    /**
     * Adds the child and, unless the document is locked, validates it and
     * optionally generates the required default content later on the Swing thread.
     */
    public void addChild(INode parent, final INode child, int index) {
   		super.addChild(parent, child, index);    	
    	if (!locked()) {
    		try {
	    		if (validationIsOn()) {
	    			if (!(child instanceof IScratchTag)) {
	    				logger_.debug("validating...");
		    			validate(parent);
		    			validate(child);
	    			}    	
	    		}
	    		
	    		if (autoGenerateRequiredContentIsOn() && child instanceof IElement) {
					final IElement element = (IElement) child;
					if (element.getDocument() == null)
						element.setDocument(this);
	    			// Runs after this call returns and outside the try block below. The lock and
	    			// the cleared flag keep any addChild calls made while the default content is
	    			// built from validating or scheduling more generation. The flag is then
	    			// restored and the element is validated once.
	    			SwingUtilities.invokeLater(new Runnable() {
	    				public void run() {	    					
				   			IElementStructure els = AbstractValidatedDocument.this.getValidationDocument()
				   				.getElementStructure(element.getLocalName(), element.getNameSpace());
				   			if (els != null) {
				   				AbstractValidatedDocument.this.lock();
				   				boolean autoGenerate = AbstractValidatedDocument.this.autoGenerateRequiredContentIsOn();
				   				AbstractValidatedDocument.this.setAutoGenerateRequiredContent(false);
				   				els.getDefaultContent(element);
				   				AbstractValidatedDocument.this.setAutoGenerateRequiredContent(autoGenerate);
				   				AbstractValidatedDocument.this.unlock();
				   				AbstractValidatedDocument.this.validate(element);
				   			}	    					
	    				}
	    			});
	    		}
    		}
    		catch(Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    }
    
    public abstract INode createNode(Object source);
            
    /**
     * Preorder, depth first when recursive is set. parentNode itself is not validated.
     */
    public void validateChildren(INode parentNode, boolean recursive) {
        INode node = null;
        
        for (int x = 0; x < parentNode.childCount(); x++) {
            node = parentNode.childAt(x);
            validate(node);
            if (recursive)
                validateChildren(node, recursive);
        }
    
    }
    
    /**
     * Validates a single node; comments, DTD nodes, values and similar nodes are skipped.
     * @param node
     */
    public void validate(INode node) {
    	if (node instanceof IScratchTag ||
    		node instanceof IComment ||
    		node instanceof IDTDNode ||
    		node instanceof IValueNode ||
    		node instanceof IProcessingInstruction ||
    		node instanceof IDocumentDeclaration ||
    		node instanceof DocumentRoot)
    		return;
    	
        // get information about the node
        IValidationDocument infoDoc = getValidationDocument();
        // Without a structure or a validator, errors stays null, so old errors are still cleared
        // and nothing new is attached.
        INodeStructure ns = infoDoc.getNodeStructure(node);
    
        INodeValidationError errors[] = null;
        if (ns != null) {
            // run the associated constraint
            INodeValidator validator = ns.getValidator();
            if (validator != null) {            
                errors = validator.validate(node);
            }
        }
        // update the old errors
        clearOldErrors(node);
        // attach the new ones
        attachValidationErrors(errors, node);
    }
    
	protected void removeValidationErrors(INode node) {
		attachValidationErrors(null, node);
	}

	/**
	 * Each error is attached to its own invalid node, which can differ from the validated node.
	 * This step removes the errors that node's last validation left on node itself and on its
	 * direct children, matched by validation context.
	 */
	protected void clearOldErrors(INode node) {
		clearErrorMarkers(node, node);
		int x = 0;
		for (x = 0; x < node.childCount(); x++) {
			clearErrorMarkers(node.childAt(x), node);
		}		
	}
	
	// removes the validation warning markers of node that were produced while validating source
	protected void clearErrorMarkers(INode node, INode source) {
		if (!node.hasWarningMarkers())
			return;

	    IMarker warnings[] = node.getMarkersOfType(IMarker.WARNING_MARKER);
	    
	    for (int x = 0; x < warnings.length; x += 1) {
	    	if (warnings[x].getID() == ValidationWarningMarker.ID) {
	    		ValidationWarningMarker warning = (ValidationWarningMarker) warnings[x];
	    		// Identity comparison, so only errors produced with this exact node as the
	    		// validation context are removed.
	    		if (warning.getError().getValidationContext() == source)
	    			node.removeMarker(warning);
	    	}
	    }
	}

    /**
     * A null array, as passed by removeValidationErrors, adds nothing.
     */
    protected void attachValidationErrors(INodeValidationError[] errors, INode source) {
    	if (errors == null) {
    		return;
    	}
    	for (int x = 0; x < errors.length; x++) {
        	getErrorList(errors[x].getInvalidNode()).add(errors[x]);
        	errors[x].getInvalidNode().addMarker(new ValidationWarningMarker(errors[x]));
        }
    }
    
	// the error goes with its marker, wherever the marker is removed
	public void markerRemoved(INode source, IMarker m) {
		super.markerRemoved(source, m);
		if (m instanceof ValidationWarningMarker) {
			// getErrorList may create an empty entry here. It is dropped below when no errors
			// remain, so errors_ only holds non-empty lists.
			Vector errors = getErrorList(source);
			errors.remove(((ValidationWarningMarker) m).getError());
			if (errors.isEmpty())
				errors_.remove(source);
		}
	}

    protected Vector getErrorList(INode node) {
    	Vector vector = (Vector) errors_.get(node);
    	if (vector == null) {
    		vector = new Vector(1);
    		errors_.put(node, vector);
    	}
    	return vector;
    }
    
    /**
     * Returns null rather than an empty array when the node has no recorded errors.
     */
    public INodeValidationError[] getValidationErrors(INode node) {
    	Vector vector = (Vector) errors_.get(node);
    	if (vector == null) 
    		return null;
    	else
    		return (INodeValidationError[]) vector.toArray(new INodeValidationError[0]);
    }    

    /**
     * The result of getRoot() is not used. A CompoundValidationDocument with content type
     * "text/validation" is created once when none is set.
     */
    public IValidationDocument getValidationDocument() {
    	getRoot();
        if (validationDocument_ == null)
        	setValidationDocument(new CompoundValidationDocument("text/validation"));
        return validationDocument_;
    }
    
    /**
     * Returns true when no validation errors have been recorded.
     */
    public boolean hasErrors() {
    	if (errors_.size() < 1)
    		return true;
    	return false;
    }    
    
    public abstract void removeValidationDocument(String uri);
    
	/**
	 * Only the former parent is validated, because the removed node has left the tree.
	 */
	public void removeChild(INode node, INode what, boolean distributed) {
		super.removeChild(node, what, distributed);
		if (validationIsOn())
			if (!(what instanceof IScratchTag))			
				validate(node);
	}

	public void removeChild(INode node, INode removeMe) {
		super.removeChild(node, removeMe);
		if (validationIsOn())
			if (!(removeMe instanceof IScratchTag))
				validate(node);
	}

	public void updateNode(INode node, boolean distributed) {
		// super.updateNode calls nodeChanged, which also validates here when validation is on.
		super.updateNode(node, distributed);
		if (validationIsOn())
			validate(node);
	}
	
	public void setValidationDocument(IValidationDocument d) {
		this.validationDocument_ = d;
	}
	
	public boolean validationIsOn() {
		return validate_;
	}


	public void setValidate(boolean validate) {
		this.validate_ = validate;
	}

	public IElementStructure[] getElementStructures() {
		return getValidationDocument().getElementStructures();
	}

	public boolean autoGenerateRequiredContentIsOn() {
		return autoGenerateRequiredContent_;
	}

	public void setAutoGenerateRequiredContent(boolean autoGenerateRequiredContent) {
		this.autoGenerateRequiredContent_ = autoGenerateRequiredContent;
	}
    
    /**
	 * Validates the whole document tree.
	 * @return the result of hasErrors()
	 */
	public boolean validate() {
		// Every node below the root is validated, but not the root itself.
		validateChildren(getRoot(), true);
		return hasErrors();
	}

	public void nodeChanged(INode node) {
		super.nodeChanged(node);
		if (validationIsOn())
			validate(node);
	}

}
