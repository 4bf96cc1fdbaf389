/*
 * Checks that text typed into a loaded XmlDocument becomes nodes. The cases are elements,
 * attributes, declarations in the internal subset, DOCTYPEs and processing instructions.
 * Unfinished text stays as scratch tags that toWellFormedXML leaves out. Typing broken and valid
 * declarations side by side keeps only the valid ones as structures. The acceptors are also fed
 * strings one character at a time, on their own.
 */
package butterfly.xmlview.model.incremental;

import static org.junit.Assert.*;

import butterfly.xmlview.model.AttributeInfo;
import butterfly.xmlview.model.AttributeParser;
import butterfly.xmlview.model.DTDDeclaration;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.ElementDeclaration;
import butterfly.xmlview.model.EntityDeclaration;
import butterfly.xmlview.model.NotationDeclaration;
import butterfly.xmlview.model.ProcessingInstruction;
import butterfly.xmlview.model.ScratchTag;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IAcceptor;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;

import org.junit.Test;

public class IncrementalParsingTest {

    static XmlDocument load(String xml) {
        XmlDocument doc = new XmlDocument(xml);
        doc.getRoot();
        return doc;
    }

    /** types the text before the first occurrence of marker */
    static void type(XmlDocument doc, String marker, String text) {
        // The text goes just before the first occurrence of marker, so marker must be in the
        // source. If it is missing, indexOf gives -1.
        doc.insertString(doc.getSource().indexOf(marker), text);
    }

    static DTDDeclaration typedSubset(String declaration) {
        // The subset starts out holding only a newline, so the typed declaration becomes its first
        // child.
        XmlDocument doc = load("<!DOCTYPE r [\n]><r/>");
        type(doc, "]>", declaration);
        return (DTDDeclaration) doc.getRoot().childAt(0);
    }

    @Test
    public void typedElementsAndAttributesBecomeNodes() {
        XmlDocument doc = load("<r></r>");
        type(doc, "</r>", "<b x=\"1\">t</b>");
        IElement b = (IElement) doc.getNode("/r/b");
        assertEquals("1", b.getAttribute("x").getData());
        assertEquals("t", b.childAt(0).toString());
        // The typed element closes, so no scratch tag is left.
        assertEquals(0, doc.getScratchTags().length);

        // blanks after a typed start tag
        doc = load("<r></r>");
        type(doc, "</r>", "\n  <b>\n    <c/>\n  </b>\n");
        assertNotNull(doc.getNode("/r/b/c"));
        // Newlines and indentation between tags do not leave scratch tags either.
        assertEquals(0, doc.getScratchTags().length);

        // a double quote inside a single-quoted value
        doc = load("<r></r>");
        type(doc, "</r>", "<b x='say \"hi\"'/>");
        // Inside single quotes, a double quote does not end the value.
        assertNotNull(doc.getNode("/r/b"));
    }

    @Test
    public void typedDeclarationsInSubset() {
        INode decl = typedSubset("<!ELEMENT b ANY>").childAt(0);
        assertEquals("<!ELEMENT b ANY>", decl.toString());
        assertTrue(decl instanceof ElementDeclaration);

        assertTrue(typedSubset("<!NOTATION n SYSTEM \"viewer\">").childAt(0) instanceof NotationDeclaration);
        assertEquals("<!NOTATION n PUBLIC \"-//P\">", typedSubset("<!NOTATION n PUBLIC \"-//P\">").childAt(0).toString());
        assertTrue(typedSubset("<!ENTITY e SYSTEM \"e.txt\">").childAt(0) instanceof EntityDeclaration);
        // The ATTLIST is typed without a blank before '>', but it is written back with " >".
        assertEquals("<!ATTLIST r x CDATA #IMPLIED >", typedSubset("<!ATTLIST r x CDATA #IMPLIED>").childAt(0).toString());
    }

    @Test
    public void typedDoctypeDeclarations() {
        XmlDocument doc = load("<r/>");
        doc.insertString(0, "<!DOCTYPE r PUBLIC \"-//P\" \"a.dtd\">");
        DTDDeclaration dtd = (DTDDeclaration) doc.getRoot().childAt(0);
        assertEquals("a.dtd", dtd.getSystemID());
        // There is no internal subset, so getEndTagStart gives -1.
        assertEquals(-1, dtd.getEndTagStart());
        // a comment typed in front of it
        doc.insertString(0, "<!--c-->");
        assertEquals(0, doc.getScratchTags().length);

        doc = load("<r/>");
        doc.insertString(0, "<!DOCTYPE r PUBLIC \"-//P\" \"a.dtd\" [\n]>");
        assertEquals("a.dtd", ((DTDDeclaration) doc.getRoot().childAt(0)).getSystemID());

        doc = load("<r/>");
        doc.insertString(0, "<!DOCTYPE r SYSTEM \"my file.dtd\" [\n]>");
        // The system id is kept whole even though it contains a blank.
        assertEquals("my file.dtd", ((DTDDeclaration) doc.getRoot().childAt(0)).getSystemID());
    }

