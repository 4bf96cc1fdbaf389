package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.Attribute;
import butterfly.xmlview.model.Element;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IElement;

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
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.parser.XMLInputSource;

/** SchemaValidationDocument reads and parses schemas using xerces. 
 * It provides various access methods to the grammar models, elements, and types. 
 */ 
public class SchemaValidationDocument {
    
    private XSModel model_;
    private SubstitutionGroupHandler substitutionGroupHandler_;
    /**
     * An inner class, so new instances need an enclosing SchemaValidationDocument.
     */
    class Name {
	public String name;
	public String namespace;
    }
    
    /** the property ID for interning symbols */
    public static final String SYMBOL_TABLE =
        "http://apache.org/xml/properties/internal/symbol-table";
    
    /** the property ID for caching preparsed grammars */
    public static final String GRAMMAR_POOL =
        "http://apache.org/xml/properties/internal/grammar-pool";

    
    // feature identifiers

    /** Namespaces feature id (http://xml.org/sax/features/namespaces). */
    protected static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";
    
    /** Validation feature id (http://xml.org/sax/features/validation). */
    protected static final String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";
    
    /** Schema validation feature id (http://apache.org/xml/features/validation/schema). */
    protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";
    
    /** Schema full checking feature id (http://apache.org/xml/features/validation/schema-full-checking). */
    protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";
    
    /** A big prime number */
    public static final int BIG_PRIME = 2039;
    
    /** Default schema full checking support (false). */
    protected static final boolean DEFAULT_SCHEMA_FULL_CHECKING = false;
    
    /** SchemaValidationDocument constructor initializes the model and substitution group access 
     * @param model the XMLInputSource for schema location.
     **/
    public SchemaValidationDocument(XMLInputSource model){
	// use the xerces grammar preparser to access the grammar models.
	getModel(model);	
    }
    
    
    /** parse the specified language model and print out info about elements, attributes, and types
     * @param language the system identifier of the grammar model
     * @param type the root Element declaration to print information for 
     **/
    public void parse(String language, String type){
        
        // BIG_PRIME is the initial size of the symbol table.
        SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
        XMLGrammarPreparser grammarPreparser = new XMLGrammarPreparser(symbolTable);
        XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();
        
        // The same preparser setup is repeated in createStub and getModel, so a change to features
        // here should be made in all three places.
        grammarPreparser.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);
        grammarPreparser.setProperty(GRAMMAR_POOL, grammarPool);
        grammarPreparser.setFeature(NAMESPACES_FEATURE_ID, true);
        grammarPreparser.setFeature(VALIDATION_FEATURE_ID, true);
        grammarPreparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
        grammarPreparser.setFeature(
                SCHEMA_FULL_CHECKING_FEATURE_ID, true);
        
