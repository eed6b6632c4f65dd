/*
 * Starts the application by showing the MainMenu window. The other static methods exercise
 * FontAnalyzer, FontConverter2 and ConfigReader against fixed local Windows paths and print what
 * they return.
 */
package zensanor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class ZensaNor {

    /**
     * Adds three fixed file names to an analyzer for a local test folder and prints the result of
     * each check in order, the same sequence GetTimingData runs.
     */
    public static void FontAnalyzerTest(){
        FontAnalyzer fa = new FontAnalyzer("D:\\soundstest\\bank1");
        fa.AddFile("clash1.wav");
        fa.AddFile("swing2.wav");
        fa.AddFile("swing3.wav");
        if(!fa.DirExists()){
            System.out.println("Directory does not exist!");
        }
        else if(!fa.FilesExist()){
            System.out.println("Files missing!");
            fa.PrintFileNames();
            System.out.print("Missing files:");
            System.out.println(fa.GetMissingFiles());
        }
        else{
            System.out.println("Checks passed.");
            if(fa.CalculatePlaybackTimes()){
                System.out.println("Playback calc success!");
                LinkedList playbackTimes = fa.GetPlaybackTimes();
                for(int i=0; i<playbackTimes.size(); i++){
                    System.out.print(fa.GetFileNames().get(i));
                    System.out.print(":");
                    System.out.print(playbackTimes.get(i));
                    System.out.println(" ms");
                }
            }
            else{
                System.out.println("Playback len calc failure!");
                System.out.println("These files could not be analyized:");
                System.out.println(fa.GetLenCalcFailedFiles());
            }
        }
    }
    
    /**
     * Prints each file-to-time entry of the timing data, which only analyzes the source folder and
     * writes nothing to the output folder.
     */
    public static void FontConverter2Test(){
        FontConverter2 fc = new FontConverter2("D:\\soundstest\\bank1", "D:\\soundstest\\conv");
        TreeMap timingData = fc.GetTimingData();
        Iterator it = timingData.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            System.out.println(pair.getKey() + " = " + pair.getValue());
            // Removing through the iterator empties the map while it prints, without breaking the
            // iteration.
            it.remove();
        }
    }
    
    public static void ConfigReaderTest(){
        ConfigReader reader = new ConfigReader("D:\\soundstest\\FontConverterConfig.xml");
        reader.Read();
        ConfigReader.SoundPrefixes sp = reader.GetSoundPrefixes();
        System.out.println("Blaster: " + sp.mBlaster);
    }
    
    
    /**
     * Only the menu window is opened here; the test methods are not called.
     */
    public static void main(String[] args) {
        MainMenu lMenu = new MainMenu();
        lMenu.setVisible(true);
    }
}
