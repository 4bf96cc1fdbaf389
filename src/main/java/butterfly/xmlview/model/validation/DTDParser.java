/*
 * Builds a table of element structures from a DTD using the Xerces grammar preparser.
 * buildElementStructure and parse preparse a DTD into a DTDGrammar and pass it to
 * getElementStructures. That method indexes every element declaration by its QName and then asks
 * getElementStructure for each one. All those calls share one map, so each element name gets a
 * single DTDElementStructure, and subelement tables point at those same objects. parse also adds a
 * content model for one element through scanContentModel, then validates a sample node against it
 * and prints the results.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.Node;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.model.validation.interfaces.INodeValidationError;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.impl.dtd.DTDGrammar;
import org.apache.xerces.impl.dtd.XMLAttributeDecl;
import org.apache.xerces.impl.dtd.XMLElementDecl;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLDTDContentModelHandler;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * The class parses DTD-documents and produces an element hierachy which can be
 * used for model data declaration.
 */
public class DTDParser {

  public static final String SYMBOL_TABLE = "http://apache.org/xml/properties/internal/symbol-table";

  public static final String GRAMMAR_POOL = "http://apache.org/xml/properties/internal/grammar-pool";

  protected static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";

  protected static final String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";

  protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";

  protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";

  /**
   * Initial size of the SymbolTable created in both parse and buildElementStructure.
   */
  public final static int BIG_PRIME = 2039;

  protected static final boolean DEFAULT_SCHEMA_FULL_CHECKING = false;

  public DTDParser() {

  }

  /**
   * Obtain all element-declaration contained in a given grammar.
   */
  public XMLElementDecl[] getElementDeclerations(DTDGrammar grammar) {
    Vector elements = new Vector();

    // The grammar links declarations by index, and the loop stops once it hands back a negative
    // index. A grammar with no element declarations yields an empty array.
    for (int i = grammar.getFirstElementDeclIndex(); i > -1; i = grammar
        .getNextElementDeclIndex(i)) {
      // A new object is needed on every pass because getElementDecl fills in the object it is
      // given; reusing one would leave every array slot pointing at the last declaration.
      XMLElementDecl decl = new XMLElementDecl();
      grammar.getElementDecl(i, decl);

      elements.add(decl);
    }

    return (XMLElementDecl[]) elements.toArray(new XMLElementDecl[0]);
  }

  /**
   * Obtains the element hiearchy contained in a given grammar.
   */
  public Hashtable getElementStructures(DTDGrammar grammar) {
    // Keys are the declaration QNames, the same type the content model uses to report allowed
    // children, so getElementStructure can turn a child name back into its declaration.
    Hashtable declarations = new Hashtable();
    XMLElementDecl[] elements = getElementDeclerations(grammar);

    for (int i = 0; i < elements.length; i++) {
      if (elements[i] == null || elements[i].name == null) {
        continue;
      }

      if (elements[i].name == null || elements[i].name.localpart == null) {
        continue;
      }

      // When two declarations have equal names, the later one replaces the earlier.
      declarations.put(elements[i].name, elements[i]);
    }

    // The map is shared by every getElementStructure call, so an element reached as a child and
    // again as a top-level declaration ends up with the same structure object.
    Hashtable map = new Hashtable();

    for (int i = 0; i < elements.length; i++) {
      if (elements[i] == null || elements[i].name == null) {
        continue;
      }

      if (elements[i].name.localpart == null) {
        continue;
      }

      // Passing true makes sure every declared element has its own subelement table built, and the
      // return value is not needed because the map is filled as a side effect.
      getElementStructure(grammar, elements[i], declarations, map, true);
    }

    return map;
  }

