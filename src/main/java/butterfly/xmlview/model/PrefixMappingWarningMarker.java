/*
 * A warning marker that carries the given message and always uses this class's fixed ID.
 */
package butterfly.xmlview.model;

import butterfly.xmlview.model.interfaces.IMarker;

public class PrefixMappingWarningMarker extends Marker
{
    public static final int ID = 8833212;
    
    public PrefixMappingWarningMarker(final String message) {
        super(message, IMarker.WARNING_MARKER, ID, false);
    }
}
