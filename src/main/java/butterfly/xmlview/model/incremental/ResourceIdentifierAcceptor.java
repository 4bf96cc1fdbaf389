/*
 * Accepts a word shaped like SYSTEM "loc" or PUBLIC "loc", recording the locator type and the text
 * between the quotes. checkChar admits every character, so acceptableWord alone decides whether
 * the word matches.
 */
package butterfly.xmlview.model.incremental;

public class ResourceIdentifierAcceptor extends WordAcceptor
{
  public String expects()
  {
    return "";
  }
  
  public static final String SYSTEM_LOCATOR = "SYSTEM";
  public static final String PUBLIC_LOCATOR = "PUBLIC";
  
  private String locatorType_;
  private String location_;
  
  public ResourceIdentifierAcceptor()
  {
  }
  
  protected boolean checkChar(char c)
  {
    return true;
  }
  
  protected boolean acceptableWord(StringBuffer wordBuffer)
  {
    String data = wordBuffer.toString().trim();
    if(data.startsWith(SYSTEM_LOCATOR))
    {
      // The locator type is stored before the rest is checked, so it stays set even when the word
      // is then rejected.
      locatorType_ = SYSTEM_LOCATOR;
    }else if(data.startsWith(PUBLIC_LOCATOR))
    {
      locatorType_ = PUBLIC_LOCATOR;
    }else
      return false;
    
    // For SYSTEM "a.dtd", this leaves ' "a.dtd"'; trimmed, it is '"a.dtd"', so location_ becomes
    // a.dtd.
    String location = data.substring(data.indexOf(locatorType_) + locatorType_.length());
    if(location.length() < 1)
      return false;
    // A space must follow the keyword, so SYSTEM"a" and SYSTEMX "a" are both rejected.
    if(!Character.isWhitespace(location.charAt(0)))
      return false;
    location = location.trim();
    // A lone quote both starts and ends with '"', so at least two characters are needed for a
    // quoted value, even an empty one.
    if(location.length() <= 1)
      return false;
    if(!location.startsWith("\"") || !location.endsWith("\""))
      return false;
    
    location_ = location.substring(1, location.length()-1);
    
    return true;
  }

  /**
   * Gets the location
   * @return Returns a String
   */
  public String getLocation()
  {
    return location_;
  }

  /**
   * Gets the locatorType
   * @return Returns a String
   */
  public String getLocatorType()
  {
    return locatorType_;
  }
  
  public void setLocation(String location)
  {
    location_ = location;
  }

  public void setLocatorType(String locatorType)
  {
    locatorType_ = locatorType;
  }
  
}
