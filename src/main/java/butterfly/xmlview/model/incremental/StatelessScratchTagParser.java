/*
 * Classifies and validates the text of one ScratchTag and returns a TagInfo with the tag's kind,
 * name, attributes or properties, validity and an error message. It can also return null while the
 * tag is locked or still open. parse is the entry point. It tests prefixes and suffixes of the
 * text in a fixed order, hands DTD children to parseDTD and DOCTYPE declarations to parseDoctype,
 * and otherwise splits the tag body into tokens and runs a small attribute state machine over
 * them. DTD declarations are checked either by acceptor objects fed one character at a time, or by
 * helper methods that take turns reading one shared Tokenizer, so the order of those calls decides
 * what each helper sees. The only state written across calls is the content-model transition
 * table, built once into a static field.
 */
package butterfly.xmlview.model.incremental;

import butterfly.xmlview.model.AttributeInfo;
import butterfly.xmlview.model.AttributeParser;
import butterfly.xmlview.model.DocumentRoot;
import butterfly.xmlview.model.PrefixMappingWarningMarker;
import butterfly.xmlview.model.ScratchTag;
import butterfly.xmlview.model.TagInfo;
import butterfly.xmlview.model.interfaces.IAcceptor;
import butterfly.xmlview.model.interfaces.IDTDNode;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.interfaces.IScratchTagState;
import butterfly.xmlview.model.interfaces.ITagInfo;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * No per-call state is kept in fields: each parse method builds its own tokenizer or acceptor. The
 * only field written after class loading is the lazily built cmStates_ table, which every later
 * call reads.
 */
public class StatelessScratchTagParser
{
    /**
     * Logger instance for this class
     */
    private static final Logger logger_ = Logger.getLogger
                                              (StatelessScratchTagParser.class);

    /**
     * Content model parser states and token types
     */
    static int START_STATE = 0;
    /**
     * Content-model states double as row indexes into the nine-row table from getCMStates, so
     * these values must stay between 0 and 8. parseCM stops as soon as it lands in ERROR_STATE, so
     * the transitions of that row are never looked up.
     */
    static int OPEN_PAREN_STATE = 1;
    static int CLOSE_PAREN_STATE = 7;
    static int NO_CM_STATE = 2;
    static int TYPE_STATE = 3;
    static int QUANTIFIER_STATE = 4;
    static int COMMA_STATE = 5;
    static int ERROR_STATE = 6;
    static int OR_STATE = 8;
    /**
     * Token types are column indexes into the seven-column table and are what getCMType returns.
     * getCMType never returns ALPHA_TYPE, so that column keeps its default of 0 in every row.
     */
    static int OPEN_PAREN_TYPE = 0;
    static int CLOSE_PAREN_TYPE = 1;
    static int COMMA_TYPE = 2;
    static int QUANTIFIER_TYPE = 3;
    static int ALPHA_TYPE = 4;
    static int ALPHA_NUMERIC_TYPE = 5;
    static int OR_TYPE = 6;
    /**
     * Built on the first getCMStates call and reused afterwards. Every caller gets the same array,
     * so writing into it would change the transitions for all later parses.
     */
    private static int[][] cmStates_ = null;

    /**
     * Returns true if the given string represents the beginning of a CDATA
     * section
     */
    protected boolean isCDATAStart (String s)
    {
        // The prefix test is exact and case-sensitive, so "<![cdata[" or text with leading blanks
        // returns false.
        if (s.startsWith ("<![CDATA["))
        {
            return true;
        } // end of if ()

        return false;
    }

