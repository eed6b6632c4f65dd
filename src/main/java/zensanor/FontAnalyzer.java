/*
 * Checks that a folder holds a set of expected sound files and measures how long each WAV file
 * plays. Callers add the expected names with AddFile. FilesExist then collects the full paths of
 * absent files, and CalculatePlaybackTimes fills a list of millisecond lengths in the same order
 * as the names. Both build each path as the directory path, the platform separator and the name.
 * Results are kept in list fields that the getters return directly.
 */
package zensanor;

import java.io.File;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class FontAnalyzer 
{
	
	protected String mDirectoryPath;
	protected File mDirectory;
	/**
	 * Expected names in the order added; duplicates are kept, so a name added twice is checked and
	 * measured twice.
	 */
	protected LinkedList mFileNames;
	protected LinkedList mMissingFiles;
	/**
	 * One entry per name for each CalculatePlaybackTimes call; the list is never cleared, so a
	 * second call appends a full second set after the first.
	 */
	protected LinkedList mPlaybackTimes;
	protected LinkedList mLenCalcFailedFiles;

	
	public FontAnalyzer(String aDirPath)
	{
		mDirectoryPath = aDirPath;
		mDirectory = new File(aDirPath);
		mFileNames = new LinkedList();
		mMissingFiles = new LinkedList();
		mPlaybackTimes = new LinkedList();
		mLenCalcFailedFiles = new LinkedList();
		
	}
	//------------------------------------------------------------------------
	//	Do we even have a valid directory?
	//------------------------------------------------------------------------	
	public boolean DirExists()
	{
		return mDirectory.exists();
	}
	
	//------------------------------------------------------------------------
	//	Specify which files must exist for this folder to be a valid fon
	//  Example filename: "clash1.wav"
	//------------------------------------------------------------------------
	public void AddFile(String aFileName)
	{
		mFileNames.add(aFileName);
		
	}
	
	public void PrintFileNames()
	{
		System.out.println ("Expected files: " + mFileNames);
	}
	
	//------------------------------------------------------------------------
	//  Check which files exist.
	//------------------------------------------------------------------------
	public boolean FilesExist()
	{	
		boolean filesExist = true;
		// Cleared on each call so the list reflects only the latest check, unlike the
		// playback-time and failure lists.
		mMissingFiles.clear();
		for (int i=0;i<mFileNames.size();i++)
		{
			String filePath =  mDirectoryPath + File.separator + mFileNames.get(i);
			File curFile = new File(filePath);
			if ( false == curFile.exists())
			{
				filesExist = false;
				mMissingFiles.add(filePath);
			}

		}

		return filesExist;
	}

	//------------------------------------------------------------------------
	//  Return list of the files that are missing.
	//------------------------------------------------------------------------
	public LinkedList GetMissingFiles()
	{
		return mMissingFiles;
	}
	
	//------------------------------------------------------------------------
	//  Given a wave file name, grab the length of the file in seconds.
	//  Returns -1 if the length cannot be determined.
	//------------------------------------------------------------------------
	public double GetWavLength(String aFile)
	{
		double durationInSeconds = 0;
		System.out.println("Sizing " + aFile);
		AudioInputStream ais = null;
		try 
		{
		   File WavFile = new File(aFile);
	       ais = AudioSystem.getAudioInputStream( WavFile );
	       AudioFormat format = ais.getFormat();
	       // Byte count divided by sample rate, bytes per sample and channel count. For example,
	       // 88,200 bytes at 44,100 Hz, 16 bits and one channel give 88200/44100/2/1 = 1.0 s. The
	       // count is the whole file length, header included.
	       durationInSeconds = (WavFile.length()/format.getSampleRate()/(format.getSampleSizeInBits()/8.0)/format.getChannels());
		}
		catch (Exception e)
		{
			// Any exception while opening or reading the format yields -1.0, which callers test
			// for as a negative value.
			durationInSeconds = -1.0;
		}
		finally
		{
			  try
			  {
				  // ais is still null when opening failed; the surrounding catch absorbs that
				  // exception as well as any close error.
				  ais.close();
		       }
			catch (Exception ignored) 
		       {}
		}

		return durationInSeconds;
	}
	
	//------------------------------------------------------------------------
	//  Calculate the playback times of all the files.
	//  Playback times are in milliseconds.
	//------------------------------------------------------------------------
	public boolean CalculatePlaybackTimes()
	{
		boolean retVal = true;

		for (int i=0;i<mFileNames.size();i++)
		{
			String fullFilePath = mDirectoryPath + File.separator + mFileNames.get(i); 
			double playbackLen = GetWavLength(fullFilePath);
			// The cast truncates toward zero: 1.2345 s becomes 1234 ms, and a failed -1.0 becomes
			// -1000.
			int playbackLenMillis = (int)( playbackLen * 1000); 
			mPlaybackTimes.add(playbackLenMillis);
			
			// A failed file still adds a time above, so on the first call mPlaybackTimes stays
			// aligned index for index with mFileNames.
			if ( playbackLen < 0)
			{
				retVal = false;
				mLenCalcFailedFiles.add(fullFilePath);
				
			}
		}

		return retVal;
		
	}

	/**
	 * Returns the field itself, so later calls that add to the list show up in what callers
	 * already hold.
	 */
	public LinkedList GetPlaybackTimes()
	{
		return mPlaybackTimes;
	}
	
	public LinkedList GetFileNames()
	{
		return mFileNames;
	}
	
	public LinkedList GetLenCalcFailedFiles()
	{
		return mLenCalcFailedFiles;
	}
	
}
