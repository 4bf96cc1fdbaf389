/*
 * Loads an XML Schema through a Xerces grammar preparser, turns the resulting grammar into an
 * XSModel, and walks its element declarations. Each public entry point builds its own symbol
 * table, preparser and grammar pool with the same settings, so calls share no state. parse prints
 * what it finds, createStub returns a skeleton element with its required attributes, and
 * buildElementStructure returns a table of XSElementStructure nodes. All of them rely on the same
 * particle walk, which flattens model groups into a duplicate-free list of child declarations and
 * skips wildcards.
 */
package butterfly.xmlview.model.validation;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.SubstitutionGroupHandler;
import org.apache.xerces.impl.xs.XSAttributeGroupDecl;
import org.apache.xerces.impl.xs.XSComplexTypeDecl;
import org.apache.xerces.impl.xs.XSElementDecl;
import org.apache.xerces.impl.xs.XSGrammarBucket;
import org.apache.xerces.impl.xs.models.CMBuilder;
import org.apache.xerces.impl.xs.models.CMNodeFactory;
import org.apache.xerces.impl.xs.models.XSCMValidator;
import org.apache.xerces.impl.xs.models.XSDFACM;
import org.apache.xerces.impl.xs.psvi.StringList;
import org.apache.xerces.impl.xs.psvi.XSAttributeUse;
import org.apache.xerces.impl.xs.psvi.XSComplexTypeDefinition;
import org.apache.xerces.impl.xs.psvi.XSConstants;
import org.apache.xerces.impl.xs.psvi.XSElementDeclaration;
import org.apache.xerces.impl.xs.psvi.XSModel;
import org.apache.xerces.impl.xs.psvi.XSModelGroup;
import org.apache.xerces.impl.xs.psvi.XSNamedMap;
import org.apache.xerces.impl.xs.psvi.XSNamespaceItemList;
import org.apache.xerces.impl.xs.psvi.XSObject;
import org.apache.xerces.impl.xs.psvi.XSObjectList;
import org.apache.xerces.impl.xs.psvi.XSParticle;
import org.apache.xerces.impl.xs.psvi.XSTerm;
import org.apache.xerces.impl.xs.psvi.XSTypeDefinition;
import org.apache.xerces.impl.xs.psvi.XSWildcard;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * Holds no instance fields, only constants, so one instance can serve any number of calls.
 */
public class SchemaParser {
    public static final String SYMBOL_TABLE =
	"http://apache.org/xml/properties/internal/symbol-table";
    /**
     * Property key under which each method installs its fresh grammar pool on the preparser.
     */
    public static final String GRAMMAR_POOL =
	"http://apache.org/xml/properties/internal/grammar-pool";
    /**
     * These four feature IDs are all switched on for every preparser built here, including full
     * schema checking.
     */
    protected static final String NAMESPACES_FEATURE_ID =
	"http://xml.org/sax/features/namespaces";
    protected static final String VALIDATION_FEATURE_ID =
	"http://xml.org/sax/features/validation";
    protected static final String SCHEMA_VALIDATION_FEATURE_ID =
	"http://apache.org/xml/features/validation/schema";
    protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID =
	"http://apache.org/xml/features/validation/schema-full-checking";

    /**
     * Passed as the size of every SymbolTable created in this class.
     */
    public static final int BIG_PRIME = 2039;
    protected static final boolean DEFAULT_SCHEMA_FULL_CHECKING = false;