    /**
     * True if the string contains none of the characters that are
     * forbidden in an XML identifier.
     */
    protected boolean isValidIdentifier (String s)
    {
        char c = 32;

        // Letters, digits and spaces pass outright, and any other character fails only if it is
        // one of the listed delimiters. So "xmlns:svg", "a-b" and "a_b" are accepted while "a=b"
        // or "x>" are rejected. An empty string has nothing to reject and returns true.
        for (int i = 0; i < s.length (); i++)
        {
            c = s.charAt (i);

            if (! (Character.isLetterOrDigit (c) || (c == ' '))) {
                if ((c == ' ') || (c == '<') || (c == '>') || (c == '{') ||
                        (c == '}') || (c == ';') || (c == '&') || (c == '@') ||
                        (c == '(') || (c == ')') || (c == '=') || (c == '"') ||
                        (c == '[') || (c == ']') || (c == '!'))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Classifies the whole tag text in a fixed order: locking, XML declaration, comment and CDATA
     * starts, bare end markers, DTD children, "<!" forms, then ordinary tags. The order matters. A
     * DTD child such as "<!ELEMENT a -->" is reported as COMMENT_END before parseDTD ever sees it.
     * Returns null while the tag is locked or, past the early checks, not yet closed, so callers
     * must handle a null result.
     */
    public synchronized TagInfo parse (ScratchTag s)
    {
        String str = s.getText ();
        IScratchTagState currentState = s.getCurrentState ();
        TagInfo info = null;
        StringTokenizer tokenizer = null;

        // A locked tag is not inspected at all and yields null.
        if (s.isLocked ())
        {
            info = null;

            return info;
        }

        /**
         * Check for <?xml declaration - i.e <?xml version="1.0"?>
         */
        if (str.startsWith ("<?xml "))
        {
            // Only the "<?xml " form with a trailing space is caught here. A closed one goes to
            // parseXmlDeclaration and an open one is reported invalid. Spellings such as "<?XML"
            // or "<?xml?>" are left to the case-insensitive match further down, which requires the
            // tag to be closed.
            info = new TagInfo (ITagInfo.XML_DECLARATION);

            if (s.getCurrentState() == ScratchTag.CLOSED_STATE)
                return parseXmlDeclaration (s);

            info.setValid (false);
            info.setErrorMessage("Missing \"?>\"");
            return info;
        } // end of if ()
        else if (str.startsWith ("<!--")) /* <!-- Comment section --> */
        {
            // An unterminated comment keeps type COMMENT_START and is marked valid, while still
            // carrying the message about the missing "-->".
            info = new TagInfo (ITagInfo.COMMENT_START);

            if (str.endsWith ("-->"))
            {
                info.setValid (true);
                info.setType (ITagInfo.COMMENT);

                return info;
            }
            else if (true) {
                info.setValid (true);
                info.setErrorMessage
                                ("The comment does not have a matching \"-->\"");

                return info;
            }
        } // end of if ()
        else if (isCDATAStart (str)) {
            // A complete CDATA section is one CDATA_TAG, and an open one becomes CDATA_START,
            // valid but with a message. Both return before the closed-state check, so CDATA is
            // classified while it is still being typed.
            if (str.endsWith ("]]>")) {
                info = new TagInfo (ITagInfo.CDATA_TAG);
                info.setValid (true);
                return info;
            } // end of if ()
            else {
                info = new TagInfo (ITagInfo.CDATA_TAG);
                info.setType (ITagInfo.CDATA_START);
                info.setErrorMessage
                             ("The CDATA section does not have an ending \"]]>\"");
                info.setValid (true);
                return info;
            } // end of else
        }

        // Texts that only close a construct are recognised by suffix: CDATA_END for "]]>",
        // DOCTYPE_END_TAG for a trimmed "]>", COMMENT_END for "-->". These checks run before the
        // DTD dispatch, so inside a DTD such a text is still classified here.
        if (str.endsWith ("]]>")) {
            info = new TagInfo (ITagInfo.CDATA_TAG);
            info.setType (ITagInfo.CDATA_END);
            info.setValid (true);
            return info;
        } // end of if ()
        else if (str.trim().equals("]>")) {
            info = new TagInfo (ITagInfo.DOCTYPE_END_TAG);
            info.setValid (true);
            info.setErrorMessage ("There is not a matching \"<!DOCTYPE\"");
            return info;
        }
        else if (str.endsWith ("-->")) {
            info = new TagInfo (ITagInfo.COMMENT_END);
            info.setValid (true);
            info.setErrorMessage
                      ("The comment end mark does not have a matching \"<!--\"");
            return info;
        }

        // Any child of a DTD node other than a comment or CDATA goes to parseDTD whatever its
        // state. parseDTD itself rejects texts that are not closed.
        if ( (s.getParent () instanceof IDTDNode) && ! (str.startsWith("<!--") || str.startsWith("<![CDATA"))) {
            return parseDTD (s);
        } // end of if ()


        if (str.startsWith("<!"))
        {
            // A DOCTYPE is accepted only directly under the DocumentRoot, only when the document
            // has no DTD yet, and only before the first element. With the root element at child
            // index 1 and this tag at index 3 the result is invalid. When there is no root element
            // yet, the ordering check is skipped.
            if (str.startsWith("<!DOCTYPE"))
            {
                if (s.getParent() instanceof DocumentRoot)
                {
                    if (((DocumentRoot) s.getParent()).hasDTD())
                    {
                        info = new TagInfo(ITagInfo.DOCTYPE_SECTION);
                        info.setValid(false);
                        info.setErrorMessage
                                ("A DTD is already declared for " +
                                 "this document");
                        return info;
                    }
                    else
                    {
                        // Check if this is the first <!DOCTYPE; if it is
                        // then make sure the XML document root doesn't
                        // already exist before it:
                        IElement root =
                                ((DocumentRoot) s.getParent()).firstElement();

                        if (root != null)
                        {
                            int rootIndex = s.getParent().indexOfChild(root);
                            int doctypeIndex =
                                    s.getParent().indexOfChild(s);

                            if (doctypeIndex > rootIndex)
                            {
                                info = new TagInfo(ITagInfo.DOCTYPE_SECTION);
                                info.setValid(false);
                                info.setErrorMessage
                                                ("A DTD must be declared "
                                                 + "before the root element of a "
                                                 + "document");
                                return info;
                            }
                        }

                        return parseDoctype(s);
                    }
                }
                else
                {
                    info = new TagInfo(ITagInfo.DOCTYPE_SECTION);
                    info.setValid(false);
                    info.setErrorMessage
                            ("A DTD must be declared before "
                             + "the root element of a document");
                    return info;
                }
            }
            else
            {
                // Other "<!" forms still being typed return null. Closed ones, and those in any
                // other state, fall through to the generic checks below.
                if (currentState == ScratchTag.TEXT_STATE) // If we're still parsing
                {
                    return null;
                }
            }
        }

        // Every check from here on needs the full tag text, so an unclosed tag yields null instead
        // of an error.
        if (! (currentState.equals (ScratchTag.CLOSED_STATE)))
        {
            return null;
        }

        // Lower-casing lets "<?XML version='1.0'?>" through, and the class [\s?] also admits
        // "<?xml?>". Neither matched the earlier prefix test.
        if (str.toLowerCase().matches (
                    "<\\?xml[\\s?][\\s\\S]*")) {
            return parseXmlDeclaration (s);
        } // end of if ()


        // Drops the first and last characters, which are the angle brackets of a closed tag, and
        // trims, so "<a x='1'/>" becomes "a x='1'/".
        str = str.substring (1, str.length () - 1).trim ();

        // See if this is a comment
        if (s.getText().trim().startsWith("<!--"))
        {
            // The earlier comment checks compare untrimmed text, so a comment arrives here only
            // when leading whitespace hid its "<!--". The trimmed text then decides whether it is
            // complete.
            info = new TagInfo(ITagInfo.COMMENT);
            info.setValid(true);

            if (! (s.getText ().trim ().endsWith ("-->")))
            {
                info.setValid(false);
                info.setErrorMessage("Comments must end with \"-->\"");
            }

            return info;
        }

        // An empty body such as "<>" or "< >" has no name to read.
        if (str.length () < 1)
        {
            info = new TagInfo (ITagInfo.START_TAG);
            info.setErrorMessage ("The tag's name is invalid.");
            info.setValid (false);
            return info;
        }

        String text;

        // Delimiters are returned as tokens, so "a x='1'" yields "a", " ", "x", "=", "'", "1",
        // "'". The state machine below relies on seeing each blank, quote and equals sign as its
        // own token.
        tokenizer = new StringTokenizer (str, " =\"\'/?[", true);

        text = tokenizer.nextToken ();
        info = new TagInfo (ITagInfo.START_TAG);
        info.setValid (true);

        // A leading "/" makes this an END_TAG, and the name is the following token. A slash with
        // nothing after it means there is no name.
        if (text.equals ("/")) {
            info.setType (ITagInfo.END_TAG);

            if (! (tokenizer.hasMoreTokens ())) {
                info.setErrorMessage ("The tag's name is invalid.");
                info.setValid (false);
                return info;
            } // end of if ()
            else {
                text = tokenizer.nextToken ();
            } // end of else
        }

        // For a processing instruction the body is "?target data?". The target must be a valid
        // identifier, and every remaining token is collected as data.
        if (text.equals ("?")) {
            info.setType (ITagInfo.PROCESSING_INSTRUCTION);

            if (! (tokenizer.hasMoreTokens ())) {
                info.setErrorMessage
                                ("The processing instruction must begin with the name of the target.");
                info.setValid (false);
                return info;
            }

            text = tokenizer.nextToken ();

            if (isValidIdentifier (text)) {
                info.setName (text);

                // Worked example: "?target some data?" gives tokens "?", "target", " ", "some", "
                // ", "data", "?". The collected data is " some data?", and dropping its final "?"
                // and trimming leaves "some data".
                StringBuffer pcdata = new StringBuffer ();

                boolean lastTokenWasQuestion = false;

                // Only whether the final token was "?" is remembered, so a "?" inside the data is
                // fine as long as the body also ends with one.
                while (tokenizer.hasMoreTokens()) {
                    text = tokenizer.nextToken();
                    pcdata.append (text);

                    if (text.equals ("?")) {
                        lastTokenWasQuestion = true;
                    } // end of if ()
                    else {
                        lastTokenWasQuestion = false;
                    } // end of else
                }

                if (! (lastTokenWasQuestion)) {
                    info.setErrorMessage
                                    ("The processing instruction must end with \"?>\"" +
                                     ". '" + text + "'");
                    info.setValid (false);
                    return info;
                }

                // the data runs up to the closing "?"
                info.setData(pcdata.substring (0, pcdata.length () - 1).trim ());
                return info;
            } // end of if ()
            else {
                info.setErrorMessage ("The name of the processing instruction's" +
                                      " target is invalid.");
                info.setValid (false);
                return info;
            } // end of else
        } // end of if ()
        else if (text.equals ("!")) {
            // A lone "!" token, as in "<! x>", ends parsing with a valid START_TAG that has no
            // name or attributes. "<!x>" instead yields the single token "!x", which the
            // identifier check below rejects.
            return info;
        } // end of if ()
        else if (isValidIdentifier (text)) {
            info.setName (text.trim ());
        } // end of else-if
        else {
            info.setErrorMessage ("The tag's name is invalid.");
            info.setValid (false);
            return info;
        }

        // Post-increment numbers the local states 0 to 6 in declaration order: ATTRIBUTENAME 0,
        // EQUAL 1, OPENQUOTE 2, AFTERNAME 3, AFTERSLASH 4, INVALID 5, ATTRIBUTEVALUE 6. Parsing
        // starts in AFTERNAME because the tag name has already been consumed, so a blank or "/"
        // must come next.
        int state = 0;
        int ATTRIBUTENAME = state++;
        int EQUAL = state++;
        int OPENQUOTE = state++;
        int AFTERNAME = state++;
        int AFTERSLASH = state++;
        int INVALID = state++;
        int ATTRIBUTEVALUE = state++;
        StringBuffer value = null;
        state = AFTERNAME;

        // Single quotes can't appear inside single-quoted values
        // like <tag attName='Weasel's nest'>
        boolean isSingleQuote = false;
        AttributeInfo attInfo = null;
        // Collects the xmlns:prefix declarations made on this same tag, keyed by prefix, so the
        // tag's own prefix can be resolved before the parent is asked.
        Hashtable namespaces = new Hashtable (1);

        // One buffer serves every attribute value and is emptied after each closing quote.
        value = new StringBuffer ();

        while (tokenizer.hasMoreTokens ()) {
            text = tokenizer.nextToken ();

            //Don't remove whitespace in the attribute value
            if ((state != ATTRIBUTEVALUE) && (state != AFTERNAME) &&
                    (text.trim ().length () < 1)) {
                // Blank tokens are dropped except inside a value and right after a name or value,
                // where the first blank is the required separator. In "a  x='1'" the first blank
                // moves AFTERNAME to ATTRIBUTENAME and the second is skipped.
                continue;
            }

            // Here a "/" marks a self-terminating tag, which an end tag may not have. Any other
            // token must be a valid identifier and opens a new AttributeInfo.
            if (state == ATTRIBUTENAME) {
                if (text.equals ("/") ){
                    if (info.getType() != ITagInfo.END_TAG) {
                        info.setType (ITagInfo.SELF_TERMINATING_TAG);
                        state = AFTERSLASH;
                    }
                    else {
                        info.setErrorMessage ("Unexpected \"/\" encountered");
                        info.setValid (false);
                        return info;
                    }
                } // end of if ()
                else {
                    if (! (isValidIdentifier(text))) {
                        info.setErrorMessage ("Invalid attribute name: " + text);
                        info.setValid (false);
                        return info;
                    } // end of if ()
                    else {
                        attInfo = new AttributeInfo();
                        attInfo.name = text;
                        state = EQUAL;
                    }
                } // end of else
            } // end of if ()
            else if (state == EQUAL) {
                // Only "=" may follow an attribute name. Blanks around it were already skipped, so
                // "x = '1'" is accepted.
                if (text.equals ("=")) {
                    state = OPENQUOTE;
                } // end of if ()
                else {
                    info.setErrorMessage ("Missing \"=\" after attribute name");
                    info.setValid (false);
                    return info;
                } // end of else
            } // end of if ()
            else if (state == OPENQUOTE) {
                // The kind of opening quote is remembered so the other kind counts as ordinary
                // value text. In x="it's" the "'" is appended to the value.
                if ( ((text.equals ("\"") || text.equals ("\'")))) {
                    if (text.equals("\'")) {
                        isSingleQuote = true;
                    } // end of if ()
                    state = ATTRIBUTEVALUE;
                } // end of if ()
                else {
                    info.setErrorMessage ("Missing \"\"\" after the attribute named: "
                                          + attInfo.name);
                    info.setValid (false);
                    return info;
                }
            } // end of if ()
            else if (state == ATTRIBUTEVALUE) {
                // Only the matching quote ends a value. Every other token, blanks included, is
                // appended as it is.
                if ( ((!isSingleQuote && text.equals ("\"")) ||
                      (isSingleQuote && text.equals("\'")))) {
                    if (isSingleQuote && text.equals ("\"")) {
                        String c = "\"";

                        if (! (isSingleQuote)) {
                            c = "\'";
                        } // end of if ()
                        info.setErrorMessage
                                        ("Unexpected \"" + c +
                                         "\" after the attribute named: " + attInfo.name);
                        info.setValid (false);
                        return info;
                    } // end of if ()

                    // The value is stored, the buffer cleared and the state set back to AFTERNAME,
                    // so a blank or "/" must follow the closing quote.
                    isSingleQuote = false;
                    state = AFTERNAME;
                    attInfo.value = value.toString();
                    value.delete(0, value. length());

                    // For xmlns:svg="u" the key is "svg" and "u" is recorded under it. A plain
                    // xmlns attribute does not start with "xmlns:" and is not recorded.
                    if (attInfo.name.startsWith ("xmlns:")) {
                        String key = "default";
                        int index = attInfo.name.indexOf(':');

                        if (index > -1) {
                            key = attInfo.name.substring(index+1);
                        } // end of if ()

                        namespaces.put(key, attInfo.value);
                    } // end of if ()

                    // Duplicates are found by looking the name up among the attributes already
                    // added, so the second x in "<a x='1' x='2'>" makes the tag invalid.
                    if (info.getAttribute(attInfo.getName()) == null) {
                        info.addAttribute(attInfo);
                        attInfo = null;
                    } // end of if ()
                    else {
                        // Duplicate attribute!
                        info.setErrorMessage
                                        ("Duplicate attribute declaration:" + attInfo.getName());
                        info.setValid(false);
                        return info;
                    } // end of else


                } // end of if ()
                else {
                    value.append (text);
                } // end of else
            } // end of else-if
            else if (state == AFTERNAME) {
                // After a name or a closing quote only a blank or "/" may come, so "x='1'y='2'"
                // fails at "y" with an unexpected-text message.
                if (text.equals ("/") ){
                    if (info.getType() != ITagInfo.END_TAG)
                        info.setType (ITagInfo.SELF_TERMINATING_TAG);
                    else {
                        info.setErrorMessage ("Unexpected \"/\" encountered");
                        info.setValid (false);
                        return info;
                    }
                    state = AFTERSLASH;
                } // end of if ()
                else if (text.equals (" ") || text.equals ("\n") ||
                         (text.trim ().length () < 1)) {
                    state = ATTRIBUTENAME;
                } // end of else-if
                else {
                    info.setErrorMessage ("Unexpected text: \"" + text + "\"");
                    info.setValid (false);

                    return info;
                }
            } // end of else-if
            else if (state == AFTERSLASH) {
                // Blank tokens are skipped in this state, so "<a / >" is accepted, but any other
                // token after the slash is an error.
                info.setErrorMessage ("Nothing expected after \"/\"");
                info.setValid (false);
                return info;
            } // end of else-if
        }

        // Running out of tokens mid-attribute is an error: "<a x='1>" ends in ATTRIBUTEVALUE, "<a
        // x=>" in OPENQUOTE and "<a x>" in EQUAL. Ending in AFTERNAME, ATTRIBUTENAME or AFTERSLASH
        // is accepted.
        if (state == ATTRIBUTEVALUE) {
            info.setErrorMessage
                         ("Unmatched \"\"\" after the attribute: " + attInfo.name);
            info.setValid (false);
            return info;
        } // end of if ()
        else if (state == OPENQUOTE) {
            info.setErrorMessage
                         ("Missing value for the attribute: " + attInfo.name);
            info.setValid (false);
            return info;
        } // end of if ()
        else if (state == EQUAL) {
            info.setErrorMessage
                         ("Missing \"=\" after the attribute: " + attInfo.name);
            info.setValid (false);
            return info;
        }

        // The type is re-derived from the raw trimmed text, so any text ending in "/>" is typed
        // SELF_TERMINATING_TAG.
        if (s.getText().trim().endsWith("/>"))
        {
            info.setType(ITagInfo.SELF_TERMINATING_TAG);
        }

        // For a non-end tag such as "svg:rect", the prefix "svg" is looked up first among this
        // tag's own xmlns declarations, then through the parent element's resolvePrefix. A parent
        // that is not an element cannot resolve anything. An unresolved prefix adds a warning
        // marker but leaves the tag valid.
        if (!info.isEndTag())
        {
            String name = info.getName();
            int colon = name.indexOf(':');

            if (colon > -1)
            {
                String prefix = name.substring(0, colon);

                if (namespaces.get(prefix) == null)
                {
                    INode parent = s.getParent();

                    if (parent instanceof IElement)
                    {
                        if (((IElement) parent).resolvePrefix(prefix) == null)
                        {
                            String message = "Undefined namespace prefix:"
                                             + prefix;
                            PrefixMappingWarningMarker marker =
                                    new PrefixMappingWarningMarker(message);
                            info.addMarker(marker);
                        }
                    }
                    else
                    {
                        String message = "Undefined namespace prefix:" +
                                         prefix;
                        PrefixMappingWarningMarker marker =
                                new PrefixMappingWarningMarker(message);
                        info.addMarker(marker);
                    }
                }
            }
        }

        return info;
    }

    /**
     * Reads one attribute definition as name, type and default from the remaining tokens, so at
     * least three must be left. countTokens is checked up front to choose which missing part to
     * report.
     */
    public ParseResult parseAttribute (StringTokenizer st)
    {
        ParseResult pr = new ParseResult ();
        int c = st.countTokens ();

        if (c < 1) {
            pr.valid = false;
            pr.value = "No attribute name specified";
            return pr;
        }
        else if (c < 2) {
            pr.valid = false;
            pr.value = "No attribute type specified";
            return pr;
        }
        else if (c < 3) {
            pr.valid = false;
            pr.value = "No default value for the attribute specified";
            return pr;
        } // end of else-if

        // ok, we have something:
        String name = st.nextToken ();
        String type = st.nextToken ();

        // An enumerated type split by blanks is rejoined by concatenating tokens until one ends in
        // ")". The loop stops while one token remains, so a default is still left. Tokens "(a",
        // "|", "b)", "#IMPLIED" give the type "(a|b)" and the default "#IMPLIED".
        if (type.startsWith ("(") && (! (type.endsWith (")"))) )
        {
            boolean notated = false;

            while (st.countTokens () > 1)
            {
                type += st.nextToken ();

                if (type.endsWith (")"))
                {
                    notated = true;
                    break;
                } // end of if ()
            }

            if (! (notated))
            {
                pr.valid = false;
                pr.value = "Missing \")\" after attribute type";
                return pr;
            }
        }

        String defValue = st.nextToken ();
        Attribute at = new Attribute ();

        if (isValidIdentifier (name))
        {
            at.name = name;
            at.type = type;
        } // end of if ()
        else
        {
            // Return error:
            pr.valid = false;
            pr.value = name + " is not a valid attribute name";
            return pr;
        }

        // #FIXED sets the fixed flag and moves on to the next token, which then must be the quoted
        // value.
        if (defValue.equals ("#FIXED"))
        {
            if (! (st.hasMoreTokens ()))
            {
                pr.valid = false;
                pr.value = "#FIXED must be followed by a value";
                return pr;
            }

            at.fixed = true;
            defValue = st.nextToken();
        }

        // A default is accepted only as one of the keywords or as a token that starts and ends
        // with a double quote. A single-quoted or bare default falls to the last branch.
        if (defValue.equals ("#REQUIRED") || defValue.equals ("#IMPLIED") ||
                defValue.equals("#FIXED"))
        {
            // A keyword, nothing more to check
        }
        else if (defValue.startsWith ("\""))
        {
            if (! (defValue.endsWith ("\"")))
            {
                pr.valid = false;
                pr.value = "Missing \"\"\" after the attribute's default value";
                return pr;
            }
        }
        else
        {
            // This is an error... missing #REQUIRED or #IMPLIED, etc..
            pr.valid = false;
            pr.value = "Missing \"\"\" before the attribute's default value";

            return pr;
        }

        // On success data carries the Attribute and value is left unset, so callers take the
        // result from data.
        at.defaultvalue = defValue;

        pr.valid = true;
        pr.data = at;

        return pr;
    }

    public TagInfo parseNotationDeclaration (ScratchTag tag)
    {
        // Feeds the tag text to a NotationAcceptor one character at a time and stops at the first
        // fatal error. The result is valid only if the acceptor ends in ACCEPT_STATE, and only
        // then are the name, identifier, identifier type and helper copied into properties.
        TagInfo info = new TagInfo (ITagInfo.NOTATION_TAG);
        NotationAcceptor acceptor = new NotationAcceptor();

        String tagText = tag.getText();

        for (int i=0; i<tagText.length(); i++ ) {
            acceptor.accept (tagText.charAt (i));

            if (acceptor.getState() == IAcceptor.FATAL_ERROR_STATE) {
                info.setValid (false);
                break;
            } // end of if ()
        }

        boolean valid = (acceptor.getState() == IAcceptor.ACCEPT_STATE) ? true : false;
        info.setValid (valid);

        if (valid) {
            info.setName (acceptor.getName());
            info.setProperty (ITagInfo.IDENTIFIER_KEY, acceptor.getIdentifier());
            info.setProperty (ITagInfo.IDENTIFIER_TYPE_KEY, acceptor.getIdentifierType());
            info.setProperty (ITagInfo.HELPER_KEY, acceptor.getHelper());
        } // end of if ()

        return info;
    }

    public TagInfo parseAttributeListDeclaration (ScratchTag tag) {
        TagInfo info = new TagInfo (ITagInfo.ATTRIBUTELIST_TAG);
        // Uses the same character-feeding scheme with an AttlistAcceptor. On acceptance the
        // declared element name becomes the tag name, and each parsed attribute is added in the
        // order the acceptor returns them.
        AttlistAcceptor acceptor = new AttlistAcceptor ();

        String tagText = tag.getText();

        for (int i=0; i<tagText.length(); i++ ) {
            acceptor.accept (tagText.charAt (i));

            if (acceptor.getState() == IAcceptor.FATAL_ERROR_STATE) {
                info.setValid (false);
                break;
            } // end of if ()
        }

        boolean valid = (acceptor.getState() == IAcceptor.ACCEPT_STATE) ? true : false;
        info.setValid (valid);

        if (valid) {

            String name = acceptor.getElementName();
            AttributeInfo atts [] = acceptor.getAttributes();
            info.setName (name);

            for (int i=0; i<atts.length; i++) {
                info.addAttribute (atts[i]);
            } // end of for ()

        } // end of if ()

        return info;
    }

    public static int[][] getCMStates () {
        // Builds a 9 by 7 table with rows indexed by state and columns by token type. Entries
        // never assigned stay 0, which is START_STATE. A content model must open with "(" and, per
        // parseCM, may end only after ")" or a quantifier.
        if (cmStates_ == null) {
            int states [][] = new int [9][7];

            // Trace for "(a,b)*": START takes "(" to OPEN_PAREN, "a" to TYPE, "," to COMMA, "b" to
            // TYPE, ")" to CLOSE_PAREN and "*" to QUANTIFIER, one of the two accepted end states.
            states[START_STATE][OPEN_PAREN_TYPE] = OPEN_PAREN_STATE;
            states[START_STATE][CLOSE_PAREN_TYPE] = ERROR_STATE;
            states[START_STATE][QUANTIFIER_TYPE] = ERROR_STATE;
            states[START_STATE][COMMA_TYPE] = ERROR_STATE;
            states[START_STATE][OR_TYPE] = ERROR_STATE;
            states[START_STATE][ALPHA_NUMERIC_TYPE] = ERROR_STATE;

            // Inside an open group a name or a nested "(" may follow, and ")" directly after "("
            // is also allowed.
            states[OPEN_PAREN_STATE][OPEN_PAREN_TYPE] = OPEN_PAREN_STATE;
            states[OPEN_PAREN_STATE][CLOSE_PAREN_TYPE] = CLOSE_PAREN_STATE;
            states[OPEN_PAREN_STATE][QUANTIFIER_TYPE] = ERROR_STATE;
            states[OPEN_PAREN_STATE][COMMA_TYPE] = ERROR_STATE;
            states[OPEN_PAREN_STATE][OR_TYPE] = ERROR_STATE;
            states[OPEN_PAREN_STATE][ALPHA_NUMERIC_TYPE] = TYPE_STATE;

            // After ")" only another ")", a quantifier or a separator may follow, so a name needs
            // a separator first.
            states[CLOSE_PAREN_STATE][OPEN_PAREN_TYPE] = ERROR_STATE;
            states[CLOSE_PAREN_STATE][CLOSE_PAREN_TYPE] = CLOSE_PAREN_STATE;
            states[CLOSE_PAREN_STATE][QUANTIFIER_TYPE] = QUANTIFIER_STATE;
            states[CLOSE_PAREN_STATE][COMMA_TYPE] = COMMA_STATE;
            states[CLOSE_PAREN_STATE][OR_TYPE] = OR_STATE;
            states[CLOSE_PAREN_STATE][ALPHA_NUMERIC_TYPE] = ERROR_STATE;

            states[TYPE_STATE][OPEN_PAREN_TYPE] = ERROR_STATE;
            states[TYPE_STATE][CLOSE_PAREN_TYPE] = CLOSE_PAREN_STATE;
            states[TYPE_STATE][QUANTIFIER_TYPE] = QUANTIFIER_STATE;
            states[TYPE_STATE][COMMA_TYPE] = COMMA_STATE;
            states[TYPE_STATE][OR_TYPE] = OR_STATE;
            states[TYPE_STATE][ALPHA_NUMERIC_TYPE] = TYPE_STATE;

            // After "|" or "," a name or a new group must follow. A separator or quantifier there
            // is an error.
            states[OR_STATE][OPEN_PAREN_TYPE] = OPEN_PAREN_STATE;
            states[OR_STATE][CLOSE_PAREN_TYPE] = ERROR_STATE;
            states[OR_STATE][QUANTIFIER_TYPE] = ERROR_STATE;
            states[OR_STATE][COMMA_TYPE] = ERROR_STATE;
            states[OR_STATE][OR_TYPE] = ERROR_STATE;
            states[OR_STATE][ALPHA_NUMERIC_TYPE] = TYPE_STATE;

            states[COMMA_STATE][OPEN_PAREN_TYPE] = OPEN_PAREN_STATE;
            states[COMMA_STATE][CLOSE_PAREN_TYPE] = ERROR_STATE;
            states[COMMA_STATE][QUANTIFIER_TYPE] = ERROR_STATE;
            states[COMMA_STATE][COMMA_TYPE] = ERROR_STATE;
            states[COMMA_STATE][OR_TYPE] = ERROR_STATE;
            states[COMMA_STATE][ALPHA_NUMERIC_TYPE] = TYPE_STATE;

            // A quantifier cannot repeat, so "(a)**" fails, and it cannot be followed directly by
            // a name or "(".
            states[QUANTIFIER_STATE][OPEN_PAREN_TYPE] = ERROR_STATE;
            states[QUANTIFIER_STATE][CLOSE_PAREN_TYPE] = CLOSE_PAREN_STATE;
            states[QUANTIFIER_STATE][QUANTIFIER_TYPE] = ERROR_STATE;
            states[QUANTIFIER_STATE][COMMA_TYPE] = COMMA_STATE;
            states[QUANTIFIER_STATE][OR_TYPE] = OR_STATE;
            states[QUANTIFIER_STATE][ALPHA_NUMERIC_TYPE] = ERROR_STATE;

            cmStates_ = states;

        } // end of if ()

        return cmStates_;
    }


    // Parse an element content model
    protected ParseResult parseCM (StringTokenizer st) {
        // Consumes tokens from the caller's tokenizer until it is exhausted, an error occurs, or
        // EMPTY or ANY is met. Each whitespace-separated token is split again on the content-model
        // delimiters and driven through the getCMStates table while open and close parentheses are
        // counted.
        ParseResult pr = new ParseResult ();
        pr.valid = true;

        StringBuffer cm = new StringBuffer ();
        int states [][] = getCMStates();

        if (st.hasMoreTokens ())
        {
            String token = null;
            int token_type = -1;
            // The first ">" is taken as the end of the declaration and stops splitting of the
            // current token. A second ">" seen later is an error.
            boolean endMarkerUsed = false;

            boolean done = false;
            int state = START_STATE;
            int parentheses = 0;
            int type_stack = -1;


            while (st.hasMoreTokens() && (!done)) {
                token = st.nextToken();

                // An EMPTY or ANY content model needs no further parsing
                if (token.equals("EMPTY") || token.equals("ANY"))
                {
                    // EMPTY and ANY are accepted only as a whole token and return at once, leaving
                    // any later tokens, such as the closing ">", for the caller.
                    pr.valid = true;
                    pr.value = token;

                    return pr;
                } // end of if ()


                // Split the token further on the content model delimiters
                StringTokenizer cmTokenizer =
                        new StringTokenizer(token, "(),|?*+>", true);

                while (cmTokenizer.hasMoreTokens())
                {
                    token = cmTokenizer.nextToken();
                    token_type = getCMType(token);


                    // this is for when the CM is followed by an extra ">"

                    if (token.equals(">") && !endMarkerUsed)
                    {
                        // Possibly the end of the CM... let's break:
                        endMarkerUsed = true;
                        break;
                    }
                    else if (endMarkerUsed && token.equals(">"))
                    {
                        pr.valid = false;
                        pr.value = "Unexpected \">\" inside content model";
                        done = true;
                        break;
                    }
                    else
                    {
                        // Every token except ">" is appended without separators, so a model read
                        // as "(", "a", ",", "b", ")" is stored as "(a,b)".
                        cm.append(token);
                    }

                    if (token_type == OPEN_PAREN_TYPE)
                    {
                        parentheses ++;
                    }
                    else if (token_type == CLOSE_PAREN_TYPE)
                    {
                        parentheses --;
                    }
                    else if (token_type == -1)
                    {
                        // A type of -1 marks a character no table column covers. It is rejected
                        // here, before it could be used as an array index below.
                        pr.valid = false;
                        pr.value = ("Unexpected \"" + token + "\"");
                        done = true;
                        break;
                    }

                    state = states[state][token_type];

                    if (state == ERROR_STATE)
                    {
                        pr.valid = false;
                        pr.value = ("Unexpected \"" + token + "\"");
                        done = true;
                        break;
                    }
                }
            }

            // The result is valid only if no error occurred, the parentheses balance and the last
            // state is CLOSE_PAREN or QUANTIFIER. "(a,b" leaves the count at 1 and ends in TYPE.
            // "(a))" passes the table but leaves -1. An unbalanced count replaces any earlier
            // message.
            pr.valid = pr.valid && (parentheses == 0) &&
                       ((state == CLOSE_PAREN_STATE) ||
                        (state == QUANTIFIER_STATE));

            if (parentheses > 0)
            {
                pr.value = "Unmatched \"(\"";
            } // end of if ()

            if (parentheses < 0)
            {
                pr.value = "Unmatched \")\"";
            } // end of if ()


            if (pr.valid) {
                // On success value holds the rebuilt model text rather than an error message.
                pr.value = cm.toString();
            } // end of if ()
        } // end of if ()
        else {
            pr.valid = false;
            pr.value = "No content model";
        } // end of else

        return pr;
    }

    public int getCMType (String token)
    {
        // Classifies a token by its first character only, so "#PCDATA" and "a1" count as names and
        // "a?" counts as a name too.
        char c = token.charAt (0);

        if (Character.isLetterOrDigit (c) || (c == '#'))
        {
            return ALPHA_NUMERIC_TYPE;
        } // end of if ()
        else if (c == '(')
        {
            return OPEN_PAREN_TYPE;
        } // end of else-if
        else if (c == ')')
        {
            return CLOSE_PAREN_TYPE;
        } // end of else-if
        else if (c == ',')
        {
            return COMMA_TYPE;
        } // end of else-if
        else if (c == '|') {
            return OR_TYPE;
        } // end of else-if
        else if ( (c == '?') || (c == '*') || (c == '+'))
        {
            return QUANTIFIER_TYPE;
        } // end of else-if
        else
        {
            return -1;
        } // end of else
    }

    /**
     * Parses a <?xml version="1.0" ?> processing instruction
     */
    public TagInfo parseXmlDeclaration (ScratchTag s)
    {
        // Name and data are set before any check, so the returned tag carries name "xml" and the
        // full text as data even when it is marked invalid below.
        TagInfo tag = new TagInfo (ITagInfo.XML_DECLARATION);
        tag.setName ("xml");
        tag.setValid (true);

        String text = s.getText ();
        // The attribute text lies between the end of "xml" and the last "?". For <?xml
        // version="1.0"?> start is 5 and end is 19, giving ` version="1.0"`.
        int start = text.indexOf ("xml") + 3;
        int end = s.getText ().lastIndexOf ("?");

        tag.setData (text);

        INode parent = s.getParent();

        // The XML declaration **must** be the first child of the root node
        if (! (parent.getDocument ().getRoot ().equals (parent)) ||
                (parent.indexOfChild (s) != 0))
        {
            tag.setValid (false);
            tag.setErrorMessage ("The XML declaration must be at the begining of an"
                                 + " XML document.");
            return tag;
        }

        String attributes = s.getText ().substring (start, end);

        AttributeParser parser = new AttributeParser (attributes);
        AttributeInfo[] infos = parser.parse ();

        boolean valid = true;
        String errorMessage = null;

        // An entry the AttributeParser flags invalid carries its message in its name field. Only
        // version, standalone and encoding are allowed, compared ignoring case. Allowed ones are
        // added and others mark the tag invalid. Once invalid, the tag stays so, and the message
        // kept is the last error found.
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].valid) {
                if ((! (infos[i].name.equalsIgnoreCase ("version"))) &&
                        (! (infos[i].name.equalsIgnoreCase ("standalone"))) &&
                        (! (infos[i].name.equalsIgnoreCase ("encoding")))) {
                    valid = false;
                    errorMessage = "The attribute " + infos[i].name +
                                   " is not allowed in the XML declaration.";
                } // end of if ()
                else {
                    tag.addAttribute (infos[i]);
                } // end of else
            } // end of if ()
            else {
                valid = false;
                errorMessage = infos[i].name;
            } // end of else

            if (! (valid)) {
                tag.setValid (false);
                tag.setErrorMessage (errorMessage);
            } // end of if ()
        }

        return tag;
    }

