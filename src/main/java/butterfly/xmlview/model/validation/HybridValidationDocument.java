/*
 * Builds a validation document whose element structures take their tree shape from one document
 * and their validators from another. Each constructor stores both sources, sizes a Hashtable from
 * the template's structure count and calls buildElementStructures. That method wraps each template
 * structure together with its match in the information document. Lookups through
 * getElementStructure and getNodeStructure read only the resulting table, keyed by namespace and
 * name joined with a colon, and getRoot always returns null.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IOccurrence;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeStructure;
import butterfly.xmlview.model.validation.interfaces.INodeValidator;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;

import java.util.Hashtable;

/**
 * This class is an hybrid between two validation documents. One, see 
 * templateDocument_, provides the document structure. The other one,
 * see validationDocument_,  provides the validators. 
 */
public class HybridValidationDocument extends AbstractValidationDocument {

    /**
     * Source of validators; read only while building, after which its per-element structures live
     * inside the wrappers.
     */
    private IValidationDocument validationDocument_;

    private IValidationDocument templateDocument_;

    private Hashtable elementStructure_;

    /**
     * @param template from which the document structure is taken
     * @param information from which the validators are taken
     */
    public HybridValidationDocument(
        XmlDocument template,
        IValidationDocument information) {
        super("text/xsd");
        // The XmlDocument is first wrapped in a GenericValidationDocument, so both constructors
        // end up with an IValidationDocument template.
        templateDocument_ = new GenericValidationDocument(template);
        validationDocument_ = information;
        // The initial capacity is only a sizing hint; the Hashtable still grows if more structures
        // are added.
        elementStructure_ =
            new Hashtable(template.getElementStructures().length);
        buildElementStructures();
    }

    /**
     * @param template from which the document structure is taken
     * @param information from which the validators are taken
     */
    public HybridValidationDocument(
        IValidationDocument template,
        IValidationDocument information) {
        super("text/xsd");
        templateDocument_ = template;
        validationDocument_ = information;
        elementStructure_ =
            new Hashtable(template.getElementStructures().length);
        buildElementStructures();
    }

    private void buildElementStructures() {
        IElementStructure[] records = templateDocument_.getElementStructures();
        for (int i = 0; i < records.length; i++) {
            // Looks for a validator structure under this document's own namespace and, failing
            // that, under a null namespace; if both miss, record stays null and the wrapper
            // reports no validator.
            IElementStructure record =
                validationDocument_.getElementStructure(
                    records[i].getName(),
                    getNamespace());
            if (record == null) {
                record =
                    validationDocument_.getElementStructure(
                        records[i].getName(),
                        null);

            }
            // Each wrapper is keyed by the template's namespace and name, so two template
            // structures with the same pair leave only the later one in the table.
            addElementStructure(new HybridElementStructure(records[i], record));
        }
    }

    public IElementStructure getElementStructure(
        String name,
        String namespace) {
        // Returns null for any pair never added; a null namespace becomes the text null, so name p
        // with no namespace looks up the key null:p.
        return (IElementStructure) elementStructure_.get(
            getKey(name, namespace));
    }

    public INode getRoot() {
        return null;
    }

    public INodeStructure getNodeStructure(INode node) {
        // Only elements have structures here; any other node kind yields null.
        if (node instanceof IElement) {
            IElement e = (IElement) node;
            return getElementStructure(e.getLocalName(), e.getNameSpace());
        }
        return null;
    }

    /**
     * Hashtable iteration order is not fixed, so the array need not follow the template's order.
     */
    public IElementStructure[] getElementStructures() {
        return (IElementStructure[]) elementStructure_.values().toArray(
            new IElementStructure[0]);
    }

    public INodeStructure[] getNodeStructures() {
        return getElementStructures();
    }

    public void addElementStructure(IElementStructure e) {
        elementStructure_.put(getKey(e.getName(), e.getNamespace()), e);
    }
    public String getKey(String name, String namespace) {
        return namespace + ":" + name;
    }

    /**
     * Delegates every structural question to the template structure and only the validator to the
     * validation structure, which may be null.
     */
    class HybridElementStructure implements IElementStructure {
        private IElementStructure validationStructure_;
        private IElementStructure templateStructure_;
        /**
         * Copied from the template at construction and changed only through setNamespace.
         */
        private String namespace_;
        public IElementStructure[] allowedElementsAt(IElement element, int index) {
            return templateStructure_.allowedElementsAt(element, index);
        }

        public String attributeAt(int index) {
            return templateStructure_.attributeAt(index);
        }

        public int attributeCount() {
            return templateStructure_.attributeCount();
        }

        public void getDefaultContent(IElement element) {
            templateStructure_.getDefaultContent(element);    
        }

        public String getName() {
            return templateStructure_.getName();
        }

        public String getNamespace() {
            return namespace_;
        }

        public IOccurrence getOccurrence(IElementStructure structure) {
            return templateStructure_.getOccurrence(structure);
        }

        public INodeValidator getValidator() {
            return validationStructure_ == null ? null : validationStructure_.getValidator();
        }


        public IElementStructure subElementAt(int index) {
            return templateStructure_.subElementAt(index);
        }

        public int subElementCount() {
            return templateStructure_.subElementCount();
        }

        public String toString() {
            return templateStructure_.toString();
        }

        public HybridElementStructure(
            IElementStructure template,
            IElementStructure validation) {
            templateStructure_ = template;
            validationStructure_ = validation;
            namespace_ = template.getNamespace();
        }

        /**
         * Pushes the namespace into both wrapped structures, but this entry's key in
         * elementStructure_ was computed when it was added and is not updated.
         */
        public void setNamespace(String namespace) {
            namespace_ = namespace;
            templateStructure_.setNamespace(namespace);
            if (validationStructure_ != null) {
                validationStructure_.setNamespace(namespace);
            }
        }

    }

}