  /**
   * Returns the cached structure for decl or creates it. Only when createDocumentStructures is
   * true does it fill in the subelements, and child calls pass false. For a recursive model such
   * as a containing a, the inner call finds a already in the map and returns without expanding
   * again, so the recursion always ends.
   */
  protected IElementStructure getElementStructure(DTDGrammar grammar,
      XMLElementDecl decl, Hashtable declarations, Hashtable map,
      boolean createDocumentStructures) {
    DTDElementStructure structure = null;

    if (decl == null) {
      return structure;
    }

    structure = (DTDElementStructure) map.get(decl.name);

    if (structure == null) {
      structure = new DTDElementStructure(decl, getAttributeDeclarations(
          grammar, decl), null);
      map.put(decl.name, structure);
    }

    // The null check means each structure's subelements are built at most once. A declaration
    // without a content model validator gets no subelement table.
    if ((structure.getSubelements() == null) && createDocumentStructures
        && (decl.contentModelValidator != null)) {
      QName[] subElementNames = decl.contentModelValidator
          .getAllowedSubElements();

      Hashtable subelements = new Hashtable();

      for (int j = 0; j < subElementNames.length; j++) {
        if (subElementNames[j].rawname == null) {
          continue;
        }

        XMLElementDecl declaration = (XMLElementDecl) declarations
            .get(subElementNames[j]);

        // Children that appear in the content model but have no declaration in the DTD are left
        // out of the table.
        if (declaration == null) {
          continue;
        }

        IElementStructure subelement = getElementStructure(grammar,
            declaration, declarations, map, false);

        subelements.put(subElementNames[j], subelement);
      }

      structure.setSubelements(subelements);
    }

    return structure;
  }

  /**
   * Obtain all attribute-declaration for a given element.
   */
  public XMLAttributeDecl[] getAttributeDeclarations(DTDGrammar grammar,
      XMLElementDecl decl) {
    Vector attributes = new Vector();

    // Attribute declarations also form an index chain, starting from the element's declaration
    // index and ending at -1.
    int elementIndex = grammar.getFirstAttributeDeclIndex(grammar
        .getElementDeclIndex(decl.name));

    while (elementIndex > -1) {
      // A new object for each attribute, for the same aliasing reason as in
      // getElementDeclerations.
      XMLAttributeDecl attr = new XMLAttributeDecl();
      grammar.getAttributeDecl(elementIndex, attr);

      elementIndex = grammar.getNextAttributeDeclIndex(elementIndex);
      attributes.add(attr);
    }

    return (XMLAttributeDecl[]) attributes.toArray(new XMLAttributeDecl[0]);
  }

