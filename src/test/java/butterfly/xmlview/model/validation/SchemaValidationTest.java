/*
 * Validates documents against XML Schemas found through xsi schema locations, which are resolved
 * by FileSystemHelper next to the document's file name. It checks error messages, content assist
 * and stubs built from a schema. It also checks revalidation when a schema reference is typed in.
 * Beyond that it covers the HTML and hybrid validation documents, and whole-document checks
 * through XmlModelValidator and CompoundValidationDocument.
 */
package butterfly.xmlview.model.validation;

import static org.junit.Assert.*;

import butterfly.xmlview.model.BasicDocument;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.IValidationDocument;
import butterfly.xmlview.util.FileSystem;

import org.apache.xerces.xni.parser.XMLInputSource;
import org.junit.Before;
import org.junit.Test;

public class SchemaValidationTest {

    static final String XSI = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
    /**
     * book.xsd is named without a namespace, while LIST maps urn:list to list.xsd.
     */
    static final String BOOK = XSI + " xsi:noNamespaceSchemaLocation=\"book.xsd\"";
    static final String LIST = " xmlns:x=\"urn:list\"" + XSI + " xsi:schemaLocation=\"urn:list list.xsd\"";
    /**
     * The inline schema lets a book hold one title.
     */
    static final String SCHEMA = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"book\"><xs:complexType><xs:sequence>"
        + "<xs:element name=\"title\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Before
    public void handInFileSystem() {
        // The file system helper is set before each test, so each relative schema location can be
        // resolved.
        FileSystem.setFileSystemHelper(new FileSystemHelper());
    }

    static XmlDocument load(String xml) {
        XmlDocument doc = new XmlDocument(xml);
        // Relative schema names resolve against this file's folder, src/test/resources.
        doc.setSourceFileName("src/test/resources/doc.xml");
        doc.getRoot();
        return doc;
    }

    @Test
    public void noNamespaceSchemaFlagsErrors() {
        XmlDocument doc = load("<book" + BOOK + " isbn=\"1\"><title/><appendix/><price>3</price></book>");
        INode book = doc.getNode("/book");
        assertNull(DTDValidationTest.message(book.childAt(0)));
        // title passes. appendix at index 1 is flagged, with chapter expected there.
        assertEquals("appendix is not allowed here. Expected one of:(chapter)", DTDValidationTest.message(book.childAt(1)));
        // simple content from an included type; its attribute is required
        assertEquals("The required attribute \"currency\" is missing", DTDValidationTest.message(book.childAt(2)));

        doc = load("<book" + BOOK + "><title/></book>");
        // Without a chapter, the missing child is reported on book itself.
        assertEquals("One or more required children are missing. Expected one of:(chapter)", DTDValidationTest.message(doc.getNode("/book")));
        doc = load("<book" + BOOK + "><title/><chapter/></book>");
        // With the content complete, the missing isbn attribute is the error on book.
        assertEquals("The required attribute \"isbn\" is missing", DTDValidationTest.message(doc.getNode("/book")));
        doc = load("<flag" + BOOK + "/>");
        // flag is another top-level element of the same schema, and it requires on.
        assertEquals("The required attribute \"on\" is missing", DTDValidationTest.message(doc.getNode("/flag")));
    }

    @Test
    public void targetNamespaceSchemaWithUnqualifiedLocals() {
        XmlDocument doc = load("<x:list" + LIST + " id=\"1\"><head/><item/></x:list>");
        INode list = doc.getNode("/x:list");
        assertNull(DTDValidationTest.message(list));
        // The local head and item are unqualified, so they match without a prefix under x:list.
        assertNull(DTDValidationTest.message(list.childAt(1)));

        doc = load("<x:list" + LIST + " id=\"1\"><item/></x:list>");
        // item cannot come first, because head is required there.
        assertEquals("item is not allowed here. Expected one of:(head)", DTDValidationTest.message(doc.getNode("/x:list").childAt(0)));
        doc = load("<x:list" + LIST + "><head/><item/></x:list>");
        assertEquals("The required attribute \"id\" is missing", DTDValidationTest.message(doc.getNode("/x:list")));
    }

    @Test
    public void contentAssistAtPositions() {
        XmlDocument doc = load("<book" + BOOK + " isbn=\"1\"><title/><chapter/></book>");
        IElement book = (IElement) doc.getNode("/book");
        IElementStructure structure = doc.getElementStructure(null, "book");
        assertEquals("title", DTDValidationTest.names(structure.allowedElementsAt(book, 0)));
        assertEquals("chapter", DTDValidationTest.names(structure.allowedElementsAt(book, 1)));
        // At index 2 the schema also allows price, besides appendix and another chapter.
        assertEquals("appendix chapter price", DTDValidationTest.names(structure.allowedElementsAt(book, 2)));
    }