    @Test
    public void typedProcessingInstructions() {
        XmlDocument doc = load("<r></r>");
        type(doc, "</r>", "<?tgt some data?>");
        type(doc, "</r>", "<?tgt a?b?>");
        doc.insertString(0, "<?xml-stylesheet href=\"s.xsl\"?>");
        INode r = doc.getNode("/r");
        assertEquals("some data", ((ProcessingInstruction) r.childAt(0)).getValue());
        // A lone '?' stays in the data, because only "?>" ends the instruction.
        assertEquals("a?b", ((ProcessingInstruction) r.childAt(1)).getValue());
        // The instruction typed at offset 0 becomes the first child of the root, ahead of r.
        assertTrue(doc.getRoot().childAt(0) instanceof ProcessingInstruction);
    }

    @Test
    public void scratchTagsAreFoundAndLeftOut() {
        XmlDocument doc = load("<r><a>x</a></r>");
        type(doc, "</r>", "<b");
        assertEquals("<b", doc.getScratchTags()[0].getText());
        // The open "<b" stays a scratch tag, and the well-formed text leaves it out.
        assertEquals("<r><a>x</a></r>", doc.toWellFormedXML());

        doc = load("<r><a>x</a></r>");
        doc.getScratchPad().scratchNode(doc.getNode("/r/a"));
        // scratchNode turns the parsed element a back into scratch text, and the pad then holds
        // two scratch tags.
        assertEquals(2, doc.getScratchTags().length);

        // a comment typed around siblings takes them all in
        doc = load("<a><b/><c/><d/><e/></a>");
        type(doc, "</a>", "-->");
        type(doc, "<b/>", "<!--");
        // The closing "-->" is typed first. The opening "<!--" before b then swallows b through e,
        // so a keeps one child.
        assertEquals(1, doc.getNode("/a").childCount());

        // a tag built from text runs its characters through the states
        XmlDocument unparsed = new XmlDocument("<n>");
        ScratchTag built = new ScratchTag(unparsed, unparsed, "<n>", 0);
        assertEquals(3, built.getLength());
        // All three characters of "<n>" are taken in, and the tag ends closed.
        assertSame(ScratchTag.CLOSED_STATE, built.getCurrentState());

        // matchers without a scratch tag
        assertFalse(new MatchingScratchTagClass().accepts(new Element("a")));
        assertFalse(new MatchingElementBreakClass().accepts(new Element("a")));
    }

    @Test
    public void subsetKeepsValidDeclarationsBesideBrokenOne() {
        XmlDocument doc = load("<!DOCTYPE a [\n<!ELEMENT a (d)>\n<!ELEMENT d EMPTY>\n<!ELEMENT c EMPTY>\n]><a><d/></a>");
        type(doc, "<!ELEMENT d", "<!ELEMENT x (c>\n");
        type(doc, "<!ELEMENT c", "<!ELEMENT f EMPTY>\n");
        IElementStructure[] structures = doc.getElementStructures();
        // "<!ELEMENT x (c>" lacks its ')' and yields no structure. The typed f joins a, d and c,
        // for a total of four.
        assertEquals(4, structures.length);

        // a loaded ENTITY whose '>' is deleted and typed back
        String xml = "<!DOCTYPE r [\n<!ENTITY e \"v\">\n<!ELEMENT r (#PCDATA)>\n]>\n<r/>";
        doc = load(xml);
        // One character past the offset of "\">" is the '>' that ends the ENTITY. Deleting it
        // turns the declaration into a scratch tag.
        doc.removeString(xml.indexOf("\">") + 1, 1);
        assertEquals(1, doc.getScratchTags().length);
        doc.insertString(xml.indexOf("\">") + 1, ">");
        assertEquals(0, doc.getScratchTags().length);
        // With '>' typed back, the scratch tag is gone and the entity is again the subset's first
        // node.
        assertTrue(doc.getRoot().childAt(0).childAt(0) instanceof EntityDeclaration);
    }

    @Test
    public void acceptorsOnTheirOwn() {
        String[] accepted = { "<!ELEMENT hfp:hasFacet EMPTY>", "<!ELEMENT b ANY>", "<!ELEMENT a ((b|c)*, d+)>" };
        String[] rejected = { "<!ELEMENT a>", "<!ELEMENT a (b>" };
        for (int i = 0; i < accepted.length; i++) {
            assertEquals(accepted[i], 1, feed(new ElementDeclarationAcceptor(), accepted[i]));
        }
        for (int i = 0; i < rejected.length; i++) {
            // State 1 means the acceptor took the whole declaration and state -1 means it rejected
            // it. "<!ELEMENT a>" has no content spec, and "(b" is never closed.
            assertEquals(rejected[i], -1, feed(new ElementDeclarationAcceptor(), rejected[i]));
        }
        assertEquals(1, feed(new NotationAcceptor(), "<!NOTATION n SYSTEM \"viewer\">"));
        assertEquals(1, feed(new AttributeContentModelAcceptor(), "(yes | no)"));

        AttributeInfo info = new AttributeParser("a=\"b\"").nextAttribute();
        assertEquals(0, info.start);
        // a="b" is 5 characters starting at offset 0.
        assertEquals(5, info.length);
    }

    static int feed(IAcceptor acceptor, String text) {
        // Feeding stops at the first character that drives the state to -1, so a rejected text
        // returns -1.
        for (int i = 0; i < text.length() && acceptor.getState() != -1; i++) {
            acceptor.accept(text.charAt(i));
        }
        return acceptor.getState();
    }
}