        try {
	    XMLInputSource grammar = stringToXIS(language);
            final XSGrammar xsg = (XSGrammar) grammarPreparser.preparseGrammar(XMLGrammarDescription.XML_SCHEMA, grammar);
            
            
            // get the XSModel for this grammar
            XSModel xsModel = xsg.toXSModel();
            
            // create the GrammarBucket and SubstitutionGroupHandler
            XSGrammarBucket grammarBucket = new XSGrammarBucket();
            XSNamespaceItemList namespaceItems = xsModel.getNamespaceItems();
            for (int i=0; i<namespaceItems.getLength(); i++){
		grammarBucket.putGrammar((SchemaGrammar)namespaceItems.item(i), true);
            }
            SubstitutionGroupHandler substitutionGroupHandler = new SubstitutionGroupHandler(grammarBucket);
            
            // throw a few tests at the model to see what's up.
 	    
            // get the element declaration
            XSElementDecl e = (XSElementDecl)xsModel.getElementDeclaration(type, null);
            
            if (e != null){
                XSElementDeclaration[] elements = getSubElements(e);
                for (int i=0; i < elements.length; i++){
                    System.out.println("subel:" + elements[i]);
                }
            }
	    
            if (e != null){
		XSComplexTypeDefinition xt = (XSComplexTypeDefinition)e.getTypeDefinition();
		XSComplexTypeDecl decl = (XSComplexTypeDecl)xt;
		System.out.println(e.getName());
		if (xt.getParticle().getMaxOccursUnbounded())
		    System.out.println("infinite");
		else{
		    System.out.println(xt.getParticle().getMaxOccurs());
		}
		XSCMValidator model = decl.getContentModel(new CMBuilder(new CMNodeFactory()));
		Vector v = model.whatCanGoHere(new int[]{2});			
		
		for ( int i=0; i<v .size(); i++){
		    System.out.println(v.elementAt(i)+"");
		}
	    }
            
	    
 	    // now how about all defined elements:
	    XSElementDeclaration[] elements = getElements(xsModel);
	    
	    for (int i = 0; i< elements.length; i++){
		System.out.println("############################");
		System.out.println("<Element>:"+ elements[i]);
		if (elements[i].getTypeDefinition() instanceof XSComplexTypeDefinition){
		    System.out.println("Attributes:");
		    XSAttributeGroupDecl g = ((XSComplexTypeDecl)((XSComplexTypeDefinition) elements[i].getTypeDefinition())).getAttrGrp();
		    XSObjectList o = g.getAttributeUses();
                    System.out.println("grp:" + g);
		    for (int j = 0; j<o.getLength(); j++){
			System.out.println("  @"+((XSAttributeUse)o.item(j)).getAttrDeclaration().getName());
		    }
		}
                XSElementDeclaration[] subelements = getSubElements(elements[i]);
                for (int j=0; j < subelements.length; j++){
                    System.out.println("   " + subelements[j]);
                }
	    }
	    
            String defaultContent = getDefaultContent(xsModel, new StringBuffer(), type, null);
            System.out.println("d:" + defaultContent);            
        }