    @Test
    public void defaultContentFollowsTheModel() {
        String xsd = "src/test/resources/book.xsd";
        // The stub has s's children a and d in model order, each written with start and end tags.
        assertEquals("<s><a></a><d></d></s>", new SchemaValidationDocument(new XMLInputSource(null, xsd, null)).createStub(xsd, "s"));

        XmlDocument doc = load("<s" + BOOK + "></s>");
        IElement s = (IElement) doc.getNode("/s");
        doc.getElementStructure(null, "s").getDefaultContent(s);
        assertEquals(2, s.childCount());
        // The default content gives s two children, and no error is left on s.
        assertNull(DTDValidationTest.message(s));

        // local declarations keep their attributes and content; an ancestor is not expanded again
        String nested = "src/test/resources/nested.xsd";
        String stub = "<tree><label lang=\"\"><text></text></label></tree>";
        assertEquals(stub, new SchemaValidationDocument(new XMLInputSource(null, nested, null)).createStub(nested, "tree"));
        // SchemaValidationDocument and SchemaParser build the same stub from nested.xsd.
        assertEquals(stub, new SchemaParser().createStub(nested, "tree"));
        doc = load("<tree" + XSI + " xsi:noNamespaceSchemaLocation=\"nested.xsd\"></tree>");
        IElement tree = (IElement) doc.getNode("/tree");
        doc.getElementStructure(null, "tree").getDefaultContent(tree);
        assertEquals("lang", ((IElement) tree.childAt(0)).attributeAt(0).getName());
        // the start element is looked up in the target namespace
        assertEquals("<list id=\"\"><head></head><item></item></list>", new SchemaParser().createStub("src/test/resources/list.xsd", "list"));
    }

    @Test
    public void revalidatesWhenSchemaReferenceChanges() {
        XmlDocument doc = load("<book" + XSI + "><bad/></book>");
        assertNull(DTDValidationTest.message(doc.getNode("/book/bad")));
        doc.insertString(doc.getSource().indexOf("><bad"), " xsi:noNamespaceSchemaLocation=\"book.xsd\"");
        // Before the schema location is typed, no schema applies and bad carries no message. After
        // typing it, bad is checked against book.xsd.
        assertEquals("bad is not allowed here. Expected one of:(title)", DTDValidationTest.message(doc.getNode("/book/bad")));
    }

    @Test
    public void htmlAndHybridContentAssist() {
        HtmlValidationDocument html = new HtmlValidationDocument();
        // This getElementStructure takes the element name first, and ul allows li.
        assertEquals("li", DTDValidationTest.names(html.getElementStructure("ul", null).allowedElementsAt(new Element("ul"), 0)));
        String head = DTDValidationTest.names(html.getElementStructure("head", null).allowedElementsAt(new Element("head"), 0));
        assertTrue(head, head.indexOf("title") > -1 && head.indexOf("meta") > -1);

        XmlDocument template = load("<page><extra/></page>");
        DTDDocument dtd = new DTDDocument("page", null, null);
        dtd.setText("<!ELEMENT page (extra)>");
        HybridValidationDocument hybrid = new HybridValidationDocument(template, dtd);
        IElementStructure extra = hybrid.getElementStructure("extra", null);
        // The structure for extra comes from the template, so it has no validator.
        assertNull(extra.getValidator());
        extra.setNamespace(null);
        // page's content comes from the DTD, which allows extra.
        assertEquals("extra", DTDValidationTest.names(hybrid.getElementStructure("page", null).allowedElementsAt(new Element("page"), 0)));
        // the template's namespace is kept
        assertNotNull(new HybridValidationDocument(load("<page xmlns=\"urn:p\"><extra/></page>"), dtd).getElementStructure("extra", "urn:p"));

        // form controls have a place
        String form = DTDValidationTest.names(html.getElementStructure("form", null).allowedElementsAt(new Element("form"), 0));
        assertTrue(form, form.indexOf("input") > -1 && form.indexOf("select") > -1 && form.indexOf("fieldset") > -1);
        assertTrue(DTDValidationTest.names(html.getElementStructure("select", null).allowedElementsAt(new Element("select"), 0)).indexOf("option") > -1);
    }

    @Test
    public void wholeDocumentValidation() {
        XmlModelValidator validator = new XmlModelValidator();
        assertTrue(validator.isValid("<book><title/></book>", SCHEMA));
        assertFalse(validator.isValid("<book><chapter/></book>", SCHEMA));
        assertEquals(0, validator.validateSyntax("<a/>").length);
        // validateSyntax returns one entry for each syntax error, so the unclosed b gives one.
        assertEquals(1, validator.validateSyntax("<a><b></a>").length);
        // an external entity is not fetched
        assertEquals(0, validator.validateSyntax("<!DOCTYPE a [<!ENTITY e SYSTEM \"src/test/resources/note.dtd\">]><a>&e;</a>").length);
        // a failure the parser does not report is an error too
        assertFalse(validator.isValid(null, SCHEMA));
        assertEquals(1, validator.validateSyntax(null).length);

        BasicDocument schema = new BasicDocument();
        schema.setText(SCHEMA);
        BasicDocument instance = new BasicDocument();
        instance.setText("<book><chapter/></book>");
        CompoundValidationDocument compound = new CompoundValidationDocument("text/validation");
        compound.addValidationDocument(null, new ValidationDocument("text/xsd", schema));
        IValidationDocument document = compound;
        // The compound passes the instance to its schema document, and chapter in place of title
        // gives errors.
        assertTrue(document.validate(instance).length > 0);

        // a document with a DTD is checked against its own DOCTYPE
        String dtd = "<!DOCTYPE r [<!ELEMENT r (a)><!ELEMENT a EMPTY>]>";
        XmlDocument doc = load(dtd + "<r><b/></r>");
        assertEquals(2, doc.getValidationDocument().validate(doc).length);
        // The document's own DOCTYPE yields two errors for "<r><b/></r>". isValid also accepts DTD
        // text in place of a schema.
        assertTrue(validator.isValid(dtd + "<r><a/></r>", "<!ELEMENT r (a)><!ELEMENT a EMPTY>"));
    }
}
