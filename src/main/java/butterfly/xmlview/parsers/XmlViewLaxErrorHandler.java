package butterfly.xmlview.parsers;

import butterfly.xmlview.model.ScratchTag;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.incremental.ScratchPad;
import butterfly.xmlview.model.interfaces.IDocumentDeclaration;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.ISourceElement;
import butterfly.xmlview.model.interfaces.ISourceNode;

import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <B>CLASS DESCRIPTION:</B><br><br>
 * An error handler that recovers from invalid XML by scratching the
 * unended elements and adding the unparsed remainder of the document
 * as a scratch tag.
 */
class XmlViewLaxErrorHandler implements ErrorHandler
{
    private String xml_;
    private XmlViewLaxContentHandler handler_;

    private int line_;
    private int column_;
    private static Logger logger_ = Logger.getLogger(XmlViewLaxErrorHandler.class);

    public XmlViewLaxErrorHandler()
    {}

    public void error(SAXParseException exception) throws SAXException
    {
        // Warnings, errors and fatal errors all run the same recovery.
        parseInvalidXml();
    }

    public void fatalError(SAXParseException exception) throws SAXException
    {
        parseInvalidXml();
    }

    public XmlViewLaxContentHandler getHandler()
    {
        return handler_;
    }

    public String getXml()
    {
        return xml_;
    }

    public void handleUnrecoverableError()
    {
        parseInvalidXml();
    }

    private void parseInvalidXml()
    {
        try
        {
            logger_.debug("attempting to parse the invalid xml...");
            //the invalid xml starts right after the last parsed node
            ISourceNode leftHand = (ISourceNode) handler_.getLastParsedNode();
            //if nothing was parsed, the invalid xml starts at the beginning
            int leftPos = 0;
            if (leftHand != null)
            {
                //a node not yet in the tree (pending text, an unfinished DTD)
                //is kept in the scratch tag from its outermost start
                INode top = leftHand;
                while (top.getParent() != null)
                {
                    top = top.getParent();
                }
                // A node not yet in the tree has another top ancestor, such as pending text or an
                // unfinished DTD. The scratch then starts at that ancestor.
                if (top != handler_.getRoot())
                {
                    leftPos = top.getStart();
                }
                else if (leftHand instanceof ISourceElement)
                {
                    ISourceElement elem = (ISourceElement) leftHand;
                    // After an element with an end tag, recovery starts past it. For example, an
                    // end tag at 120 of length 6 gives 126. Otherwise it starts past the start
                    // tag.
                    if (elem.getEndTagStart() > -1)
                    {
                        leftPos = elem.getEndTagStart() + elem.getEndTagLength();
                    }
                    else
                    {
                        leftPos = leftHand.getStart() + leftHand.getLength();
                    }
                }
                else
                {
                    leftPos = leftHand.getStart() + leftHand.getLength();
                }
            }

            logger_.debug("taking a leap of faith...from:" + leftPos);

            XmlDocument d = (XmlDocument) handler_.getDocument();
            INode docRoot = d.getRoot();
            // Parsing stops here, so the document is reattached and its top nodes registered as
            // endDocument would.
            docRoot.setDocument(d);

            for (int i = 0; i < docRoot.childCount(); i++)
            {
                d.registerNode(docRoot.childAt(i), true);
            }

            // Validation stays off while the tree is changed and is turned back on afterwards.
            d.setValidate(false);
            ScratchPad sp = d.getScratchPad();

            //scratch every element that was never ended
            Stack stack = handler_.getUnendedElements();
            // Popping scratches the innermost unended element first.
            while (stack.size() > 0)
            {
                sp.scratchElement(((XmlViewLaxContentHandler.OpenElement) stack.pop()).getElement());
            }

            //never start the scratch tag inside the document declaration
            if ((docRoot.childCount() > 0) && (docRoot.childAt(0) instanceof IDocumentDeclaration))
            {
                INode node = docRoot.childAt(0);
                // Keeps the scratch out of the declaration. For example, a declaration of 21
                // characters at 0 moves leftPos 5 to 21.
                if ((node.getStart() + node.getLength()) > leftPos)
                {
                    //take the child position as the leftPos
                    leftPos = node.getStart() + node.getLength();
                }
            }

            //the remainder of the document is added as a scratch tag
            ScratchTag sTag = new ScratchTag(d, ScratchTag.TEXT_STATE, leftPos, d.getSourceBuffer().length() - leftPos);

            // Appended last; the scratch tag covers leftPos to the end of the source, so a
            // 500-character buffer with leftPos 126 gives length 374.
            d.addChild(d.getRoot(), sTag, d.getRoot().childCount(), false);

            //re-validate the document from the start tag
            sTag.revalidateState();
            d.setValidate(true);
        }
        catch (Exception e)
        {
            // Exceptions are only printed, so the error handler never throws back into the parser.
            e.printStackTrace();
        }
    }

    public void setHandler(XmlViewLaxContentHandler handler)
    {
        handler_ = handler;
    }

    public void setXml(String xml)
    {
        xml_ = xml;
    }

    public void warning(SAXParseException exception) throws SAXException
    {
        parseInvalidXml();
    }
}