    public TagInfo parseDoctype (ScratchTag s)
    {
        ScratchTag tag = s;
        // There are two paths. A closed DOCTYPE without "[" is checked completely by a
        // DoctypeAcceptor. Anything else, either an open one or one with an internal subset, is
        // checked by the token walk below, which stops at the "[" and does not read the subset.
        String text = tag.getText ();

        if ((tag.getCurrentState () == ScratchTag.CLOSED_STATE) && (text.indexOf("[") < 0))
        {
            logger_.debug("Checking closed doctype");

            TagInfo tagInfo = new TagInfo (ITagInfo.DOCTYPE_SECTION);
            DoctypeAcceptor dtda = new DoctypeAcceptor();

            for (int i=0; i<text.length(); i++)
            {
                char c = text.charAt (i);
                dtda.accept (c);

                if (dtda.getState() == IAcceptor.FATAL_ERROR_STATE)
                {
                    tagInfo.setValid (false);
                    tagInfo.setErrorMessage ("The DOCTYPE declaration contains errors");
                    logger_.debug("invalid doctype");
                    return tagInfo;
                }
            }

            if (dtda.getState() == IAcceptor.ACCEPT_STATE)
            {
                tagInfo.setProperty (ITagInfo.DOCTYPE_KEY, dtda.getName());
                tagInfo.setName ("<!DOCTYPE");
                // SYSTEM_KEY gets the system id when there is one and otherwise the acceptor's
                // second public-id value. PUBLIC_KEY gets the first public-id value.
                tagInfo.setProperty (ITagInfo.SYSTEM_KEY, dtda.getSystemID() != null ? dtda.getSystemID() : dtda.getPublicID2());
                tagInfo.setProperty (ITagInfo.PUBLIC_KEY, dtda.getPublicID1());

                tagInfo.setValid (true);
                logger_.debug("valid doctype");
                return tagInfo;
            } // end of if ()
            else
            {
                tagInfo.setErrorMessage ("The DOCTYPE declaration is incomplete");
                tagInfo.setValid (false);
                logger_.debug("incomplete doctype");
                return tagInfo;
            } // end of else

        } // end of if ()



        // Skips the nine characters of "<!DOCTYPE" so the first token read is the root element
        // name.
        int index = text.indexOf ("<!DOCTYPE");
        index = index + 9;

        String cleanText = text.substring (index);

        // The custom Tokenizer drops blank tokens and supports pushing a token back. The SYSTEM
        // and PUBLIC branches use that so their helpers can re-read and verify the keyword.
        Tokenizer tokenizer =
                new Tokenizer (cleanText, " [\">", true);
        TagInfo info = new TagInfo (ITagInfo.DOCTYPE_TAG);
        info.setErrorMessage ("A DOCTYPE declaration must end with \"]>\"");

        String token = "";


        // Text that ends in "]>" or has no brackets at all is a complete DOCTYPE_SECTION. One that
        // opens a subset without closing it stays a DOCTYPE_TAG.
        if ((text.endsWith ("]>") ) || ((text.indexOf ("]") < 0) && (text.indexOf("[") < 0)) )
        {
            info.setType (ITagInfo.DOCTYPE_SECTION);
            info.setErrorMessage("The DOCTYPE declaration contains errors");
        } // end of if ()


        info.setName ("<!DOCTYPE");

        if (! tokenizer.hasMoreTokens ()) {
            info.setValid (false);
            info.setErrorMessage ("A document type declaration must specify a valid " +
                                  "type");
            return info;
        } // end of if ()
        else {
            token = tokenizer.nextToken ();

            if (token.trim ().length () >= 1) {
                // Ok, check it:
                if (isValidIdentifier (token)) {
                    info.setProperty (ITagInfo.DOCTYPE_KEY, token.trim ());
                } // end of if ()
                else {
                    info.setValid (false);
                    info.setErrorMessage ("A document type declaration must specify a valid " +
                                          "type");
                    return info;
                } // end of else
            } // end of else-if
            else
            {
                info.setValid (false);
                info.setErrorMessage ("A document type declaration must specify a valid " +
                                      "type");
                return info;
            } // end of else
        }

        ParseResult pval = null;

        if (tokenizer.hasMoreTokens ()) {
            // SYSTEM or PUBLIC:

            token = tokenizer.nextToken ();

            if (token.trim ().equals ("SYSTEM")) {
                // Must be a System
                tokenizer.push (token.trim ());

                pval = parseSystem (tokenizer);

                System.out.println ("pval" + pval.value);

                if (! (pval.valid)) {
                    info.setValid (false);
                    info.setErrorMessage (pval.value);
                    return info;
                } // end of if ()
                else {
                    info.setProperty (ITagInfo.SYSTEM_KEY, pval.value);
                } // end of else-if

                // After the SYSTEM literal the next token is read so the checks below see what
                // follows it.
                if (tokenizer.hasMoreTokens ()) {
                    token = tokenizer.nextToken ();
                } // end of if ()
            } // end of else-if
            else {
                System.out.println ("Found :" + token + " instead of SYSTEM");
            } // end of else

            if (token.trim ().equals ("PUBLIC")) {
                // Must be a PUBLIC identifier
                tokenizer.push (token.trim ());
                // PUBLIC requires two double-quoted literals, the public identifier and then the
                // system literal, stored under PUBLIC_KEY and SYSTEM_KEY.
                pval = parsePublic (tokenizer);

                if (! (pval.valid)) {
                    info.setValid (false);
                    info.setErrorMessage (pval.value);
                    return info;
                } // end of if ()
                else {
                    info.setProperty (ITagInfo.PUBLIC_KEY, pval.value);
                } // end of else-if

                // the system literal follows the public identifier
                pval = parseLocation (tokenizer);

                if (! (pval.valid)) {
                    info.setValid (false);
                    info.setErrorMessage (pval.value);
                    return info;
                } // end of if ()
                else {
                    info.setProperty (ITagInfo.SYSTEM_KEY, pval.value);
                } // end of else-if

                if (tokenizer.hasMoreTokens()) {
                    token = tokenizer.nextToken();
                } // end of if ()
            } // end of if ()
        } // end of if ()

        // A "[" is required when the text contains "]" or names no external identifier. For the
        // open text "<!DOCTYPE a" the last token read is "a" and there is no SYSTEM or PUBLIC, so
        // the result is the missing "[" message.
        if (!token.equals("[") && ((text.indexOf("]") > -1) ||
                                   ((text.indexOf("SYSTEM") < 0) &&
                                    (text.indexOf("PUBLIC") < 0)) )) {
            info.setValid (false);
            info.setErrorMessage ("Missing \"[\" after DOCTYPE declaration");
            return info;
        } // end of if ()

        // Otherwise the last token read must be ">" or "[". "<!DOCTYPE a [" ends on "[" and is
        // valid, with DOCTYPE_KEY set to "a".
        if ((! (token.equals (">"))) && (! (token.equals("[")))) {
            info.setValid (false);
            info.setErrorMessage ("Unexpected \"" + token + "\"");
            return info;
        } // end of if ()
        else {
            info.setValid (true);

            return info;
        } // end of else



    }




