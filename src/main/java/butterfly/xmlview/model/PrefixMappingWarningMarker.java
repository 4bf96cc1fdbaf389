package butterfly.xmlview.model;

public class PrefixMappingWarningMarker extends Marker
{
    public static final int ID = 8833212;
    
    public PrefixMappingWarningMarker(final String s) {
        super(s, 0, 8833212, false);
    }
}