  public void parse(String source, String doctype) {
    // parse the DTD using the preparser
    SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
    XMLGrammarPreparser preparser = new XMLGrammarPreparser(symbolTable);
    XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();

    // initialize preparser
    preparser.registerPreparser(XMLGrammarDescription.XML_DTD, null);
    // Both grammar types are registered, but only an XML_DTD grammar is preparsed below.
    preparser.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);
    preparser.setProperty(GRAMMAR_POOL, grammarPool);
    preparser.setFeature(NAMESPACES_FEATURE_ID, true);
    preparser.setFeature(VALIDATION_FEATURE_ID, true);
    preparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);

    preparser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);

    try {
      // preparse the grammar
      Grammar grammar = preparser.preparseGrammar(XMLGrammarDescription.XML_DTD, 
          stringToXIS(source));
      System.out.println("grammar:" + grammar);

      // If the preparser returns anything other than a DTDGrammar, this cast fails and the catch
      // block below reports it.
      DTDGrammar d = (DTDGrammar) grammar;
      // The content model events for the sequence xform then date are fed in first, and
      // elementDecl then declares the element under the same name.
      scanContentModel(d, "jules", "(xform,date)");
      d.elementDecl("jules", "(xform,date)", null);

      Hashtable elementStructures = getElementStructures(d);
      Enumeration enumeration = elementStructures.keys();

      while (enumeration.hasMoreElements()) {
        DTDElementStructure x = (DTDElementStructure) elementStructures
            .get(enumeration.nextElement());
        System.out.println("\n\n" + x);

        if (x.getName().equals("jules")) {
          // The second child is date2, not the date the model asks for, so this node does not
          // match the declared sequence.
          Node node = new Element("jules");
          node.addChild(new Element("xform"));
          node.addChild(new Element("date2"));
          
          INodeValidationError errors[] = x.validate(node);
          
          // A null result from validate counts as no errors.
          if (errors != null) {
            for (int i = 0; i < errors.length; i++) {
              System.out.println(errors[i].getErrorMessage());
            }
          }
        }
      }
    } catch (Exception ex) {
      // Failures are printed and not rethrown, so callers cannot tell that parsing failed.
      ex.printStackTrace();
    }
  }

  /**
   * Scans the content model for a particular element.
   */
  public void scanContentModel(DTDGrammar grammar, String name, String rest) {
    grammar.startContentModel(name, null);
    // Delimiters come back as tokens of their own, so "(xform,date)" yields (, xform, ",", date, )
    // and becomes startGroup, element xform, sequence separator, element date, endGroup.
    StringTokenizer tokenizer = new StringTokenizer(rest, "*?|()+,", true);

    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken().trim();

      // A token longer than one character is a name or a keyword. One-character tokens are matched
      // against the delimiters below.
      if (token.length() > 1) {
        if (token.equals("#ANY")) {
          grammar.any(null);

          continue;
        }

        if (token.equals("#PCDATA")) {
          grammar.pcdata(null);

          continue;
        }

        System.out.println("element:" + token + ":");

        StringBuffer buffer = new StringBuffer();
        buffer.append(token);
        // The name is interned because Xerces compares symbol strings by reference.
        grammar.element(buffer.toString().intern(), null);

        continue;
      }

      char ch = token.charAt(0);

      if (ch == '(') {
        System.out.println("(");
        grammar.startGroup(null);

        continue;
      }

      if (ch == ')') {
        System.out.println(")");
        grammar.endGroup(null);

        continue;
      }

      if (ch == ',') {
        grammar.separator(XMLDTDContentModelHandler.SEPARATOR_SEQUENCE, null);

        continue;
      }

      if (ch == '|') {
        grammar.separator(XMLDTDContentModelHandler.SEPARATOR_CHOICE, null);

        continue;
      }

      if (ch == '*') {
        grammar.occurrence(XMLDTDContentModelHandler.OCCURS_ZERO_OR_MORE, null);

        continue;
      }

      if (ch == '+') {
        grammar.occurrence(XMLDTDContentModelHandler.OCCURS_ONE_OR_MORE, null);

        continue;
      }

      if (ch == '?') {
        grammar.occurrence(XMLDTDContentModelHandler.OCCURS_ZERO_OR_ONE, null);
      }
    }

    // Closes the model that startContentModel opened, after all the tokens have been fed in.
    grammar.endContentModel(null);
  }

  /**
   * Obtain the hierarchy of elements contained in a given doctype.
   */
  public Hashtable buildElementStructure(

  XMLInputSource input) {
    // parse the DTD using the preparser
    SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
    // Same preparser setup as parse, but the caller supplies the XMLInputSource directly.
    XMLGrammarPreparser preparser = new XMLGrammarPreparser(symbolTable);
    XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();

    // initialize preparser
    preparser.registerPreparser(XMLGrammarDescription.XML_DTD, null);
    preparser.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);
    preparser.setProperty(GRAMMAR_POOL, grammarPool);
    preparser.setFeature(NAMESPACES_FEATURE_ID, true);
    preparser.setFeature(VALIDATION_FEATURE_ID, true);
    preparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
    preparser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);

    try {
      // preparse the grammar
      Grammar grammar = preparser.preparseGrammar(
          XMLGrammarDescription.XML_DTD, input);

      DTDGrammar d = (DTDGrammar) grammar;

      return getElementStructures(d);
    } catch (Exception ex) {
      // After a failure the method falls through to return an empty table, so callers always get a
      // table and never null.
      ex.printStackTrace();
    }

    // empty structure
    return new Hashtable();
  }

  class Name {
    public String name;
    public String namespace;
  }

  private static XMLInputSource stringToXIS(String string) {
    // The string fills the system-identifier slot, while the public and base identifiers are left
    // null.
    return new XMLInputSource(null, string, null);
  }

  public static void main(String[] args) {
    DTDParser parser = new DTDParser();

    try {
      // The file check only prints a message; parse is called whatever the outcome. args[0] is the
      // DTD location and args[1] the doctype.
      File f = new File(args[0]);

      if (!f.exists()) {
        System.out.println("File not found.");
      }
    } catch (Exception ex) {
      System.out.println("File not found.");
    }

    parser.parse(args[0], args[1]);
  }
}