    protected TagInfo parseDTD (ScratchTag s) {
        // Children of a DTD must be closed "<!" declarations. A case-sensitive keyword prefix
        // picks the parser, and an unknown keyword yields an invalid DTD_COMPONENT_TAG.
        logger_.debug("parseDTD()");

        if (! s.getText().startsWith("<!")) {
            TagInfo info = new TagInfo (ITagInfo.DTD_COMPONENT_TAG);
            info.setValid (false);
            info.setErrorMessage ("Tags within a DTD must start with \"<!\"");

            return info;
        } // end of if ()

        if (! (s.getCurrentState() == ScratchTag.CLOSED_STATE)) {
            TagInfo info = new TagInfo (ITagInfo.DTD_COMPONENT_TAG);
            info.setValid (false);
            info.setErrorMessage ("Tags within a DTD must end with \">\"");

            return info;
        }


        if (s.getText().startsWith ("<!NOTATION"))
        {
            logger_.debug("parsing a !NOTATION");
            return parseNotationDeclaration (s);
        } // end of if ()
        else if (s.getText().startsWith ("<!ELEMENT"))
        {
            logger_.debug("parsing an !ELEMENT");
            return parseElementDeclaration (s);
        } // end of if ()
        else if (s.getText().startsWith ("<!ATTLIST"))
        {
            logger_.debug("parsing an !ATTLIST");
            return parseAttributeListDeclaration(s);
        } // end of if ()
        else if (s.getText().startsWith("<!ENTITY"))
        {
            logger_.debug("parsing an !ENTITY");
            return parseEntity(s);
        }
        else
        {
            TagInfo info = new TagInfo (ITagInfo.DTD_COMPONENT_TAG);
            info.setValid (false);
            info.setErrorMessage ("This is not a valid DTD element");

            return info;
        } // end of else

    }


