package ixsavio.pog;

/**
 * Weather map from MeteoMaps.txt: name, page or image URL and the markers load_Image uses to find
 * the image link in the page (Begin + text from Start to End). Fields left unset stay "".
 */
public class MAP {
    /**
     * Every field starts as an empty string rather than null.
     */
    public String sName = "";
    public String sURL = "";
    public String sStart = "";
    public String sEnd = "";
    public String sBegin = "";
}