    /**
     * Prints the sub-elements, attributes and content-model information of the schema to standard
     * out. startname is looked up with a null namespace, so it only matches an element in no
     * target namespace. If that element has a simple type, the cast to XSComplexTypeDefinition
     * throws, and the catch prints the trace.
     */
    public void parse(String data, String startname) {
	SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
	XMLGrammarPreparser preparser = new XMLGrammarPreparser(symbolTable);
	XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();

	// With a null loader, the preparser falls back to its built-in loader for the XML Schema
	// grammar type.
	preparser.registerPreparser(
		"http://www.w3.org/2001/XMLSchema",
		null);
	preparser.setProperty(GRAMMAR_POOL, grammarPool);
	preparser.setFeature( NAMESPACES_FEATURE_ID, true);
	preparser.setFeature( VALIDATION_FEATURE_ID, true);
	preparser.setFeature( SCHEMA_VALIDATION_FEATURE_ID, true);
	preparser.setFeature( SCHEMA_FULL_CHECKING_FEATURE_ID, true);

	try {
	    Grammar[] grammars = null;
	    grammars = new Grammar[1];
	    grammars[0] =
	    preparser.preparseGrammar("http://www.w3.org/2001/XMLSchema", 
		    stringToXIS(data));
	    XSModel model =
		    ((XSGrammar) grammars[0]).toXSModel();

	    XSGrammarBucket bucket = new XSGrammarBucket();	
	    XSNamespaceItemList list = model.getNamespaceItems();
	    // Every namespace item is cast to SchemaGrammar, which is the Xerces class behind those
	    // items, before being added to the bucket.
	    for (int i = 0; i < list.getLength(); i++) {
		SchemaGrammar ng = (SchemaGrammar) list.item(i);
		bucket.putGrammar(ng, true);
	    }
	    new SubstitutionGroupHandler(bucket);
	    XSElementDecl decl = (XSElementDecl)
	      model.getElementDeclaration(startname, null);

	    /* Example how to retrieve subordinate elements */
	    if (decl!=null) {
		    XSElementDeclaration[] cont = getSubElements(decl);
		    for (int i=0; i<cont.length; i++)
			System.out.println("subel:"+cont[i]);
	    }

	    if (decl!=null) {
      	        XSComplexTypeDefinition ctype =
		    (XSComplexTypeDefinition)decl.getTypeDefinition();
		XSComplexTypeDecl ct = (XSComplexTypeDecl)ctype;
	        System.out.println(decl.getName());
	        // An unbounded top particle prints "infinite" instead of a number, because
	        // getMaxOccurs has no finite value to give in that case.
	        if (ctype.getParticle().getMaxOccursUnbounded())
		    System.out.println("infinite");
		else
	            System.out.println(ctype.getParticle().getMaxOccurs());

		// Each call builds a new content model from a fresh CMBuilder and node factory.
		XSCMValidator validator = ct.getContentModel(
			new CMBuilder(new CMNodeFactory()));
		Vector v = validator.whatCanGoHere(new int[] { 2 });
		for (int i=0; i<v.size(); i++) {
		    System.out.println(""+v.elementAt(i));
		}
	    }
	 
	    // Holds every element declaration reachable from the top-level ones, each listed once,
	    // with the top-level ones first.
	    XSElementDeclaration[] els = getElements(model); 
	    for(int i=0; i<els.length; i++) {
		System.out.println("############################");
	        System.out.println("<Element>:"+els[i]);
		if (els[i].getTypeDefinition() instanceof XSComplexTypeDefinition) {
		    System.out.println("Attributes:");
        	    XSComplexTypeDecl ct =
        		(XSComplexTypeDecl)els[i].getTypeDefinition();
        	    // Attribute names are read through the type's attribute group: each use is
        	    // unwrapped to its declaration before printing.
        	    XSAttributeGroupDecl grp  = ct.getAttrGrp();
        	    XSObjectList attrs = grp.getAttributeUses();
        	    System.out.println("grp:"+grp);
		    for (int j=0; j<attrs.getLength(); j++) {
			Object att =
			  attrs.item(j);
			att =
			  ((XSAttributeUse)attrs.item(j))
				.getAttrDeclaration();
			System.out.println("  @"+((XSObject)att).getName());	
		    }
		}
		XSElementDeclaration[] subs = getSubElements(els[i]);
		for (int j=0; j<subs.length; j++) 
		    System.out.println("   "+subs[j]);
	    }

	    // Uses a null namespace, like the lookup above, so a schema with a target namespace yields
	    // a bare "<name></name>".
	    String d = getDefaultContent(
        		model,
			new StringBuffer(),
			startname, null);
	    System.out.println("d:"+d);

	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Never returns null. A simple-typed element gives an empty array, and a complex type gives
     * one entry per attribute use, in the type's own order.
     */
    public XSAttributeUse[] getAttributeUses(XSElementDeclaration decl) {
	XSAttributeUse attrs[] = new XSAttributeUse[0];
        if (decl.getTypeDefinition() instanceof XSComplexTypeDefinition) {
	    XSComplexTypeDefinition ct = 
		(XSComplexTypeDefinition)decl.getTypeDefinition();
	    XSObjectList uses = ct.getAttributeUses();
	    attrs = new XSAttributeUse[uses.getLength()];
	    for (int i=0; i<uses.getLength(); i++)
		attrs[i] = (XSAttributeUse)uses.item(i);
	}
	return attrs;
    }

    /**
     * Returns the skeleton text from getDefaultContent, or "" if anything throws. Example: if
     * startname is not declared, decl and validator are both null, and the result is "<foo></foo>"
     * for startname "foo".
     */
    public String createStub(String data, String startname) {
	SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
	XMLGrammarPreparser preparser = new XMLGrammarPreparser(symbolTable);
	XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();

	preparser.registerPreparser(
		"http://www.w3.org/2001/XMLSchema",
		null);
	preparser.setProperty(GRAMMAR_POOL, grammarPool);
	preparser.setFeature( NAMESPACES_FEATURE_ID, true);
	preparser.setFeature( VALIDATION_FEATURE_ID, true);
	preparser.setFeature( SCHEMA_VALIDATION_FEATURE_ID, true);
	preparser.setFeature( SCHEMA_FULL_CHECKING_FEATURE_ID, true);

	try {
	    Grammar[] grammars = null;
	    grammars = new Grammar[1];
	    grammars[0] =
	    preparser.preparseGrammar("http://www.w3.org/2001/XMLSchema", 
		    stringToXIS(data));
	    XSModel model =
		    ((XSGrammar) grammars[0]).toXSModel();

	    // Unlike parse, this looks the element up in the grammar's target namespace, so schemas
	    // that declare one are handled.
	    String namespace =
		    ((SchemaGrammar) grammars[0]).getTargetNamespace();
	    XSElementDecl decl = (XSElementDecl)
	      model.getElementDeclaration(startname, namespace);

            String d = getDefaultContent( model, new StringBuffer(), startname, namespace);
            return d;

	} catch (Exception e) {
	    e.printStackTrace();
            return "";
	}
    }
    /**
     * XMLInputSource takes (publicId, systemId, baseSystemId). The string therefore becomes the
     * system identifier, which means callers pass the schema's location, not its text.
     */
    private static XMLInputSource stringToXIS(String s) {
	return new XMLInputSource(null, s,null);
    }

    /**
     * Returns a table keyed by element declaration whose values are XSElementStructure nodes. It
     * never returns null: on failure, the table filled so far (possibly empty) is returned.
     */
    public Hashtable buildElementStructure (XMLInputSource data) {
	SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
	XMLGrammarPreparser preparser = new XMLGrammarPreparser(symbolTable);
	XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();

	preparser.registerPreparser(
		"http://www.w3.org/2001/XMLSchema",
		null);
	preparser.setProperty(GRAMMAR_POOL, grammarPool);
	preparser.setFeature( NAMESPACES_FEATURE_ID, true);
	preparser.setFeature( VALIDATION_FEATURE_ID, true);
	preparser.setFeature( SCHEMA_VALIDATION_FEATURE_ID, true);
	preparser.setFeature( SCHEMA_FULL_CHECKING_FEATURE_ID, true);

	Hashtable trees = new Hashtable(19);
	try {
	    Grammar[] grammars = null;
	    grammars = new Grammar[1];
	    grammars[0] =
	    preparser.preparseGrammar("http://www.w3.org/2001/XMLSchema", data);
	
	    XSModel model =
		((XSGrammar) grammars[0]).toXSModel();

	    XSElementDeclaration[] topLevel =
		getTopLevelElements(model);

	    // Only global declarations seed the walk. Local elements enter the table through
	    // buildElement's recursion into their parents.
	    for (int i=0; i<topLevel.length; i++) {
		buildElement(topLevel[i], trees);
            }		    
	    return trees;
	} catch (Exception e) {
	    e.printStackTrace();
	}
        return trees;
    }

    /**
     * Memoizes on the declaration, so a shared or recursive element gets exactly one node. The
     * entry is stored before recursing, and that ordering is what stops the recursion. Example:
     * element a whose content allows a puts a, finds a again among its subs, and returns the
     * stored node. As a result, a lists itself as a possible sub-element.
     */
    private XSElementStructure buildElement(
	    XSElementDeclaration decl, 
	    Hashtable trees) {
	XSElementStructure s = (XSElementStructure)trees.get(decl);
	if (s==null) {
	    XSAttributeUse attrs[] = getAttributeUses(decl);
	    s = new XSElementStructure(decl, attrs, null);
	    trees.put(decl, s);
	    XSElementDeclaration[] subs = getSubElements(decl);
	    for (int i=0; i<subs.length; i++) {
		s.addPossibleSubElement(
		    buildElement(subs[i], trees)
		);
	    }
	    return s;
	} else {
	    return s;
	}
    }

    /** adds the top level elements of the schema to the list */
    public void getTopLevelElements(
			XSModel model, Vector list) {
	XSNamedMap map = model.getComponents(XSConstants.ELEMENT_DECLARATION);
	for (int i=0; i<map.getLength(); i++) {
	    list.add(map.item(i));	
	}
    }

    public XSElementDeclaration[] getTopLevelElements(XSModel model) {
	Vector v = new Vector();
	getTopLevelElements(model, v);
	return (XSElementDeclaration[])
		v.toArray(new XSElementDeclaration[0]);
    }

    /**
     * Each result pairs a declaration's local name with the namespace the declaration reports.
     */
    public Name[] getTopLevelElementNames(XSModel model) {
	Vector v = new Vector();
	XSNamedMap map = model.getComponents(XSConstants.ELEMENT_DECLARATION);
	for (int i=0; i<map.getLength(); i++) {
	    XSObject obj = (XSObject)map.item(i);
	    Name n = new Name();
	    n.name = obj.getName();
	    n.namespace = obj.getNamespace();
	    v.add(n);	
	}
	return (Name[])
		v.toArray(new Name[0]);
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing SchemaParser. It is a
     * plain name/namespace pair.
     */
    class Name {
	public String name;
	public String namespace;
    }

    /**
     * Direct children only, in order of first appearance and without duplicates. Types that are
     * not XSComplexTypeDecl, and complex types with a null particle, give an empty array.
     */
    private XSElementDeclaration[] getSubElements(XSElementDeclaration decl) {
        XSTypeDefinition typ = decl.getTypeDefinition();
	Vector v = new Vector();	
        if (typ instanceof XSComplexTypeDecl) {
            getSubElements(
		((XSComplexTypeDefinition)typ).getParticle(),
		v);
	}	
	return (XSElementDeclaration[])
		v.toArray(new XSElementDeclaration[0]);
    }

    /**
     * Nested model groups below the top particle are walked by the two-argument walker, which also
     * prints each term.
     */
    private XSElementDeclaration[] getSubElements(
		XSElementDeclaration decl,
		XSElementStructure struct) {
        XSTypeDefinition typ = decl.getTypeDefinition();
	Vector v = new Vector();	
        if (typ instanceof XSComplexTypeDecl) {
            getSubElements(
		((XSComplexTypeDefinition)typ).getParticle(),
		v, struct);
	}	
	return (XSElementDeclaration[])
		v.toArray(new XSElementDeclaration[0]);
    }

    private void getSubElements(
		XSParticle part, Vector list,
		XSElementStructure struct) {
	// A null particle means empty content, so nothing is added.
	if (part == null) return;
        XSTerm term = part.getTerm();
	if (term instanceof XSElementDeclaration) {
	    XSElementDeclaration el = (XSElementDeclaration)term;
	    if (!list.contains(el))
		list.add(el);	
	} else
	if (term instanceof XSWildcard) {
            XSWildcard wc = (XSWildcard)term;
	    // An "any" wildcard returns at once. Other wildcard kinds also add nothing, so wildcards
	    // never contribute declarations.
	    if (wc.getConstraintType()==XSWildcard.NSCONSTRAINT_ANY) 
	        return;
	    StringList lst = wc.getNsConstraintList();	
	    if (wc.getConstraintType()==XSWildcard.NSCONSTRAINT_NOT);
	    for (int i=0; i<lst.getLength(); i++);
	} else
	if (term instanceof XSModelGroup) {
            XSModelGroup mg = (XSModelGroup)term;
            XSObjectList lst = mg.getParticles();
	    // Sequence, choice and all groups are flattened alike in particle order. Occurrence bounds
	    // play no part in the result.
	    for (int i=0; i<lst.getLength(); i++) {
		XSObject obj = lst.item(i);
		if(obj instanceof XSParticle)
		    getSubElements((XSParticle)obj, list);
	    }	
	}
    }

    /**
     * Appends decl's direct children to the shared list, then recurses only into entries appended
     * by this call. Because the walker skips declarations already in the list, a recursive content
     * model adds nothing new on its second visit, and the recursion ends.
     */
    private void getDecendants(
		XSElementDeclaration decl,
		Vector list) {
	int size = list.size();
        XSTypeDefinition typ = decl.getTypeDefinition();
        if (typ instanceof XSComplexTypeDecl) {
            getSubElements(
		((XSComplexTypeDefinition)typ).getParticle(),
		list);
	/* Immer nur neu hinzugefgte eintrge durchgehen */
	for (int i=size; i<list.size(); i++) {
	    XSElementDeclaration d =
		(XSElementDeclaration)list.elementAt(i);
	    getDecendants(d, list);
	}
	}
    }

    /**
     * list.size() is re-read on each pass, so declarations appended during the loop are also
     * visited. Entries already expanded are expanded again, but they add nothing.
     */
    private XSElementDeclaration[] getElements(XSModel model) {
	Vector list = new Vector();
	getTopLevelElements(model, list);	
	for (int i=0; i<list.size(); i++) {
	    XSElementDeclaration d =
		(XSElementDeclaration)list.elementAt(i);
	    getDecendants(d, list);
	}

	return (XSElementDeclaration[])
		list.toArray(new XSElementDeclaration[0]);
    }

    /**
     * Same walk as the three-argument form, but it prints each term to standard out as it goes.
     */
    private void getSubElements(
		XSParticle part, Vector list) {
	if (part == null) return;
        XSTerm term = part.getTerm();
	System.out.println("term:"+term);
	if (term instanceof XSElementDeclaration) {
	    XSElementDeclaration el = (XSElementDeclaration)term;
	    if (!list.contains(el))
		list.add(el);	
	} else
	if (term instanceof XSWildcard) {
            XSWildcard wc = (XSWildcard)term;
	    if (wc.getConstraintType()==XSWildcard.NSCONSTRAINT_ANY) 
	        return;
	    StringList lst = wc.getNsConstraintList();	
	    if (wc.getConstraintType()==XSWildcard.NSCONSTRAINT_NOT);
	    for (int i=0; i<lst.getLength(); i++);
	} else
	if (term instanceof XSModelGroup) {
            XSModelGroup mg = (XSModelGroup)term;
            XSObjectList lst = mg.getParticles();
	    for (int i=0; i<lst.getLength(); i++) {
		XSObject obj = lst.item(i);
		if(obj instanceof XSParticle)
		    getSubElements((XSParticle)obj, list);
	    }	
	}
    }

  /**
   * Builds an opening tag with every required attribute set to an empty value, then delegated
   * content, then the closing tag. The tag text is appended to buf, and the whole buffer is
   * returned. Example: required "id" and optional "lang" give `<item id="">` before the content.
   * The name is written without a prefix, even when namespace is set.
   */
  private String getDefaultContent(
    XSModel model,
    StringBuffer buf,
    String name,
    String namespace) {
    XSElementDeclaration decl =
		    model.getElementDeclaration(name, namespace);
    XSCMValidator validator =
		    getValidator(model, name, namespace);

    buf.append("<"+name);
    if (decl!=null) {
	// Add all required attrs
	XSAttributeUse[] uses = getAttributeUses(decl);
	for (int i=0; i<uses.length; i++) {
	    if (uses[i].getRequired()) {
		Object att =
		  uses[i].getAttrDeclaration();
		  buf.append(" "+((XSObject)att).getName()+"=\"\"");
	    }
	}
    }

    buf.append(">");
    // Content is only filled in for complex-typed elements, because getValidator returns null
    // otherwise. A fresh Hashtable is passed on each call.
    if (validator!=null) {
    	// local declarations and recursive models included
    	SchemaValidationDocument.getDefaultContent(decl, buf, false, new Hashtable());
    }
    buf.append("</" + name + ">");
    return buf.toString();
  }

  /**
   * Returns null when the declaration is missing or has a simple type. Otherwise it returns the
   * content-model validator that Xerces builds for the complex type.
   */
  private XSCMValidator getValidator(XSModel model, String name, String namespace) {

    XSElementDeclaration decl = model.getElementDeclaration(name, namespace);

    if (decl == null)
      return null;

    XSTypeDefinition ctype = ((XSElementDecl) decl).getTypeDefinition();

    if (!(ctype instanceof XSComplexTypeDefinition))
      return null;

    XSComplexTypeDecl ct = (XSComplexTypeDecl) ctype;
    XSCMValidator validator =
      ct.getContentModel(new CMBuilder(new CMNodeFactory()));

    return validator;
  }

  /**
   * Only an XSDFACM validator yields names. Any other validator, or null, gives an empty array.
   */
  private Name[] getDefaultContent(XSCMValidator validator)  {

    Vector v = new Vector();

    if (validator instanceof XSDFACM) {
      // follow the transitions of the model, not the state numbers
      XSElementDeclaration[] w = SchemaValidationDocument.getDefaultContentModel(validator);
      for (int s = 0; s < w.length; s++) {
        Name name = new Name();
        name.name = w[s].getName();
        name.namespace = w[s].getNamespace();
        v.add(name);
      }
    }

    return (Name[]) v.toArray(new Name[0]);
  }

  class WildCardList {
	private Vector list_ = new Vector(0);
  }
}