    /**
     * Parses an &lt;!ENTITY tag
     */
    protected TagInfo parseEntity(ScratchTag s)
    {
        // Uses the same character-feeding acceptor scheme as the other declarations. Properties
        // are set only for an accepted entity and only for the parts the acceptor reports.
        String text = s.getText();

        EntityDeclarationAcceptor acceptor = new EntityDeclarationAcceptor();
        TagInfo info = new TagInfo(ITagInfo.ENTITY_TAG);

        for (int i=0; i<text.length(); i++)
        {
            acceptor.accept(text.charAt(i));

            if (acceptor.getState() == IAcceptor.FATAL_ERROR_STATE)
            {
                info.setValid(false);
                break;
            }
        }

        boolean valid = (acceptor.getState() == IAcceptor.ACCEPT_STATE) ? true : false;

        info.setValid(valid);

        if ( (valid) ) {
            info.setName (acceptor.getName());

            if (acceptor.isParameterEntity())
            {
                info.setProperty (ITagInfo.PARAMETER_ENTITY_KEY, "true");
            } // end of if ()

            if (acceptor.getCharcode() != null)
            {
                info.setProperty (ITagInfo.CHARCODE_KEY, acceptor.getCharcode());
            } // end of if ()
            if (acceptor.getIdentifierType() != null)
            {
                info.setProperty (ITagInfo.IDENTIFIER_TYPE_KEY, acceptor.getIdentifierType());
                info.setProperty (ITagInfo.IDENTIFIER_KEY, acceptor.getIdentifier());
            } // end of if ()

            if (acceptor.getHelper() != null)
            {
                info.setProperty (ITagInfo.HELPER_KEY, acceptor.getHelper());
            } // end of if ()

            // A character code excludes both a helper and an external identifier. If either is
            // also present, the entity is marked invalid after its properties were already set.
            if ( (acceptor.getCharcode() != null ) &&
                     ((acceptor.getHelper() != null) || (acceptor.getIdentifierType() != null)))
            {
                info.setValid(false);
                info.setErrorMessage("Nothing is permitted after the character code in an Entity declaration");
            }
        } // end of if ()

        return info;
    }