 	catch(Exception e){
	    e.printStackTrace();
	}
    
    }


    /**
     * Never returns null. A simple type gives an empty array.
     */
    public static XSAttributeUse[] getAttributeUses(XSElementDeclaration decl){
        XSAttributeUse[] ret = new XSAttributeUse[0];
        if (decl.getTypeDefinition() instanceof XSComplexTypeDefinition){
            XSComplexTypeDefinition ctd = (XSComplexTypeDefinition)decl.getTypeDefinition();
            XSObjectList list = ctd.getAttributeUses();
            ret = new XSAttributeUse[list.getLength()];
            for (int j = 0; j<list.getLength(); j++){
                ret[j] = (XSAttributeUse)list.item(j);
            }
            
        }
        return ret;
    }

    /** parse the specified language model and build a stub document with the default content
     * @param language the system identifier of the grammar model
     * @param type the root Element declaration to create the stub for 
     * @return the stub content, or an empty String on failure
     **/
    public String createStub(String language, String type){
        
        SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
        XMLGrammarPreparser grammarPreparser = new XMLGrammarPreparser(symbolTable);
        XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();
        
        grammarPreparser.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);
        grammarPreparser.setProperty(GRAMMAR_POOL, grammarPool);
        grammarPreparser.setFeature(NAMESPACES_FEATURE_ID, true);
        grammarPreparser.setFeature(VALIDATION_FEATURE_ID, true);
        grammarPreparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
        grammarPreparser.setFeature(
                SCHEMA_FULL_CHECKING_FEATURE_ID, true);
        
        try {
	    XMLInputSource grammar = stringToXIS(language);
            final XSGrammar xsg = (XSGrammar) grammarPreparser.preparseGrammar(XMLGrammarDescription.XML_SCHEMA, grammar);
            
            
            // get the XSModel for this grammar
            XSModel xsModel = xsg.toXSModel();
            
            // get the element declaration in the schema's target namespace
            String namespace = ((SchemaGrammar) xsg).getTargetNamespace();
            // Looked up in the schema's target namespace. An unknown name makes element null, so
            // the next line throws and the catch returns an empty string.
            XSElementDecl element = (XSElementDecl)xsModel.getElementDeclaration(type, namespace);
	    
	    XSTypeDefinition typeDef = element.getTypeDefinition();
                
            return getDefaultContent(xsModel, new StringBuffer(), type, namespace);            
        }
        
	catch(Exception e){
	    e.printStackTrace();
            return "";
	}
    }


    /** Build a model of all of the elements and types underlying this Schema document,
     * then return the map of element declarations to their element structures.
     */
    public Hashtable buildElementStructure() throws Exception{
	// Requires getModel to have produced a model. The keys are the element declarations, and every
	// declaration reachable from a global one gets an entry.
	Hashtable map = new Hashtable();
	// get all of the top level elements
	XSElementDeclaration[] topLevel = getTopLevelElements(model_);
	// An empty schema only prints this message and yields an empty map. The array is never null
	// because toArray always returns one.
	if ((topLevel == null) || (topLevel.length < 1)){
	    System.out.println("no top level elements");
	}
	for (int i = 0;i < topLevel.length;i++){
	    buildElement(topLevel[i], map);
	}
	return map;	
    }
    
    
    /** get the XSModel representation for this document.
     * @param source the XMLInputSource for the schema location.
     */
    public XSModel getModel(XMLInputSource source){
        // The model is built only once. After a successful load, later calls return it and ignore
        // the source. If preparsing throws, model_ stays null and the next call tries again.
        if (model_ == null){
            SymbolTable symbolTable = new SymbolTable(BIG_PRIME);
            XMLGrammarPreparser grammarPreparser = new XMLGrammarPreparser(symbolTable);
            XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();
            
            grammarPreparser.registerPreparser(XMLGrammarDescription.XML_SCHEMA, null);
            grammarPreparser.setProperty(GRAMMAR_POOL, grammarPool);
            grammarPreparser.setFeature(NAMESPACES_FEATURE_ID, true);
            grammarPreparser.setFeature(VALIDATION_FEATURE_ID, true);
            grammarPreparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
            grammarPreparser.setFeature(
							    SCHEMA_FULL_CHECKING_FEATURE_ID, true);
            
            try {
                final XSGrammar xsg = (XSGrammar) grammarPreparser.preparseGrammar(XMLGrammarDescription.XML_SCHEMA, source);		
		
                // get the XSModel for this grammar
                model_ = xsg.toXSModel();
                
                // create the GrammarBucket and SubstitutionGroupHandler
                XSGrammarBucket grammarBucket = new XSGrammarBucket();
                // Every namespace in the model goes into the bucket, so substitution groups are
                // resolved across all of the schema's namespaces.
                XSNamespaceItemList namespaceItems = model_.getNamespaceItems();
                for (int i=0; i<namespaceItems.getLength(); i++){
                    grammarBucket.putGrammar((SchemaGrammar)namespaceItems.item(i), true);
                }
		substitutionGroupHandler_ = new XSSubstitutionGroupHandler(grammarBucket);
            }
	    
	    catch(Exception e){
		e.printStackTrace();
	    }
        }
        return model_;
    }
    
    /**
     * The structure is put in the map before its children are built, so a recursive content model
     * refers back to the same instance and the recursion ends. Each declaration yields at most one
     * structure per map.
     */
    private XSElementStructure buildElement(XSElementDeclaration elementDecl, Hashtable map){
	XSElementStructure ret = (XSElementStructure)map.get(elementDecl);
	// have we seen this element yet?
	if (ret != null) return ret;
	
        // get the attribute uses for this element & namespace
        XSAttributeUse attributeUses[] = getAttributeUses(elementDecl);
	
	ret = new XSElementStructure(elementDecl, attributeUses, substitutionGroupHandler_);
	map.put(elementDecl, ret);
	
	// get the sub elements
	XSElementDeclaration subelements[] = getSubElements(elementDecl);
	for (int i = 0; i<subelements.length;i++){
	    XSElementStructure subElement = buildElement(subelements[i], map);
	    ret.addPossibleSubElement(subElement);
	}
	
	return ret;
    }
    
    /**
     * Adds only global declarations, the ones from getComponents. Local declarations are not
     * included, and v is appended to rather than cleared.
     */
    public void getTopLevelElements(XSModel model, Vector v){
	// top level elements of the model (element declarations):
	XSNamedMap elements = model.getComponents(XSConstants.ELEMENT_DECLARATION);
	for (int i=0; i<elements.getLength(); i++){
	    v.add(elements.item(i));
	}	
    }
    
    public XSElementDeclaration[] getTopLevelElements(XSModel model){
	Vector v = new Vector();
	getTopLevelElements(model, v);
	return (XSElementDeclaration[]) v.toArray(new XSElementDeclaration[0]);
    }
    
    public Name[] getTopLevelElementNames(XSModel model){
	Vector v = new Vector();
	XSNamedMap elements = model.getComponents(XSConstants.ELEMENT_DECLARATION);
	// The namespace is null for declarations with no target namespace.
	for (int i=0; i<elements.getLength(); i++){
	    XSObject el = elements.item(i);
	    Name n = new Name();
	    n.name = el.getName();
	    n.namespace = el.getNamespace();
	    v.add(n);
	}
	return (Name[]) v.toArray(new Name[0]);
    }
    
    
    /**
     * Only the direct children named in the type's particle, including those inside nested groups.
     * A simple type gives an empty array.
     */
    private XSElementDeclaration[] getSubElements(XSElementDeclaration e){
	// check the particle.
	XSTypeDefinition t = e.getTypeDefinition();
	Vector v = new Vector();
	if (t instanceof XSComplexTypeDecl){
	    XSComplexTypeDefinition ct = (XSComplexTypeDefinition)t;
	    XSParticle p = ct.getParticle();
	    getSubElements(p, v);
	}
	
	return (XSElementDeclaration[]) v.toArray(new XSElementDeclaration[0]);
    }
    /**
     * Appends every declaration reachable below e that is not already in v. The loop bound is
     * re-read because the recursion grows v. Since getSubElements never re-adds a declaration, a
     * recursive content model still terminates.
     */
    private void getDecendants(XSElementDeclaration e, Vector v){
	// check the particle.
        int start = v.size();
	XSTypeDefinition t = e.getTypeDefinition();
	if (t instanceof XSComplexTypeDecl){
	    XSComplexTypeDefinition ct = (XSComplexTypeDefinition)t;
	    XSParticle p = ct.getParticle();
	    getSubElements(p, v);
            for (int i = start; i < v.size(); i++){
                getDecendants((XSElementDeclaration)v.elementAt(i), v);
            }
	}
    }
    

    /**
     * All global declarations first, then every local and global declaration reachable from them,
     * each listed once. Iterating over the growing vector reaches descendants of descendants.
     */
    private XSElementDeclaration[] getElements(XSModel model){
        Vector result = new Vector();
        getTopLevelElements(model, result);
        for (int i = 0; i < result.size(); i ++) {
            getDecendants((XSElementDeclaration)result.elementAt(i), result);
        }
        return (XSElementDeclaration[]) result.toArray(new XSElementDeclaration[0]);
    }
        
    /**
     * Collects the element declarations reachable through this particle and any nested model
     * groups, in document order. Wildcard terms are ignored. A declaration already in v is not
     * added again, so the result holds no duplicates.
     */
    private void getSubElements(XSParticle p, Vector v) {
	// we might hit a modelgroup. then we need to recurse. ugh.
	if (p == null) return;
	XSTerm xt = p.getTerm();
	if (xt instanceof XSElementDeclaration){
	    XSElementDeclaration e = (XSElementDeclaration)xt;
	    if (!v.contains(e)) v.add(e);
	    }
	else if (xt instanceof XSModelGroup){
	    XSModelGroup mg = (XSModelGroup)xt;
	    XSObjectList l = mg.getParticles();
	    for (int i = 0; i<l.getLength(); i++){
		XSObject o = l.item(i);
		// these might be particles or something
		if (o instanceof XSParticle){
		    XSParticle px =(XSParticle)o;
		    getSubElements(px, v);
		}	
	    }
	
	}
    }
    
    // use the model to get the typedefinition, the validator, and follow the ints until we hit a final 
    // that we can leave.
    private String getDefaultContent(XSModel model, StringBuffer output, String root, String namespace){
        
        // grab the element, type definition, and validator
        XSElementDeclaration xsdElement = model.getElementDeclaration(root, namespace);
        // Null when the root is not declared or has a simple type. Then only the empty root
        // element, with no content, is written.
        XSCMValidator validator = getValidator(model, root, namespace);
        
        // output the root element:
        output.append("<"+root);
        
        // also need its required attributes
	if (xsdElement != null){
	    XSAttributeUse[] attributeUses = getAttributeUses(xsdElement);
	    for (int i = 0; i < attributeUses.length; i++){
		if (attributeUses[i].getRequired()){
		    // Required attributes are written with empty values. Optional ones are omitted.
		    output.append(" " + attributeUses[i].getAttrDeclaration().getName() + "=\"\"");
		}
	    }
	}
        
        output.append(">");
        
        // then we need to grab the required content, local declarations included.
        if (validator != null) {
	    // includeRoot is false because the root tag was already written above.
	    getDefaultContent(xsdElement, output, false, new Hashtable());
        }
        
        // then we close.
        output.append("</"+root+">");
        
        return output.toString();
    }


    /** Get the Default Content for the supplied Element Declaration. 
     * @param element the Element Declaration to use as the root element.
     * @param output the String Buffer to write the content to.
     * @param includeRoot true to add the root element, false to exclude it.
     * @param ancestors the declarations being expanded, which are not expanded again.
     * @return the default content from this grammar in a String.
     */
    public static String getDefaultContent(XSElementDeclaration element, StringBuffer output, boolean includeRoot, Hashtable ancestors){
        // grab the element, type definition, and validator
        XSCMValidator validator = getValidator(element);
        
        // output the root element with its required attributes:
        if (includeRoot) {
	    // includeRoot decides whether this element's own tags and required attributes are written.
	    // With false, only its default children are written.
	    output.append("<"+element.getName());
	    if (element != null){
		XSAttributeUse[] attributeUses = getAttributeUses(element);
		for (int i = 0; i < attributeUses.length; i++){
		    if (attributeUses[i].getRequired()){
			output.append(" " + attributeUses[i].getAttrDeclaration().getName() + "=\"\"");
		    }
		}
	    }
	    output.append(">");
        }
        
        // then we need to grab the required content.
        if (validator != null) {
	    // The declaration stays in ancestors only while its own children are expanded. A child
	    // already on the current path is skipped, which cuts off recursive types. The same
	    // declaration can still be expanded again in a sibling branch.
	    ancestors.put(element, element);
	    XSElementDeclaration[] defaults = getDefaultContentModel(validator);
	    for  (int i=0; i < defaults.length; i++){
		// A child already being expanded higher up writes nothing at all, not even an empty tag.
		if (ancestors.get(defaults[i]) == null)
		    getDefaultContent(defaults[i], output,  true, ancestors);
	    }
	    ancestors.remove(element);
        }
        
        // then we close.
        if (includeRoot)
	    output.append("</"+element.getName()+">");
        
        return output.toString();
    }

    /** Add the required attributes and the default child elements of the supplied
     * Element Declaration to the given element, recursively.
     * @param element the Element Declaration describing the element.
     * @param current the element to fill in.
     * @param ancestors the declarations being expanded, which are not expanded again.
     */
    public static void getDefaultContent(XSElementDeclaration element, IElement current, Hashtable ancestors){
        // grab the element, type definition, and validator
        XSCMValidator validator = getValidator(element);
        
        if (element != null){
	    XSAttributeUse[] attributeUses = getAttributeUses(element);
	    for (int i = 0; i < attributeUses.length; i++){
		if (attributeUses[i].getRequired()){
		    // Only required attributes that are still absent are added, so values already on the
		    // element are kept. The placeholder value is the attribute type's name, which is null
		    // for an anonymous type.
		    if (current.getAttribute(attributeUses[i].getAttrDeclaration().getName()) == null){
                        Attribute newAttr = new Attribute(attributeUses[i].getAttrDeclaration().getName());
                        XSTypeDefinition type = attributeUses[i].getAttrDeclaration().getTypeDefinition();
                        newAttr.setData(type.getName());
                        current.addAttribute(newAttr);
                    }
                }
	    }
	}
        
        // The node is refreshed after its attributes change and before any children are added to
        // it.
        if (current.getDocument() != null)
            current.getDocument().updateNode(current, true);
        
        // then we need to grab the required content.
        if (validator != null) {
	    // Same ancestor rule as the String form. An element already being expanded higher up is
	    // not created again.
	    ancestors.put(element, element);
	    XSElementDeclaration[] defaults = getDefaultContentModel(validator);
	    for  (int i=0; i < defaults.length; i++){
                if (ancestors.get(defaults[i]) != null)
                    continue;
                Element child = new Element(defaults[i].getName());
                // An unqualified child gets the parent's prefix when the parent has one.
                if (defaults[i].getNamespace() == null){
                    if (current.getPrefix() != null){
                        child.setName(current.getPrefix() + ":" + child.getName());
                        
                    }
                    
                }
                else if (defaults[i].getNamespace().equals(
                current.getNameSpace()) && current.getPrefix() != null){                    
                    child.setName(current.getPrefix() + ":" + child.getName());
                }
                else if ((current.getDocument() != null) && (current.getDocument() instanceof XmlDocument)){
                    
                    String prefix = ((XmlDocument)current.getDocument()).getPrefixForNamespace(defaults[i].getNamespace());
                    // With no prefix bound for that namespace, the child declares it as its
                    // default namespace instead.
                    if (prefix != null){
                        child.setName(prefix + ":" + child.getName());
                    }
                    else{
                        Attribute namespace = new Attribute("xmlns", defaults[i].getNamespace());
                        child.addAttribute(namespace);
                    }
                }
                child.setEndTagStart(1);                
                // Appended after any existing children, going through the document when there is
                // one so that it records the insertion.
                if (current.getDocument() != null)
                    current.getDocument().addChild(current, child, current.childCount(), true);
                else
                    current.addChild(child);
		// Children are filled in after being attached, so each one can see its parent's document
		// and prefix.
		getDefaultContent(defaults[i], child, ancestors);
	    }            
	    ancestors.remove(element);
        }
    }

    
    /** Get the Validator for the specified Element Declaration object.
     * @param element the Element Declaration.
     * @return the Validator representing the grammar for this element.
     */
    public static XSCMValidator getValidator(XSElementDeclaration element){
        // A new content model is built on every call, so callers should reuse the validator rather
        // than ask for it repeatedly. Simple types give null.
        if (element == null) return null;
	XSTypeDefinition x = ((XSElementDecl)element).getTypeDefinition();
        if (x instanceof XSComplexTypeDefinition){
	    XSComplexTypeDecl t = (XSComplexTypeDecl)x;
            return t.getContentModel(new CMBuilder(new CMNodeFactory()));
        }
        return null;
    }
    
    
    /** Get the Validator for the specified Element Declaration object.
     * @param model the XSModel representing the grammar specification.
     * @param root the root Element to use in generating the content model.
     * @param namespace the Namespace URI to use for the root Element.
     * @return the Validator 
     */
    private XSCMValidator getValidator(XSModel model, String root, String namespace){
        XSElementDeclaration element = model.getElementDeclaration(root, namespace);
        if (element == null) return null;
	XSTypeDefinition x = ((XSElementDecl)element).getTypeDefinition();
        if (x instanceof XSComplexTypeDefinition){
	    XSComplexTypeDecl t = (XSComplexTypeDecl)x;
            return t.getContentModel(new CMBuilder(new CMNodeFactory()));
        }
        return null;
    }
    
    
    /** Get the Default (required) content for this content model.
     * @param validator the content model in which to search for the required content.
     * @return the content as an array of Name objects.
     */
    private Name[] getDefaultContent(XSCMValidator validator){
        // Parallel to getDefaultContentModel, with index i in the result naming declaration i.
        XSElementDeclaration[] defaults = getDefaultContentModel(validator);
        Name[] result = new Name[defaults.length];
        for (int i = 0; i < defaults.length; i++){
            result[i] = new Name();
            result[i].name = defaults[i].getName();
            result[i].namespace = defaults[i].getNamespace();
        }
        return result;
    }

    /** Get the Default (required) content for this content model.
     * @param validator the content model in which to search for the required content.
     * @return the content as an array of XSElementDeclaration objects.
     */
    public static XSElementDeclaration[] getDefaultContentModel(XSCMValidator validator){
        Vector result = new Vector();
        // follow the content model from its start, taking the first element
        // declaration it offers, until the model can end.
        int[] state = validator.startContentModel();
        // Follow the content model from its start state, always taking the first element
        // declaration it offers, until the model may end. This gives one shortest run of required
        // children. A negative first state entry means the validator has hit its error state, so
        // the loop stops there too.
        while(state[0] >= 0 && !validator.endContentModel(state)){
            Vector v = validator.whatCanGoHere(state);
            // Stop when nothing is offered or the first option is not an element declaration, such
            // as a wildcard. Anything required after that point is left out of the result.
            if ((v.size() < 1) || !(v.elementAt(0) instanceof XSElementDecl)) break;
            XSElementDecl decl = (XSElementDecl)v.elementAt(0);
            // The handler wraps an empty grammar bucket, so substitution group members are not
            // matched. Only the declaration itself drives the transition.
            validator.oneTransition(new QName(null, decl.getName(), decl.getName(), decl.getNamespace()), state,
                new SubstitutionGroupHandler(new XSGrammarBucket()));
            result.add(decl);
        }
        return (XSElementDeclaration[]) result.toArray(new XSElementDeclaration[0]);
    }
    
    
    /** Convert the system identifier of the grammar to a XMLInput source.
     * @param input the system identifier of the grammar.
     * @return the input source representing the grammar
     */
    private static XMLInputSource stringToXIS(String input){
	// Only the system identifier is set. There is no public identifier or base identifier.
	return new XMLInputSource(null, input, null);
	
    }
    
    public static void main(String[] args){
	System.out.println("loading grammar....");
        
	// start with loading the grammar
	XSModel model = new SchemaValidationDocument(new XMLInputSource(args[0], args[0], args[0])).getModel();
	
	System.out.println("Model Groups:");
	// model groups
	XSNamedMap model_groups = model.getComponents(XSConstants.MODEL_GROUP_DEFINITION);
	for (int i=0; i<model_groups.getLength(); i++){
	    System.out.println(model_groups.item(i));
	}
	
	System.out.println("Elements:");
	// element definitions
	XSNamedMap elements = model.getComponents(XSConstants.ELEMENT_DECLARATION);
	for (int i=0; i<elements.getLength(); i++){
	    System.out.println(elements.item(i));	    
        }
	
	System.out.println("Attributes:");
	// attribute definitions
	XSNamedMap attributes = model.getComponents(XSConstants.ATTRIBUTE_DECLARATION);
	for (int i=0; i<attributes.getLength(); i++){
	    System.out.println(attributes.item(i));	    
	}
    }
    
    
    /**
     * Null until getModel has completed successfully.
     */
    public SubstitutionGroupHandler getSubstitutionGroupHandler(){
	return substitutionGroupHandler_;
    }

    /** Returns the XSModel for this Document's associated schema.
     * @return the XSModel representing this document's schema.
     */
    public XSModel getModel(){
        return model_;
    }
} // class SchemaValidationDocument
