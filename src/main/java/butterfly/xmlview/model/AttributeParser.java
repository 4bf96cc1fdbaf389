package butterfly.xmlview.model;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Used to attempt to parse a string containing one or more attributes
 * name/value pairs. Also used to identify invalid attributes. AttributeInfo
 * objects are used to communicate information about parsed node state.</p>
 */
public class AttributeParser {

    // CONSTANTS ---------------------------------------------------------------

    /**
     * Regular expression pattern used to locate attributes in a child region
     * passed into this AttributeParser. Does not support unquoted or
     * namespaced attributes.
     */
    public static final String ATTRIBUTE_PATTERN =
        "[ ]*[\\w]*=\\\"[^<^>^\\\"]*\\\"";

    /**
     * Compiled pattern
     */
    private static final Pattern pattern_ =
        Pattern.compile(ATTRIBUTE_PATTERN);

    // MEMBERS -----------------------------------------------------------------

    /**
     * Matcher facilitating iteration
     */
    private Matcher matcher_;

    /**
     * Source being parsed
     */
    private String src_ = null;

    /**
     * Positions of the current match and the end of the last consumed region
     */
    private int start_ = 0;
    /**
     * lastEnd_ marks the end of the last region reported, valid or invalid. Text between it and
     * the next match start is reported as an invalid entry.
     */
    private int end_ = 0;
    private int lastEnd_ = 0;

    // CONSTRUCTORS ------------------------------------------------------------

    /**
     * Constructor
     * @param src the string to be parsed
     */
    public AttributeParser(String src) {
        src_ = src;
        matcher_ = pattern_.matcher(src_);
    }

    /**
     * Parse method used to read out ALL AttributeInfo objects matching
     * the pattern for this strings.
     * @return an full array of AttributeInfo objects
     */
    public AttributeInfo[] parse() {
        Vector v = new Vector();
        AttributeInfo ai = null;
        while ((ai = nextAttribute()) != null) {
            v.add(ai);
        }

        AttributeInfo[] list = (AttributeInfo[])v.toArray(new AttributeInfo[0]);
        return list;
    }

    /**
     * Iterates. Used determine the next attribute pair in the stream.
     * @return an AttributeInfo object representing the next attribute,
     * or null if one cannot be identified
     */
    public AttributeInfo nextAttribute() {
        AttributeInfo info = null;

        // find(start_) resets the matcher and searches from start_. After an invalid gap is
        // reported, start_ is left on the pending match so this call finds it again.
        if (matcher_.find(start_)) {
            start_ = matcher_.start();
            end_   = matcher_.end();

            String attr = src_.substring(start_, end_);
            String intermediate = src_.substring(lastEnd_, start_);

            // Non-blank text before the match is reported first, and the match itself comes on the
            // next call. Whitespace alone is skipped.
            if (intermediate.trim().length() > 0) {
                // we have invalid attribute text
                info = parseInvalidAttribute(intermediate);
                info.start  = lastEnd_;
                info.length = (start_ - lastEnd_);

                // Only lastEnd_ moves here; start_ stays on the match so it is returned as valid
                // next time.
                lastEnd_ = start_;
                return info;
            }
            info = parseAttribute(attr);
            info.start  = start_;
            info.length = (end_ - start_);

            start_   = end_;
            lastEnd_ = end_;
            return info;
        }

        // check for any remainder text
        if ( (lastEnd_ < src_.length())) {
            String remainder = src_.substring(lastEnd_);
            if (remainder.trim().length() > 0) {
                info = parseInvalidAttribute(remainder);
                info.start  = lastEnd_;
                info.length = (src_.length() - lastEnd_);
                lastEnd_    = src_.length();
                return info;
            }
        }

        return info;
    }

    /**
     * Used to test this parser just to make sure everything works from
     * the command line.
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // This yields a=b (start 0, length 5), robin=cool (start 5, length 13, including the
        // leading space), then an invalid entry for " crap" (start 18, length 5).
        AttributeParser ap =
            new AttributeParser("a=\"b\" robin=\"cool\" crap");
        AttributeInfo[] ai = ap.parse();

        for (int i=0; i < ai.length; i++) {
            System.out.println(ai[i].name + " = " + ai[i].value +
                               " valid=" + ai[i].valid);
        }
    }

    /**
     * Used to report that the given attribute content did not contain
     * an identifiable attribute.
     * @param info the source causing a parsing error
     * @return an AttributeInfo object marking this section as invalid
     */
    public AttributeInfo parseInvalidAttribute(String info) {
        AttributeInfo ai = new AttributeInfo();
        ai.valid = false;
        ai.name = "Invalid attribute declaration \"" + info + "\"";
        return ai;
    }

    /**
     * Used to parse a single valid attribute from the given string.
     * @param info attribute info string
     * @return an AttributeInfo object defining this attribute
     */
    public AttributeInfo parseAttribute(String info) {
        // Trimming drops the spaces the pattern allows. The name is everything before the first
        // '=', and may be empty, since the pattern accepts "=\"x\"".
        info = info.trim();
        String name = info.substring(0, info.indexOf("="));

        int quote = info.indexOf("\"");

        // The value lies between the first two quotes. The pattern already excludes quotes, '<',
        // '>' and '^' inside it.
        String value = info.substring(quote+1, info.indexOf("\"", quote+1));

        AttributeInfo ai = new AttributeInfo();
        ai.name  = name;
        ai.value = value;

        return ai;
    }
}