    /**
     * Parses an &lt;!ELEMENT declaration
     */
    public TagInfo parseElementDeclaration (ScratchTag s) {
        // Skips "<!ELEMENT", reads the element name, then lets parseCM consume the content model.
        // The name is stored under ELEMENT_TYPE_KEY while the tag name stays the literal
        // "<!ELEMENT".
        String text = s.getText ();
        int index = text.indexOf ("<!ELEMENT");
        index = index + 9;

        String cleanText = text.substring (index);

        Tokenizer tokenizer =
                new Tokenizer (cleanText, " [>", true);
        TagInfo info = new TagInfo (ITagInfo.ELEMENT_TAG);

        info.setName ("<!ELEMENT");

        String token = "";

        if (! tokenizer.hasMoreTokens ()) {
            info.setValid (false);
            info.setErrorMessage ("An ELEMENT declaration must specify a valid " +
                                  "element name");
        } // end of if ()

        token = tokenizer.nextToken ();

        if (token.trim ().length () >= 1) {
            // Ok, check it:
            if (isValidIdentifier (token)) {
                info.setProperty (ITagInfo.ELEMENT_TYPE_KEY, token.trim ());
            } // end of if ()
            else {
                info.setValid (false);
                info.setErrorMessage ("An ELEMENT declaration must specify a valid " +
                                      "element name");
                return info;
            } // end of else
        } // end of else-if
        else
        {
            info.setValid (false);
            info.setErrorMessage ("An ELEMENT declaration must specify a valid " +
                                  "element name");

            return info;
        } // end of else

        ParseResult pval = null;

        logger_.debug("parsing the content model");

        if (tokenizer.hasMoreTokens ()) {
            pval = parseCM (tokenizer);

            logger_.debug("content model is valid:" + pval.valid);

            if (! (pval.valid)) {
                info.setErrorMessage ("An ELEMENT declaration must specify a valid " +
                                      "content model." +
                                      " ERROR:" + pval.value);
                info.setValid (false);
                return info;
            } // end of if ()
            else {
                // A valid parseCM result drains the tokenizer unless it returned on EMPTY or ANY,
                // so only then does the trailing check see a token. "<!ELEMENT a EMPTY>" reads ">"
                // and is valid, while "<!ELEMENT a EMPTY x>" fails on "x".
                info.setProperty (ITagInfo.CONTENT_MODEL_KEY, pval.value);

                // Now see if there's anything after the end of the
                // content model:
                if (tokenizer.hasMoreTokens ()) {
                    // There may be something after the end of the CM
                    token = tokenizer.nextToken ();

                    if (! (token.equals (">"))) {
                        info.setErrorMessage ("Unexpected \"" + token + "\"");
                        info.setValid (false);
                        return info;
                    } // end of if ()
                } // end of if ()

                info.setValid (true);

                return info;
            } // end of else
        } // end of if ()
        else {
            info.setErrorMessage ("An ELEMENT declaration must specify a content" +
                                  " model");
            info.setValid (false);

            return info;
        } // end of else
    }




