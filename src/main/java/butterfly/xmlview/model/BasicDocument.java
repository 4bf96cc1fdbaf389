package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.INode;

/**
 * <p>Default implementation of a document. Just an AbstractDocument
 * holding its unparsed source text.</p>
 *
 */
public class BasicDocument extends AbstractDocument
    implements IDocument {

    // Constants ---------------------------------------------------------------

    /**
     * Plain text type name
     */
    public static final String TEXT_PLAIN_TYPE = "text/plain";

    /**
     * RTF type name
     */
    public static final String TEXT_RTF_TYPE = "text/rtf";

    /**
     * HTML type name
     */
    public static final String TEXT_HTML_TYPE = "text/html";

    // Members -----------------------------------------------------------------

    /**
     * Source contents
     */
    private String source_;

    // Constructor -------------------------------------------------------------

    /**
     * Basic constructor
     */
    public BasicDocument() {
        // A document made without a type is plain text.
        super(TEXT_PLAIN_TYPE);
    }

    /**
     * Constructor
     * @param type the initial type for this document
     */
    public BasicDocument(String type) {
        super(type);
    }

    /**
     * Returns the unparsed contents of this document
     * @return String
     */
    public String getText() {
        return source_;
    }
    /**
     * Sets the unparsed contents of this document
     * @param source String
     */
    public void setText(String source) {
        source_ = source;
    }

    /**
     * In case the source needs to be set separately from
     * its string contents.
     * @param source
     */
    public void setSource(String source) {
        // Same as setText(); the text is the only state held here.
        setText(source);
    }

    /**
     * Returns the unparsed contents
     * @return String
     */
    public String toString() {
        // This is null until setText() or setSource() has been called.
        return source_;
    }

    /**
     * Returns a simple node representing thie entire document
     * @return a TextNode
     */
    public INode getRoot() {
        // Each call builds a new TextNode from the current text, so two calls never return the
        // same node.
        TextNode root = new TextNode(toString());
        root.setDocument(this);
        return root;
    }
}
