/*
 * Marker subclass always built with an empty string, the write-protected type code and zero.
 */
package butterfly.xmlview.model;

/**
 * Marker type for write-protected regions.
 */
public class WriteProtectionMarker extends Marker
{
	public static final int WRITE_PROTECTED_MARKER_TYPE = 8888;
	
    public WriteProtectionMarker()
    {
        super("",WRITE_PROTECTED_MARKER_TYPE,0);
    }
}