    // Parses a name that is neither SYSTEM nor PUBLIC
    protected ParseResult parseName (StringTokenizer st) {
        // Returns the trimmed token as valid unless the tokenizer is empty, the token is blank, or
        // it is exactly SYSTEM or PUBLIC, which cannot serve as names.
        ParseResult pr = new ParseResult ();

        if (st.hasMoreTokens ()) {
            String tok = st.nextToken ();

            if (tok.trim ().length () < 1) {
                pr.valid = false;
                pr.value = "A valid identifier was not specified";
            } // end of if ()
            else if (tok.equals ("SYSTEM") || tok.equals ("PUBLIC")) {
                pr.valid = false;
                pr.value = tok + " is not a valid identifier";
            } // end of else-if
            else {
                pr.value = tok.trim ();
            } // end of else
        } // end of if ()
        else {
            pr.valid = false;
            pr.value = "A valid identifier was not specified";
        } // end of else

        return pr;
    }

    // Parses the quoted "location" that follows SYSTEM or PUBLIC
    protected ParseResult parseLocation (StringTokenizer st) {
        // Starts out invalid with the missing-quote message and turns valid only when a closing
        // double quote is found, so an unterminated literal keeps that message. Only double-quoted
        // literals are accepted.
        ParseResult pr = new ParseResult ();
        pr.valid = false;
        pr.value = "Missing \"\"\"";

        String tok = null;
        String value = "";

        if (st.hasMoreTokens ()) {
            tok = st.nextToken ();

            if (tok.equals ("\"")) {
                // all is well
            } // end of if ()
            else {
                return pr;
            }
        } // end of if ()
        else {
            return pr;
        }

        // the blanks inside the literal are part of it
        if (st instanceof Tokenizer) {
            ((Tokenizer) st).ignoreWhitespace_ = false;
        }

        // Tokens between the quotes are joined as they are. With a Tokenizer splitting on blanks
        // and quotes, a quoted a b.dtd arrives as "a", " ", "b.dtd" and is rebuilt as "a b.dtd".
        // Whitespace skipping is switched back on afterwards so later reads behave as before.
        while (st.hasMoreTokens ()) {
            tok = st.nextToken ();

            if (tok.equals ("\"")) {
                // End marker, we're done here.
                pr.valid = true;
                pr.value = value;
                break;
            } // end of if ()
            else {
                value += tok;
            }
        }

        if (st instanceof Tokenizer) {
            ((Tokenizer) st).ignoreWhitespace_ = true;
        }

        return pr;
    }

