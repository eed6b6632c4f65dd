/*
 * Builds a small WAV font in a fresh temp folder before each test, drives the real MainMenu
 * widgets and buttons directly, and checks the result-area text and the files left in the output
 * folder. @TempDir and @BeforeEach give every test its own folders and window, so a test may
 * rewrite source files or change fields without affecting the others.
 */
package zensanor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the real window on a small font made in a temp folder: 8000 Hz, 16-bit mono sounds of a
 * second or more, with a minimum length of 3 s.
 */
public class MainMenuTest
{
    @TempDir
    Path mDir;
    Path mSource;
    Path mOutput;
    MainMenu mMenu;

    @BeforeEach
    public void MakeFont() throws Exception{
        mSource = Files.createDirectory(mDir.resolve("font"));
        mOutput = Files.createDirectory(mDir.resolve("out"));
        String[] names = {"hum", "lockup", "clash1", "swing1", "swing2", "blaster", "poweron",
            "poweroff", "font"};
        for(int i=0; i<names.length; i++){
            WriteWav(names[i], 8000);
        }
        // 12000 frames at 8000 Hz make clash2 1.5 s long, so the two clashes differ in length.
        WriteWav("clash2", 12000);
        mMenu = new MainMenu();
        mMenu.mSourceField.setText(mSource.toString());
        mMenu.mOutputField.setText(mOutput.toString());
        mMenu.mSwingSpinner.setValue(2);
        mMenu.mClashSpinner.setValue(2);
        mMenu.mMinSoundLenSpinner.setValue(3);
    }

    /**
     * Each frame is two little-endian bytes. Only the high byte is set, to the frame index times
     * the name length, so names of different lengths get different sample data; for "hum", frame 1
     * gets 3. Writing the same name again overwrites the file.
     */
    void WriteWav(String aName, int aFrames) throws Exception{
        byte[] samples = new byte[aFrames * 2];
        for(int i=0; i<aFrames; i++){
            samples[2 * i + 1] = (byte)(i * aName.length());
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(samples), format, aFrames);
        AudioSystem.write(stream, AudioFileFormat.Type.WAVE, mSource.resolve(aName + ".wav").toFile());
    }

    long Frames(String aName) throws Exception{
        try(AudioInputStream stream = AudioSystem.getAudioInputStream(mOutput.resolve(aName).toFile())){
            // The frame count is the byte count divided by the frame size, e.g. 16000 bytes / 2 =
            // 8000 frames.
            return stream.readAllBytes().length / stream.getFormat().getFrameSize();
        }
    }

    Set OutputNames(){
        return new TreeSet(Arrays.asList(mOutput.toFile().list()));
    }

    @Test
    public void ConvertBuildsThePrefixedFont() throws Exception{
        mMenu.mConfigField.setText(new File("FontConverterConfig.xml").getAbsolutePath());
        // A hum and lockup this short take many appends onto their own output.
        WriteWav("hum", 2000);
        WriteWav("lockup", 2000);
        // The second power-off sound may be named pwroff2.
        WriteWav("pwroff2", 8000);
        mMenu.mPowerOffSpinner.setValue(2);
        // doClick runs the listener on this thread, so the timeout bounds the whole conversion.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> mMenu.mConvertButton.doClick());
        assertEquals("The conversion finished.", mMenu.mResultArea.getText());
        // The expected names carry the sample config's prefixes, with the swing, clash and pwroff
        // numbers widened to two digits.
        assertEquals(new TreeSet(Arrays.asList("bl_blaster.wav", "cl_clash01.wav", "cl_clash02.wav",
            "hu_hum.wav", "id_font.wav", "lo_lockup.wav", "pf_poweroff.wav", "pf_pwroff02.wav",
            "pn_poweron.wav", "sw_swing01.wav", "sw_swing02.wav")), OutputNames());
        long humFrames = Frames("hu_hum.wav");
        assertTrue(humFrames >= 3 * 8000);
        // Each clash output must equal its source length plus the hum's output length: 8000 + hum
        // and 12000 + hum frames.
        assertEquals(8000 + humFrames, Frames("cl_clash01.wav"));
        assertEquals(12000 + humFrames, Frames("cl_clash02.wav"));
        assertTrue(Frames("lo_lockup.wav") >= 3 * 8000);
        // The power-off and font sounds must come through byte for byte, with only the name
        // changed.
        assertArrayEquals(Files.readAllBytes(mSource.resolve("poweroff.wav")), Files.readAllBytes(mOutput.resolve("pf_poweroff.wav")));
        assertArrayEquals(Files.readAllBytes(mSource.resolve("font.wav")), Files.readAllBytes(mOutput.resolve("id_font.wav")));
    }

    @Test
    public void FailedConvertWritesNothing(){
        mMenu.mConfigField.setText(mDir.resolve("none.xml").toString());
        mMenu.mConvertButton.doClick();
        // The config read fails before conversion, so the output folder stays empty.
        assertTrue(mMenu.mResultArea.getText().startsWith("The config file could not be read"));
        assertTrue(OutputNames().isEmpty());

        // The 1 s hum is already as long as the minimum, so there is nothing to build.
        mMenu.mConfigField.setText("");
        mMenu.mMinSoundLenSpinner.setValue(1);
        mMenu.mConvertButton.doClick();
        assertEquals("The conversion failed.", mMenu.mResultArea.getText());
        assertTrue(OutputNames().isEmpty());
    }

    @Test
    public void TimingDataListsEachFile(){
        // All ten source files appear, one line each, in name order.
        mMenu.mTimingButton.doClick();
        assertEquals("blaster.wav = 1002\nclash1.wav = 1002\nclash2.wav = 1502\nfont.wav = 1002\n"
            + "hum.wav = 1002\nlockup.wav = 1002\npoweroff.wav = 1002\npoweron.wav = 1002\n"
            + "swing1.wav = 1002\nswing2.wav = 1002\n", mMenu.mResultArea.getText());

        // A source folder that does not exist yields an empty map and the fallback message.
        mMenu.mSourceField.setText(mDir.resolve("none").toString());
        mMenu.mTimingButton.doClick();
        assertEquals("There is no timing data.", mMenu.mResultArea.getText());
    }
}
