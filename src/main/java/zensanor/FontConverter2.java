/*
 * Converts a folder of numbered sound-font WAV files into an output folder. A hum is looped until
 * it reaches a minimum length in seconds. Selected effect sounds then have that long hum appended,
 * others are copied as they are, and the lockup sound is looped to the same minimum. Counts and
 * options are read from the fields on every call, so they must be set through the setters before
 * Convert or GetTimingData runs. GetTimingData passes the same source file list to FontAnalyzer to
 * report lengths, and FixOutputFileNames and AddFilePrefixes rename the finished output files.
 */
package zensanor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class FontConverter2
{
    /**
     * Every listed source path is this folder joined with File.separator, and Convert relies on
     * that prefix when it maps a path into the output folder.
     */
    protected String mSourceFolder;
    protected String mOutputFolder;
    /**
     * Each mNum field is the highest index looked for for its sound type, and zero or less skips
     * the type; mNumSpin, mNumStab and mNumForce stay 0 until set, since the constructor leaves
     * them at the int default.
     */
    protected int mNumSwing;
    protected int mNumClash;
    protected int mNumBlaster;
    protected int mNumPowerOn;
    protected int mNumLockup;
    protected int mNumPowerOff;
    protected int mNumBoot;
    protected int mNumSpin;
    protected int mNumForce;
    protected int mNumStab;
    /**
     * When true, one font file is added to the copy list.
     */
    protected boolean mConvertFontId;
    /**
     * Stays null until SetPrefixes is called, and AddFilePrefixes does nothing while it is null.
     */
    protected ConfigReader.SoundPrefixes mPrefixes;
    /**
     * Minimum length in seconds, as measured by GetWavLength, that the output hum and lockup must
     * reach.
     */
    protected int mMinSoundLen;
    
    /**
     * Starts with 8 clashes and swings, one each of blaster, lockup, power-on and power-off, no
     * boot sound, font copying on and a 120-second minimum.
     */
    public FontConverter2(String aSourceFolder, String aOutputFolder)
    {
        mSourceFolder = aSourceFolder;
        mOutputFolder = aOutputFolder;
        mNumClash = 8;
        mNumSwing = 8;
        mNumBlaster = 1;
        mNumLockup = 1;
        mNumPowerOn = 1;
        mNumPowerOff = 1;
        mNumBoot = 0;
        mConvertFontId = true;
        mMinSoundLen = 120;
        mPrefixes = null;
    }
    
    /**
     * Passing null makes AddFilePrefixes return without renaming anything.
     */
    void SetPrefixes(ConfigReader.SoundPrefixes aPrefixes){
        mPrefixes = aPrefixes;
    }
    
    /**
     * Keys are the names FontAnalyzer reports and values its playback times, and the TreeMap
     * orders them by name rather than by list order.
     */
    public TreeMap GetTimingData(){
        TreeMap timingData = new TreeMap();
        FontAnalyzer fa = new FontAnalyzer(mSourceFolder);
        // hum.wav, and lockup.wav when mNumLockup is positive, are put in this list without an
        // existence check.
        LinkedList fileList = GenerateTotalFilesList();
        
        for(int i=0; i<fileList.size(); i++){
            String fileItem = (String)fileList.get(i);
            // String.replace removes every occurrence of the folder prefix, so the analyzer gets
            // paths relative to the source folder, for example clash2.wav.
            String fileToAdd = fileItem.replace(mSourceFolder + File.separator,"");
            fa.AddFile(fileToAdd);
        }
        
        // The checks run in order and stop at the first failure, and playback times are calculated
        // and printed only when both pass.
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
        // Names and times are paired by position, and a repeated name keeps only its last time.
        // When a check failed no time was measured, so the map stays empty.
        LinkedList analyzedFiles = fa.GetFileNames();
        LinkedList playbackTimes = fa.GetPlaybackTimes();

        for(int i=0; i<playbackTimes.size(); i++){
            String fileName = (String)analyzedFiles.get(i);
            Integer playbackTime = (Integer)playbackTimes.get(i);
            timingData.put(fileName, playbackTime);
        }
        return timingData;
    }
    
    /**
     * Looks for aTypeStr files with indexes from aStartIdx up to aSize, appends the full path of
     * each one that exists to aNamesList, and returns how many were added. A missing index is
     * logged and skipped and is never replaced by a later index. Example: clash with size 3 checks
     * clash.wav (else clash1.wav), clash2.wav and clash3.wav. A size of 0 or less adds nothing.
     */
    protected int AddFileTypeToList(String aTypeStr, LinkedList aNamesList, int aSize, int aStartIdx){
        int filesAdded = 0;
        // filesAdded can only reach aSize when aStartIdx is 1; with a later start the index bound
        // alone ends the loop.
        for(Integer i=aStartIdx; i<=aSize && filesAdded < aSize; i++){
            // Index 1 tries the bare name first, so a font holding both clash.wav and clash1.wav
            // yields only clash.wav.
            if(1 == i){
                String fullFilePath = mSourceFolder + File.separator + aTypeStr + ".wav";
                File file = new File(fullFilePath);
                if(file.exists()){
                    System.out.println("Adding: " + fullFilePath);
                    aNamesList.add(fullFilePath);
                    filesAdded++;
                }
                else{
                    fullFilePath = mSourceFolder + File.separator + aTypeStr + i.toString() + ".wav";
                    file = new File(fullFilePath);
                    if(file.exists()){
                        System.out.println("Adding: " + fullFilePath);
                        aNamesList.add(fullFilePath);
                        filesAdded++;
                    }
                    else{
                        System.out.println("Failed to find file for type :" + aTypeStr + " at index " + i.toString());
                    }
                }
            }
            else{
                String fullFilePath = mSourceFolder + File.separator + aTypeStr + i.toString() + ".wav";
                File file = new File(fullFilePath);
                if(file.exists()){
                    System.out.println("Adding: " + fullFilePath);
                    aNamesList.add(fullFilePath);
                    filesAdded++;
                }
                else{
                    System.out.println("Failed to find file for type :" + aTypeStr + " at index " + i.toString());
                }
            }
        }
        return filesAdded;
    }
    
    /**
     * Starting at index 1 means the bare, unnumbered name is also accepted.
     */
    protected int AddFileTypeToList(String aTypeStr, LinkedList aNamesList, int aSize){
        return AddFileTypeToList(aTypeStr, aNamesList, aSize, 1);
    }
    
    /**
     * Lists the source effect files that Convert joins to the long hum, in a fixed type order:
     * blaster, clash, swing, power-on, spin, stab, force. Lockup and power-off are handled
     * elsewhere.
     */
    public LinkedList GenerateHumExtFileNamesList(){
        LinkedList fileNames = new LinkedList();
        
        int filesAdded = 0;
        
        filesAdded += AddFileTypeToList("blaster", fileNames, mNumBlaster);
        filesAdded += AddFileTypeToList("clash", fileNames, mNumClash);
        filesAdded += AddFileTypeToList("swing", fileNames, mNumSwing);
        filesAdded += AddFileTypeToList("poweron", fileNames, mNumPowerOn);
        filesAdded += AddFileTypeToList("spin", fileNames, mNumSpin);
        filesAdded += AddFileTypeToList("stab", fileNames, mNumStab);
        filesAdded += AddFileTypeToList("force", fileNames, mNumForce);
        
        System.out.println("Added " + filesAdded + " files to hum extension list");
        System.out.println("List hum ext target list size is " + fileNames.size());
        return fileNames;
    }
    
    
    /**
     * Lists the source files that Convert copies unchanged: power-off sounds, the font file when
     * enabled, and boot sounds.
     */
    public LinkedList GenerateCopyFileNamesList(){
        LinkedList fileNames = new LinkedList();
        
        int filesAdded = 0;
        
        int powerOffAdded = AddFileTypeToList("poweroff", fileNames, mNumPowerOff);
        filesAdded += powerOffAdded;
        // Only the shortfall is asked for under the other name, so the total never goes over
        // mNumPowerOff. pwroff is numbered from 2, so its last index is one above the shortfall.
        if(powerOffAdded < mNumPowerOff){
            System.out.println("poweroff quotoa not met. Trying to add pwroff instead.");
            // Example: mNumPowerOff 2 with one poweroff file found gives size 2 and start 2, so
            // only pwroff2.wav is looked for.
            filesAdded += AddFileTypeToList("pwroff", fileNames, mNumPowerOff - powerOffAdded + 1, 2);
        }
        if(mConvertFontId){
            // Size 1 means font.wav is tried first, then font1.wav.
            filesAdded += AddFileTypeToList("font", fileNames, 1);
        }
        // mNumBoot is 0 by default, so boot files are listed only after SetNumBoot.
        filesAdded += AddFileTypeToList("boot", fileNames, mNumBoot);
        
        return fileNames;
    }
    
    /**
     * Renames aBaseName1.wav through aBaseName9.wav in the output folder to two-digit names such
     * as clash01.wav. The unnumbered name and indexes 10 and up are left alone.
     */
    public int FixOutputFileNames(String aBaseName){
        int filesFixed = 0;
        for(Integer i=1; i<10; i++){
            String fileName = mOutputFolder + File.separator + aBaseName + i.toString() + ".wav";
            File oldFile = new File(fileName);
            if(oldFile.exists()){
                String newFileName = mOutputFolder + File.separator + aBaseName + "0" + i.toString() + ".wav";
                File newFile = new File(newFileName);
                System.out.println("Renaming" + fileName + " to " + newFileName);
                // On failure the old name stays and the loop moves on to the next index.
                if(!oldFile.renameTo(newFile)){
                    System.out.println("Rename failed!");
                }
            }
        }
        return filesFixed;
    }
    
    /**
     * Pads indexes for each type whose count is positive, but hum is not renamed. Both power-off
     * spellings are padded under mNumPowerOff because the copy list can hold either one.
     */
    public void FixOutputFileNames(){
        if(mNumBlaster > 0){
            FixOutputFileNames("blaster");
        }
        
        if(mNumBoot > 0){
            FixOutputFileNames("boot");
        }
        
        if(mNumClash > 0){
            FixOutputFileNames("clash");
        }
        
        if(mNumForce > 0){
            FixOutputFileNames("force");
        }
        
        if(mNumLockup > 0){
            FixOutputFileNames("lockup");
        }
        
        if(mNumPowerOff > 0){
            FixOutputFileNames("poweroff");
            FixOutputFileNames("pwroff");
        }
        
        if(mNumPowerOn > 0){
            FixOutputFileNames("poweron");
        }
        
        if(mNumSpin > 0){
            FixOutputFileNames("spin");
        }
        
        if(mNumStab > 0){
            FixOutputFileNames("stab");
        }
        
        if(mNumSwing > 0){
            FixOutputFileNames("swing");
        }
    }
    
    /**
     * A failed rename is printed but not reported to the caller.
     */
    void RenameFile(String aFileName, String aNewName){
        File newFile = new File(aNewName);
        File oldFile = new File(aFileName);

        System.out.println("Renaming" + aFileName + " to " + aNewName);
        if(!oldFile.renameTo(newFile)){
            System.out.println("Rename failed!");
        }
    }
    
    /**
     * Prepends the configured prefix for each WAV file's sound type to its name in the output
     * folder. The type is chosen by the first substring that matches in the order below, so that
     * order decides names containing two type words. A second call prepends again, because renamed
     * files still contain their type word.
     */
    public void AddFilePrefixes(){
        if(null == mPrefixes){
            System.out.println("No prefixes defined.");
            return;
        }
        System.out.println("Adding file prefixes.");
        File folder = new File(mOutputFolder);
        File[] listOfFiles = folder.listFiles(); 

        for (int i = 0; i < listOfFiles.length; i++) 
        {
          if(listOfFiles[i].isFile())
          {
             String fileName = listOfFiles[i].getName();
             System.out.println("File:" + fileName);
             // Any name containing .wav qualifies, not only names ending in it.
             if(fileName.contains(".wav"))
                {
                    if(fileName .contains("swing")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mSwing + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                   else if(fileName.contains("clash")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mClash + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                       else if(fileName.contains("poweron")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mPowerUp + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if((fileName.contains("poweroff")) ||
                            (fileName.contains("pwroff"))){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mPowerOff + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if(fileName.contains("blaster")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mBlaster + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if(fileName.contains("lockup")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mLockup + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if(fileName.contains("force")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mForce + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if(fileName.contains("font")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mFontId + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if(fileName.contains("spin")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mSpin + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if(fileName.contains("stab")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mStab + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if(fileName.contains("hum")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mHum + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else if(fileName.contains("boot")){
                        String newFileName = mOutputFolder + File.separator + mPrefixes.mBoot + fileName;
                        RenameFile(listOfFiles[i].getAbsolutePath(), newFileName);
                    }
                    else{
                        System.out.println("Unhandled prefix file type: " + listOfFiles[i].getName());
                    }
             
                }
          }
        }
    }
    
    /**
     * Lists every source file a conversion touches: copy files, hum-extension files, then hum.wav
     * and, if mNumLockup is positive, lockup.wav. Building it runs both list generators, which
     * print their own Adding and Failed lines.
     */
    public LinkedList GenerateTotalFilesList(){
        LinkedList fileList = new LinkedList();
        LinkedList copyFiles = GenerateCopyFileNamesList();
        fileList.addAll(copyFiles);
        LinkedList humExtFiles = GenerateHumExtFileNamesList();
        fileList.addAll(humExtFiles);
        fileList.add(mSourceFolder + File.separator + "hum.wav");
        if(mNumLockup > 0){
            fileList.add(mSourceFolder + File.separator + "lockup.wav");
        }
        
        return fileList;
    }
    
    /**
     * Returns seconds as file size divided by sample rate, bytes per sample and channel count, or
     * -1.0 on any failure. The size includes the header, so the result is slightly above the audio
     * length. Example: a 176444-byte file at 44100 Hz, 16-bit, 2 channels gives 176444/44100/2/2,
     * about 1.0002 seconds.
     */
    public double GetWavLength(String acFile){
        System.out.println("Sizing " + acFile);
        AudioInputStream stream = null;

        try{
            File WavFile = new File(acFile);
            stream = AudioSystem.getAudioInputStream(WavFile);
            AudioFormat format = stream.getFormat();
            return WavFile.length() / format.getSampleRate() / (format.getSampleSizeInBits() / 8.0) / format.getChannels();
            }
            catch (Exception e){
                if(null != stream){
                    try{ stream.close();}
                    catch(Exception e2){};
                }
                return -1.0d;
            }
            finally{
                if(null != stream){
                    try{ stream.close();}
                   catch(Exception e2){};
                }
            }

        }

    /**
     * Writes aWavFile1 followed by aWavFile2 to acOutputFileName as WAVE and returns false, after
     * printing the stack trace, on any exception. The second clip's bytes are read in the first
     * clip's format, so both must share one format for the result to play correctly.
     */
    protected boolean AppendWav(String aWavFile1, String aWavFile2, String acOutputFileName){
        File wave1FileHandle = new File(aWavFile1);
        File wave2FileHandle = new File(aWavFile2);

        // The combined stream is given the sum of both frame lengths, which tells
        // AudioSystem.write how many frames to copy, and both inputs are closed when the block
        // ends.
        try (AudioInputStream clip1 = AudioSystem.getAudioInputStream(wave1FileHandle);
            AudioInputStream clip2 = AudioSystem.getAudioInputStream(wave2FileHandle)) {

            // appending the two files using sequence input stream.
            AudioInputStream appendedFiles = new AudioInputStream(
                new SequenceInputStream(clip1, clip2),  
                clip1.getFormat(), 
                clip1.getFrameLength() + clip2.getFrameLength());
            File fileOut = new File(acOutputFileName);
            // Both inputs are read in full before the output is opened, as the output may be one
            // of them.
            ByteArrayOutputStream appendedBytes = new ByteArrayOutputStream();
            AudioSystem.write(appendedFiles,
                AudioFileFormat.Type.WAVE,
                appendedBytes);
            // Files.write creates the output or truncates an existing file before writing the
            // buffered bytes.
            Files.write(fileOut.toPath(), appendedBytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Writes the output hum.wav as the source hum repeated floor(mMinSoundLen / length) + 1 times,
     * which always exceeds the target by GetWavLength's measure. Example: a 25-second hum and a
     * 120-second target give 4.8, floor 4, one doubled write plus 3 appends, so five copies or 125
     * seconds. Returns false, stopping Convert before anything else is written, if the hum already
     * reaches the target or an append fails.
     */
    protected boolean BuildLongHum(){
        System.out.println("BuildLongHum()");
        String HumFileName = mSourceFolder + File.separator + "hum.wav";
        String OutputHumFileName = mOutputFolder + File.separator + "hum.wav";
        float TargetLen = mMinSoundLen;
        System.out.println("HumFileName=" + HumFileName);
        System.out.println("OutputHumFileName=" + OutputHumFileName);
        double HumLen = GetWavLength(HumFileName);
        int NeededAppends = 0;
        
        if(HumLen < TargetLen){
            // This first write already holds two copies, which is why the append count below
            // subtracts one.
            if(false == AppendWav(HumFileName, HumFileName, OutputHumFileName)){
                return false;
            }
            
            NeededAppends = (int)(TargetLen / HumLen) - 1;
            System.out.println("HumLen=" + HumLen);
            System.out.println("NeededAppends=" + NeededAppends);
            int AppendCounter = 0;
            while(AppendCounter < NeededAppends){
                System.out.println("Appending " + HumFileName + "to" + OutputHumFileName);
                // Each pass adds one more source hum to the end of the output.
                if(false == AppendWav(HumFileName, OutputHumFileName, OutputHumFileName)){
                    return false;
                }
                AppendCounter++;
                System.out.println("AppendsCounter=" + AppendCounter);
            }
        }
        else{
            System.out.println("Hum length already longer than target length!");
            return false;
        }
        return true;
    }
    
    /**
     * Files.copy without options throws when the destination already exists, so copying again into
     * a filled output folder makes each copy return false.
     */
    protected boolean CopyFile(String aSource, String aDest){
        File sourceFile = new File(aSource);
        File destFile = new File(aDest);
        try{
            Files.copy(sourceFile.toPath(), destFile.toPath());
        }
        catch(IOException ex){
            ex.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    /**
     * Runs the whole conversion in order: long hum, hum-extended effects, plain copies, then the
     * looped lockup. Only a BuildLongHum failure returns false; a failed append or copy for a
     * single file is printed and skipped.
     */
    public boolean Convert(){

        if(false == BuildLongHum()){
            return false;
        }
        
        String humFileName = mOutputFolder + File.separator + "hum.wav";
        
        // The long hum must already be in the output folder, since each effect is written as the
        // effect followed by that hum.
        LinkedList humExtendedFilesList = GenerateHumExtFileNamesList();
        for(int i=0; i<humExtendedFilesList.size(); i++){
            String fileName = (String)humExtendedFilesList.get(i);
            // Only the leading source folder is swapped for the output folder.
            String destFileName = mOutputFolder + fileName.substring(mSourceFolder.length());
            // The output keeps the source file name, so clash2.wav in the output folder holds
            // clash2 followed by the long hum.
            AppendWav(fileName, humFileName, destFileName);
        }
        
        LinkedList copyFilesList = GenerateCopyFileNamesList();
        
        for(int i=0; i<copyFilesList.size(); i++){
            String fileName = (String)copyFilesList.get(i);
            String destFileName = mOutputFolder + fileName.substring(mSourceFolder.length());
            CopyFile(fileName, destFileName);
        }
        
        if(mNumLockup > 0){
            String lockupFileName = mSourceFolder + File.separator + "lockup.wav";
            String lockupFileNameOut = mOutputFolder + File.separator + "lockup.wav";
            boolean lockupSuccess;
            // The first write doubles the lockup; the loop then appends one more source lockup
            // while the output is shorter than mMinSoundLen, and ends when it reaches that length
            // or an append fails.
            AppendWav(lockupFileName, lockupFileName, lockupFileNameOut);
            do{
                if(GetWavLength(lockupFileNameOut) < mMinSoundLen){
                    lockupSuccess = AppendWav(lockupFileName, lockupFileNameOut, lockupFileNameOut);
                }
                else{
                    break;
                }
            }while(false != lockupSuccess);
        }
        
        System.gc();
        return true;
    }
    
    /**
     * Counts take effect on the next call, since every file list is rebuilt from these fields.
     */
    void SetNumSwing(int aNum){
        mNumSwing = aNum;
    }

    void SetNumClash(int aNum){
        mNumClash = aNum;
    }
    
    void SetNumBlaster(int aNum){
        mNumBlaster = aNum;
    }
     
    void SetNumPowerOn(int aNum){
        mNumPowerOn = aNum;
    }

    void SetNumLockup(int aNum){
        mNumLockup = aNum;
    }
    
    void SetNumPowerOff(int aNum){
        mNumPowerOff = aNum;
    }
     
    void SetNumBoot(int aNum){
        mNumBoot = aNum;
    }
    
    void SetNumSpin(int aNum){
        mNumSpin = aNum;
    }
    
    void SetNumStab(int aNum){
        mNumStab = aNum;
    }
    
    void SetNumForce(int aNum){
        mNumForce = aNum;
    }
    
    void SetConvertFontId(boolean aEnable){
        mConvertFontId = aEnable;
    }
    
    /**
     * The value is in seconds and is compared with GetWavLength results.
     */
    void SetMinSoundLen(int aNum){
        mMinSoundLen = aNum;
    }
}
