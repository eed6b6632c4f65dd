/*
 * Checks ConfigReader against the sample FontConverterConfig.xml in the working directory, and
 * against a missing file and a malformed one.
 */
package zensanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigReaderTest
{
    @Test
    public void ReadsTheSamplePrefixes(){
        ConfigReader reader = new ConfigReader("FontConverterConfig.xml");
        assertTrue(reader.Read());
        ConfigReader.SoundPrefixes sp = reader.GetSoundPrefixes();
        // The fields are listed in the same order as the expected values, so the loop compares
        // them pairwise.
        String[] read = {sp.mBlaster, sp.mBoot, sp.mClash, sp.mFontId, sp.mForce, sp.mHum,
            sp.mLockup, sp.mPowerOff, sp.mPowerUp, sp.mSpin, sp.mStab, sp.mSwing};
        String[] expected = {"bl_", "bo_", "cl_", "id_", "fo_", "hu_",
            "lo_", "pf_", "pn_", "sp_", "st_", "sw_"};
        for(int i=0; i<expected.length; i++){
            assertEquals(expected[i], read[i]);
        }
    }

    @Test
    public void MissingOrMalformedFileFails(@TempDir Path aDir) throws Exception{
        // A path that is not a file fails the isFile check before any parsing.
        assertFalse(new ConfigReader(aDir.resolve("none.xml").toString()).Read());
        Path notXml = aDir.resolve("bad.xml");
        // Unclosed elements make the DOM parse throw, which gives the second false.
        Files.writeString(notXml, "<FontConverterConfig><SoundPrefixes>");
        assertFalse(new ConfigReader(notXml.toString()).Read());
    }
}