    // Parses SYSTEM "uri"
    protected ParseResult parseSystem (StringTokenizer st) {
        // Expects the exact keyword SYSTEM as the next token, which parseDoctype pushes back for
        // it, then delegates the quoted literal to parseLocation.
        ParseResult pr = new ParseResult ();

        ParseResult pval = null;
        String token = null;

        if (st.hasMoreTokens ()) {
            token = st.nextToken ();

            if (token.equals ("SYSTEM")) {

            } // end of if ()
            else {
                pr.valid = false;
                pr.value = "SYSTEM expected instead of " + token;
                return pr;
            } // end of else
        } // end of if ()
        else {
            pr.valid = false;
            pr.value = "SYSTEM expected";
            return pr;
        }

        pr = parseLocation (st);

        return pr;
    }

    // Parses PUBLIC "identifier"
    protected ParseResult parsePublic (StringTokenizer st) {
        // Works like parseSystem for the keyword PUBLIC, with the quoted public identifier read by
        // parseLocation.
        ParseResult pr = new ParseResult ();

        ParseResult pval = null;
        String token = null;

        if (st.hasMoreTokens ()) {
            token = st.nextToken ();

            if (token.equals ("PUBLIC")) {
                // That's what we expect
            } // end of if ()
            else {
                pr.valid = false;
                pr.value = "PUBLIC expected instead of " + token;
                return pr;
            } // end of else
        } // end of if ()
        else {
            pr.valid = false;
            pr.value = "PUBLIC expected";
            return pr;
        }

        pr = parseLocation (st);

        return pr;
    }

    protected ParseResult parseType (StringTokenizer st)
    {
        return null;
    }

    /**
     * Result carrier shared by the helper parsers. valid says whether parsing succeeded, value
     * holds either the parsed text or the error message to match, and data carries a built object
     * such as parseAttribute's Attribute.
     */
    protected class ParseResult {
        /**
         * Starts true, so a parser that finds nothing wrong need not set it.
         */
        public boolean valid = true;

        // Was the tokenizer empty?
        public boolean empty = false;

        // The matched token
        public String value;

        // Other information about the production, if any
        public Object data;
    }

    /**
     * One parsed attribute definition. fixed is true when the default was introduced by #FIXED, in
     * which case defaultvalue holds the value that followed the keyword.
     */
    protected class Attribute {
        public String name;
        public String type;

        // Default value, including #REQUIRED and #IMPLIED...
        public String defaultvalue;
        public boolean fixed;
    }

    /**
     * Adds to an attribute definition a validity flag, true by default, and a slot for an error
     * message.
     */
    protected class AttributeToken
            extends Attribute {
        public String errorMsg;
        public boolean valid = true;

        protected AttributeToken () {
            super ();
        }
    }

    /**
     * Splits attribute text on "=" and double quotes, with the delimiters returned as tokens. end_
     * is ">" unless the two-argument constructor supplies another end marker.
     */
    protected class AttributeTokenizer {
        private StringTokenizer tokenizer_;
        private int index_ = 0;
        private int max_ = -1;
        private String src_ = null;
        private String end_ = ">";

        public AttributeTokenizer (String attribs, String endMarker) {
            this (attribs);
            end_ = endMarker;
        }

        public AttributeTokenizer (String str) {
            src_ = str;
            tokenizer_ = new StringTokenizer (src_, "=\"", true);
        }

        public AttributeToken nextToken () {
            return null;
        }
    }


    protected class AttributeMatcher {
        /**
         * Matches optional spaces, a run of word characters, "=" and a double-quoted value. The
         * character class excludes "<", ">", "^" and the double quote, so a value such as "a^b"
         * does not match.
         */
        public static final String ATTRIBUTE_PATTERN = "[ ]*[\\w]*=\\\"[^<^>^\\\"]*\\\"";

        private Pattern pattern_ = Pattern.compile
                                   (AttributeMatcher.ATTRIBUTE_PATTERN);
        private Matcher matcher_ = null;

        public AttributeMatcher (String str) {
            matcher_ = pattern_.matcher (str);
        }
    }




    /**
     * A StringTokenizer with a pushback stack: pushed tokens come back first, newest first, before
     * any further text. hasMoreTokens and countTokens are inherited and count only the unread
     * text, not pushed tokens. While ignoreWhitespace_ is true, blank tokens are skipped and the
     * others trimmed.
     */
    protected static class Tokenizer
            extends StringTokenizer
    {
        public String token_;
        public Stack stk_;
        public boolean ignoreWhitespace_;

        public Tokenizer (String str, String delim, boolean returnTokens) {
            super (str, delim, returnTokens);
            stk_ = new Stack ();
            ignoreWhitespace_ = true ;
        }

        /**
         * A blank token is skipped by recursing to the next one. When it is the last one there is
         * nothing to recurse to, so it is returned untrimmed. With ignoreWhitespace_ false, every
         * token is returned exactly as split.
         */
        public String nextToken () {
            if (stk_.size () > 0) {
                token_ = (String) stk_.pop ();
            } // end of if ()
            else {
                token_ = super.nextToken ();
            } // end of else

            if (ignoreWhitespace_ && (token_.trim ().length () < 1)) {
                if (this.hasMoreTokens ()) {
                    return nextToken ();
                } // end of if ()
                else {
                    return token_;
                } // end of else
            } // end of if ()
            else {
                return ignoreWhitespace_ ? token_.trim () : token_;
            } // end of else
        }

        public void push (String token) {
            stk_.push (token);
        }
    }
}
