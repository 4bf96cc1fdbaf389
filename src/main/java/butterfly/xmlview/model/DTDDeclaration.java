package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IContextParent;
import butterfly.xmlview.model.interfaces.IDTDDeclaration;
import butterfly.xmlview.model.interfaces.IDTDNode;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IModelToSourceMapping;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTag;
import butterfly.xmlview.model.interfaces.IScratchable;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.ISourceNode;
import butterfly.xmlview.model.interfaces.ITag;
import butterfly.xmlview.model.interfaces.IValidatedDocument;
import butterfly.xmlview.model.validation.DTDParser;
import butterfly.xmlview.model.validation.ValidationDocument;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeStructure;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;
import butterfly.xmlview.util.FileSystem;

import java.io.StringReader;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * A DOCTYPE declaration, holding its internal subset as children and
 * a validation document built from its DTD.
 */
public class DTDDeclaration
	extends DTDNode
    implements IContextParent, IScratchable, IDTDDeclaration, ITag, ISourceElement {

	// MEMBERS -----------------------------------------------------------------
	
	private String systemID_;

	private String publicID_;
	
	private String name_;
	
	/**
	 * -1 means there is no internal subset: toXml() then ends with ">" instead of "[". The reload
	 * in getValidationDocument() needs a value above 0.
	 */
	private int endTagStart_ = -1;
	
	private int endTagLength_;
	
	private ValidationDocument validationDocument_;
	
	/**
	 * Set when the DTD must be reparsed before the validation document is used.
	 */	
	private boolean dirty_ = false;
  
  private final static Logger logger_ = Logger.getLogger(DTDDeclaration.class);
	
	// CONSTRUCTORS ------------------------------------------------------------

    public DTDDeclaration() {
        super();
    }
	
	/**
	 * 
	 * @param name
	 * @param publicID
	 * @param systemID
	 */
	public DTDDeclaration(String name, String publicID, String systemID) {
	
		name_     = name;
		publicID_ = publicID;
		systemID_ = systemID;
		
		// With an external identifier, the first lookup tries to load the DTD.
		if (systemID_ != null || publicID_ != null) {
			dirty_ = true;
		}
		
		// Only this constructor creates the validation document. After the no-arg constructor
		// getValidationDocument() returns null and reloads update nothing.
		validationDocument_ = new DTDValidationDocument(this, "text/dtd", null);
	}
	
    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IDTDDeclaration#getEndTagLength()
     */
    public int getEndTagLength() {
        return endTagLength_;
    }

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IDTDDeclaration#getEndTagStart()
     */
    public int getEndTagStart() {
        return endTagStart_;
    }

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IDTDDeclaration#getName()
     */
    public String getName() {
        return name_;
    }

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IDTDDeclaration#getPublicID()
     */
    public String getPublicID() {
        return publicID_;
    }

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IDTDDeclaration#getSystemID()
     */
    public String getSystemID() {
        return systemID_;
    }

	/**
	 * Returns the source index just past the end of the given node.
	 * @param child
	 * @return int
	 */
	private int getEndIndex(ISourceNode child) {
		if (child instanceof ISourceElement) {
			ISourceElement element = (ISourceElement)child;
			return element.getEndTagStart() + element.getEndTagLength();
		}
	
		return child.getStart() + child.getLength();
	}
	
    public void scratchContents() {
    }

    /* (non-Javadoc)
     * @see butterfly.xmlview.model.interfaces.IScratchable#scratch(boolean, int)
     */
    public IScratchTag scratch(boolean before, int index) {
	
		// Any scratch, even an insertion, forces the DTD to be reparsed.
		dirty_ = true;
	
		// At the start, the empty scratch tag goes before the declaration in its parent. At the
		// end tag start, it is appended as the last child inside the internal subset.
		if (before && (index == getStart() || index == getEndTagStart())) {
		
			ScratchTag newTag =
				new ScratchTag((IModelToSourceMapping)getDocument(),
											   getDocument(),
											   ScratchTag.TEXT_STATE,
											   index,
											   0);
			
			if (index == getStart()) {
				int pos = getParent().indexOfChild(this);
				getDocument().addChild(getParent(), newTag, pos);
			} else {
				getDocument().addChild(this, newTag, childCount());
			}
			return null;

		} else {
		
			// This runs only for an AbstractValidatedDocument owner, before the declaration is
			// detached.
			if (getDocument() != null &&
			    getDocument() instanceof AbstractValidatedDocument) {
				((AbstractValidatedDocument)getDocument()).removeValidationDocument(null);
			}
		
			INode parent    = getParent();
			int   pos       = parent.indexOfChild(this);
			int   oldStart  = getStart();
			// The span covers the internal subset and its end. Without an end tag (start -1,
			// length 0, so oldEnd -1), it falls back to the opening alone.
			int   oldEnd = getEndTagStart() + getEndTagLength();
			if (oldEnd <= oldStart) {
				oldEnd = getStart() + getLength();
			}
			IDocument doc   = getDocument();
			
			doc.removeChild(parent, this, false);
			
			ScratchTag newTag =
				new ScratchTag((IModelToSourceMapping)doc,
											   doc,
											   ScratchTag.TEXT_STATE,
											   oldStart,
											   (oldEnd-oldStart));
			// Unlike the insert branch, this passes false; revalidateState() then updates the new
			// tag.
			doc.addChild(parent, newTag, pos, false);
			
			newTag.revalidateState();
			
			return null;
		}	
    }

    public void setEndTagLength(int l) {
        endTagLength_ = l;
    }

    public void setEndTagStart(int i) {
        endTagStart_ = i;
    }

    public void setName(String string) {
        name_ = string;
    }

    public void setPublicID(String string) {
        publicID_ = string;
    }

    public void setSystemID(String string) {
        systemID_ = string;
    }
    
    /**
     * @return String
     */
    public String toEndString() {
        return "]>";
    }
    
    /**
     * Method toString.
     * @return String
     */
    public String toString() {
        return toXml();
    }

    /**
     * Concatenates the string forms of all children.
     * @return String
     */
    public String toDTD() {
        String buff = "";
        for (int i=0; i < childCount(); i++) {
            buff += childAt(i).toString();
        }
        return buff;
    }
    
    /**
     * Returns the XML compatible opening of this DOCTYPE declaration.
     * @return String
     */
    public String toXml() {
        // Only the opening is built; children and toEndString() are written separately. PUBLIC may
        // be followed by a system id, SYSTEM stands alone. A null name prints as "null". Example:
        // `<!DOCTYPE note SYSTEM "note.dtd" >`.
        StringBuffer buff = new StringBuffer();
         
        buff.append("<!DOCTYPE ");
        buff.append(getName());
        buff.append(" ");
        if (getPublicID() != null) {
            buff.append("PUBLIC \"");
            buff.append(getPublicID());
            buff.append("\" ");
            if (getSystemID() != null) {
                buff.append("\"");
                buff.append(getSystemID());
                buff.append("\" ");
            }
        } else if (getSystemID() != null) {
            buff.append("SYSTEM \"");
            buff.append(getSystemID());
            buff.append("\" ");
        }
        
        if (getEndTagStart() > -1) {
            buff.append("[");
        } else {
            buff.append(">");
        }
        
        return buff.toString();
    }
    
    /**
     * Scratches children that are not DTD nodes and rechecks scratch tags.
     */
    public void checkChildren() {
    
        // Children that are neither DTD nodes nor scratch tags are cast to IScratchable; one that
        // isn't throws ClassCastException.
        for (int i=0; i < childCount(); i++) {
            INode node = childAt(i);
            if (!(node instanceof IDTDNode) && !(node instanceof IScratchTag)) {
                ((IScratchable)childAt(i)).scratch(false, -2);
            }
            if (node instanceof ScratchTag) {
                ((ScratchTag)node).setDirty(true);
                ((ScratchTag)node).check();
            }
        }
    }

	/**
	 * Creates a new declaration with the same name and identifiers.
	 * @return INode
	 */
	public INode createNode() {
		return new DTDDeclaration(getName(), getPublicID(), getSystemID());
	}	

	/**
	 * Rebuilds the validation document from the external and internal
	 * DTD if needed.
	 * @return IValidationDocument
	 */
	public IValidationDocument getValidationDocument() {
	
		// check for null
		if (getDocument() == null) {
		
			// log it
			logger_.debug("DTDDeclaration requires its parent document "
					+ "to be set before it can generate a ValidationDocument");
		
			// bail
			return null;
		}
	
		// check if we need to reload
		if (dirty_) {
	
			try {
			
				// clear dirty
				dirty_ = false;
			
				String contents = "";
				
				// check for external dtds
				if (getSystemID() != null && getPublicID() == null) {
				
					// load it
		            logger_.debug("loading external dtd...");
					
					try {
						
						IDocument doc =
							FileSystem.loadDocument(
								FileSystem.resolve(
									getDocument().getSourceFileName(),
									getSystemID()));

						if (doc != null) {
							contents = doc.toString() + "\n";
						}
							
						// A leading XML declaration is cut off up to its first '>' so the parser
						// sees only DTD content.
						if (contents.trim().startsWith("<?xml")
							&&  contents.indexOf(">") > 0) {
							contents = contents.trim();
							contents = contents.substring(contents.indexOf(">") + 1);
						}

				 
	                    logger_.debug("dtd loaded: " + contents);
	                    
					} catch (Exception ex) {
	                    logger_.warn("unable to load external dtd "
	                    	+ getSystemID());
						ex.printStackTrace();
					}
				}	
				
				// check for internal dtds
				if (getEndTagStart() > 0) {
					
					// get the contents; tMod maps document offsets into them
					int tMod = getStart() + getLength() - contents.length();
					contents += getDocument().toString()
								.substring(getStart() + getLength(), getEndTagStart());
					
					// scratch tags are left out
					for (int i=0; i < childCount(); i++) {
					
						if (childAt(i) instanceof IScratchTag) {
						
							// extract it
							ISourceNode tag = (IScratchTag)childAt(i);
							int start = tag.getStart();
							int end = tag.getStart()+tag.getLength();
						
							if (tag.getLength() > 0) {
								if (start - tMod >= 0
									&& end - tMod <= contents.length()) {
									contents = contents.substring(0, start - tMod)
										+ contents.substring(end - tMod);
									// Each removed tag shortens contents, so later offsets shift
									// by its length too.
									tMod += tag.getLength();
								} else {
	                                logger_.warn("bad scratch tag bounds:"
	                                    + tag);
								}
							}
						}
					}
				}
				
				StringReader r = new StringReader(contents);
				XMLInputSource s = new XMLInputSource(null, null, null, r, "UTF-8");
				Hashtable structures = (new DTDParser()).buildElementStructure(s);
							
				// update
				if (structures != null && validationDocument_ != null) {
					// set the new elements
					validationDocument_.setElementStructures((IElementStructure[])structures.values().toArray(new IElementStructure[0]));

					logger_.debug("DTDValidationDocument updated.");
					// This call goes back through getValidationDocument(), which returns at once
					// because dirty_ is already false.
					IElementStructure[] structs =
						validationDocument_.getElementStructures();
					for (int i=0; i < structs.length; i++) {
						logger_.debug(structs[i]);
					}
				}
				
			} catch (Exception ex) {
				// Errors are only printed; dirty_ stays false, so old structures remain until the
				// next change.
				ex.printStackTrace();
			}
		}	
	
		return validationDocument_;
	}

    /**
     * Adds alert to trigger validation calls.
     * @param newChild INode
     */
    public void addChild(INode newChild) {
        // Only DTD nodes and scratch tags mark the DTD dirty. triggerValidation() runs on every
        // add but acts only while dirty.
        if (newChild instanceof IDTDNode ||
            newChild instanceof IScratchTag) {
            dirty_ = true;
        }
        super.addChild(newChild);
		triggerValidation();
    }
    
    /**
     * Adds alert to trigger validation calls.
     * @param pos int
     * @param newChild INode
     */
    public void addChild(int pos, INode newChild) {
        if (newChild instanceof IDTDNode ||
            newChild instanceof IScratchTag) {
            dirty_ = true;
        }
        super.addChild(pos, newChild);
		triggerValidation();
    }
    
    /**
     * Adds alert to trigger validation calls.
     * @param child INode
     */
    public void removeChild(INode child) {
       super.removeChild(child);
        
        if (child instanceof IDTDNode ||
            child instanceof IScratchTag) {
            dirty_ = true;
        }
        
		triggerValidation();
    }
    
    /**
     * Adds alert to trigger validation calls.
     * @param pos int
     */
    public void removeChildAt(int pos) {
        // Any removal marks the DTD dirty. Validation runs while the child is still attached,
        // because the removal comes after.
        dirty_ = true;
		triggerValidation();
        super.removeChildAt(pos);
    }
	
	/**
	 * Revalidates the owning document if the DTD has changed.
	 */
	protected void triggerValidation() {
	
		// update the relevant validation caches
		if (dirty_ && getDocument() instanceof IValidatedDocument) {
			((IValidatedDocument)getDocument()).validate();
		}
	}

    /**
     * Moves the end tag start by the given offset.
     * @param offset int
     */
    public void shiftEnd(int offset) {
        // Only the end tag start moves; the end tag length is kept.
        endTagStart_ += offset;
    }

    /**
     * Validation document that refreshes its owning declaration before
     * each lookup.
     */
    static class DTDValidationDocument extends ValidationDocument {
    
        /**
         * Each lookup first refreshes through the owner, so structures reflect the current DTD.
         * The base document is created with a null IDocument.
         */
        private final DTDDeclaration owner;

        /**
         * Constructor
         * @param owner the declaration this document belongs to
         * @param mode String
         * @param document IDocument
         */
        public DTDValidationDocument(DTDDeclaration owner, String mode, IDocument document) {
            super(mode, document);    
            this.owner = owner;
        }

        /**
         * Returns the IElementStructure matching the given namespace and name.
         * @return IElementStructure
         */
        public IElementStructure getElementStructure(String namespace, String name) {
            owner.getValidationDocument();
            return super.getElementStructure(namespace, name);
        }
        
        /**
         * Returns the IElementStructure objects contained in this
         * validation document.
         * @return IElementStructure[]
         */
        public IElementStructure[] getElementStructures() {
            owner.getValidationDocument();
            return super.getElementStructures();
        }
        
        /**
         * Returns an INodeStructure matching this given node.
         * @param node INode
         * @return INodeStructure
         */
        public INodeStructure getNodeStructure(INode node) {
            owner.getValidationDocument();
            return super.getNodeStructure(node);
        }
        

        /**
         * Returns an array of all INodeStructure objects contained in this
         * validation document.
         * @return INodeStructure[]
         */
        public INodeStructure[] getNodeStructures() {
            owner.getValidationDocument();
            return super.getNodeStructures();
        }
    }
}
