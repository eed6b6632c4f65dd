/*
 * Loads per-sound-type name prefixes from an XML file into a SoundPrefixes object owned by the
 * reader. A caller constructs it with a path, calls Read, then takes the result from
 * GetSoundPrefixes; until Read succeeds on a file with a SoundPrefixes element, every prefix stays
 * "". Read parses the whole file with DOM and hands the first SoundPrefixes element it finds to
 * ReadPrefix once per type. Both failure paths print a message and return false without touching
 * the stored prefixes.
 */
package zensanor;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the converter's XML config. The prefixes sit in FontConverterConfig/SoundPrefixes, one
 * element per sound type, e.g. &lt;Swing&gt;sw_&lt;/Swing&gt;.
 */
public class ConfigReader
{
    /**
     * Name prefixes per sound type. A type the file leaves out keeps "" and gets no prefix.
     */
    public static class SoundPrefixes
    {
        public String mBlaster = "";
        public String mBoot = "";
        public String mClash = "";
        public String mFontId = "";
        public String mForce = "";
        public String mHum = "";
        public String mLockup = "";
        public String mPowerOff = "";
        public String mPowerUp = "";
        public String mSpin = "";
        public String mStab = "";
        public String mSwing = "";
    }

    /**
     * Kept as given; File resolves a relative path against the working directory.
     */
    protected String mConfigFile;
    /**
     * GetSoundPrefixes hands out this same object, so a later Read shows through to anyone already
     * holding it.
     */
    protected SoundPrefixes mSoundPrefixes;

    public ConfigReader(String aConfigFile)
    {
        mConfigFile = aConfigFile;
        mSoundPrefixes = new SoundPrefixes();
    }

    /**
     * Returns false when the file is missing or is not well-formed XML, true otherwise.
     */
    public boolean Read(){
        File configFile = new File(mConfigFile);
        if(!configFile.isFile()){
            System.out.println("Config file does not exist: " + mConfigFile);
            return false;
        }
        Document doc;
        try{
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
        }
        catch(Exception e){
            System.out.println("Config file could not be parsed: " + e.getMessage());
            return false;
        }
        // getElementsByTagName searches all descendants, so a SoundPrefixes element nested
        // anywhere under the root counts. A file without one still returns true and leaves the
        // prefixes unchanged.
        NodeList prefixNodes = doc.getDocumentElement().getElementsByTagName("SoundPrefixes");
        if(prefixNodes.getLength() > 0){
            Element prefixes = (Element)prefixNodes.item(0);
            mSoundPrefixes.mBlaster = ReadPrefix(prefixes, "Blaster");
            mSoundPrefixes.mBoot = ReadPrefix(prefixes, "Boot");
            mSoundPrefixes.mClash = ReadPrefix(prefixes, "Clash");
            mSoundPrefixes.mFontId = ReadPrefix(prefixes, "FontId");
            mSoundPrefixes.mForce = ReadPrefix(prefixes, "Force");
            mSoundPrefixes.mHum = ReadPrefix(prefixes, "Hum");
            mSoundPrefixes.mLockup = ReadPrefix(prefixes, "Lockup");
            mSoundPrefixes.mPowerOff = ReadPrefix(prefixes, "PowerOff");
            mSoundPrefixes.mPowerUp = ReadPrefix(prefixes, "PowerUp");
            mSoundPrefixes.mSpin = ReadPrefix(prefixes, "Spin");
            mSoundPrefixes.mStab = ReadPrefix(prefixes, "Stab");
            mSoundPrefixes.mSwing = ReadPrefix(prefixes, "Swing");
        }
        return true;
    }

    /**
     * Also searches descendants at any depth and takes the first match. Its text is trimmed, so
     * <Swing> sw_ </Swing> gives "sw_", and an absent or empty element gives "".
     */
    protected String ReadPrefix(Element aPrefixes, String aName){
        NodeList nodes = aPrefixes.getElementsByTagName(aName);
        if(0 == nodes.getLength()){
            return "";
        }
        return nodes.item(0).getTextContent().trim();
    }

    public SoundPrefixes GetSoundPrefixes(){
        return mSoundPrefixes;
    }
}
