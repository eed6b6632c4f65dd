package zensanor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Builds an output font by appending a long hum to each effect sound and copying the other files
 * over. Sound lengths here are in seconds.
 */
public class FontConverter 
{
	
	protected String mSourceFolder;
	protected String mOutputFolder;
	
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
	protected int mMinSoundLen;
	
	
	public FontConverter(String aSourceFolder, String aOutputFolder)
	{
		mSourceFolder = aSourceFolder;
		mOutputFolder = aOutputFolder;
		// Spin, stab and force counts keep Java's default of 0 until their setters run, so those
		// groups are skipped by default.
		mNumClash = 8;
		mNumSwing = 8;
		mNumBlaster = 1;
		mNumLockup = 1;
		mNumPowerOn = 1;
		mNumPowerOff = 1;
		mNumBoot = 0;
		// Minimum length in seconds, compared against GetWavLength results.
		mMinSoundLen = 120;
	}
	
	//------------------------------------------------------------------------
	//  Given a wave file name, grab the length of the file in seconds.
	//  Returns -1 if the length cannot be determined.
	//------------------------------------------------------------------------
	public double GetWavLength(String file)
	{
		double durationInSeconds = 0;
		System.out.println("Sizing " + file);
		AudioInputStream ais = null;
		try 
		{
		   File WavFile = new File(file);
	       ais = AudioSystem.getAudioInputStream( WavFile );
	       AudioFormat format = ais.getFormat();
	       durationInSeconds = (WavFile.length()/format.getSampleRate()/(format.getSampleSizeInBits()/8.0)/format.getChannels());
		}
		catch (Exception e)
		{
			durationInSeconds = -1.0;
		}
		finally
		{
			  try
			  {
			     ais.close();
		       }
			catch (Exception ignored) 
		       {}
		}

		return durationInSeconds;
	}
	
	
	//-----------------------------------------------------------------------
	//  Append aWavFile2 to aWavFile1 and write the result to outputFileName
	//-----------------------------------------------------------------------
	protected boolean AppendWav(String aWavFile1, String aWavFile2, String outputFileName)
	{
		  File wave1FileHandle = new File(aWavFile1);
		  File wave2FileHandle = new File(aWavFile2);
		  try (AudioInputStream clip1 = AudioSystem.getAudioInputStream(wave1FileHandle);
		       AudioInputStream clip2 = AudioSystem.getAudioInputStream(wave2FileHandle))
		  {
		   // The joined stream is labelled with clip1's format, so clip2's bytes are read as that
		   // format and both inputs need matching formats. Its frame length is the sum of both.
		   AudioInputStream appendedFiles = new AudioInputStream(
		       new SequenceInputStream(clip1, clip2),
		       clip1.getFormat(), 
		       clip1.getFrameLength() + clip2.getFrameLength());
		   // Both inputs are read in full before the output is opened, as the output may be one
		   // of them.
		   ByteArrayOutputStream appendedBytes = new ByteArrayOutputStream();
		 AudioSystem.write(appendedFiles, 
		                   AudioFileFormat.Type.WAVE, 
		                   appendedBytes);
		 Files.write(new File(outputFileName).toPath(), appendedBytes.toByteArray());
		 return true;
		  } catch (IOException e) 
		  {
		   e.printStackTrace();
		   return false;
		  } catch (Exception ex) 
		  {
			  ex.printStackTrace();
		   return false;
		  }
		}

	//-----------------------------------------------------------------------
	// Instead of having to rely on one overly-long "hum" sound to add on to
	// each separate sound effect, construct a single hum file that is
	// guaranteed longer than the minimum required lenth. This new
	//  long hum will be contained in the output dir.
	// ASSUMPTION: humlen < mMinSoundLen
	//-----------------------------------------------------------------------
	protected boolean BuildLongHum()
	{
		System.out.println("BuildLongHum()");
		String HumFileName = mSourceFolder + File.separator + "hum.wav";
		String OutputHumFileName = mOutputFolder + File.separator + "hum.wav";
		//Calculate the required length.
		float TargetLen = mMinSoundLen;
		System.out.println("HumFileName=" + HumFileName);
		System.out.println("OutputHumFileName=" + OutputHumFileName);
		double HumLen = GetWavLength(HumFileName);
		int NeededAppends = 0;
		//Hum potentially needs to be extended.
		if ( HumLen < TargetLen )
		{
			// Writes two copies of the hum into the output. Each pass of the loop below adds one
			// more.
			boolean appendReturn = AppendWav(HumFileName, HumFileName, OutputHumFileName);


			if (false == appendReturn)
			{
				return false;
			}
			else
			{
		
				// Total copies become floor(target/hum)+1, which is longer than the target.
				// Example: a 120 s target and a 25 s hum give 4 - 1 = 3 more appends, so 5 copies
				// and 125 s.
				NeededAppends = (int) (TargetLen / HumLen ) - 1;
				System.out.println("HumLen=" + HumLen);
				System.out.println("NeededAppends=" + NeededAppends);
				int AppendCounter = 0;
				while (AppendCounter < NeededAppends)
				{
					System.out.println("Appending " + HumFileName + "to" + OutputHumFileName);
					appendReturn = AppendWav(HumFileName, OutputHumFileName, OutputHumFileName);
					if (false == appendReturn)
					{
						return false;
					}
					else
					{
						AppendCounter++;
						System.out.println("AppendsCounter=" + AppendCounter);
					}
				}
				return true;
			}
			
		}
		else
		{
			// Returning false here also makes Convert stop before any effect sound is processed.
			System.out.println("Hum length already longer than target length!");
			return false;
		}
		
	}
		
	//-----------------------------------------------------------------------
	// Extend sound files whose base starts with aFilePrefix and of which
	// there are aMaxFiles. Ex: "clash1.wav", "clash2.wav", ..., "clain8.wav"
	// ASSUMPTION: hum.wav is already in the output dir.
	//-----------------------------------------------------------------------
	protected boolean AddHumExtension(String aFilePrefix, Integer aMaxFiles)
	{
		//Path of the new hum.
		String humFileName = mOutputFolder + File.separator + "hum.wav";
		// Indexes run from 1 to aMaxFiles inclusive, and a count of 0 writes nothing and returns
		// true. The first failure returns at once, leaving earlier outputs in place.
		Integer fileIdx = 1;
		//Go through each file in source, add hum, and write result to output dir.
		while (fileIdx <= aMaxFiles)
		{
			//Derive source and output file names.
			String fileName = aFilePrefix + fileIdx.toString() + ".wav";
			String sourceFileName = mSourceFolder + File.separator + fileName;
			String destFileName = mOutputFolder + File.separator + fileName;
			//Append source and hum to output.
			boolean appendSuccess = AppendWav(sourceFileName, humFileName, destFileName);
			if (false == appendSuccess)
			{
				return false;
			}
			fileIdx++;
		}
		return true;
		
	}	
	
	//---------------------------------------------------------------------
	// Extend sound files whose base starts witout an index. Ex: "force.wav",
	//  "force2.wav", ..., "forcen.wav"
	//---------------------------------------------------------------------
	protected boolean AddHumExtensionBaseNull(String aFilePrefix, Integer aMaxFiles)
	{
		// The first file has no index and numbering resumes at 2, e.g. "force.wav", "force2.wav".
		if (aMaxFiles < 1)
		{
			return true;
		}
		
		//Path of the new hum.
		String humFileName = mOutputFolder + File.separator + "hum.wav";
		String fileName = aFilePrefix + ".wav";
		String sourceFileName = mSourceFolder + File.separator + fileName;
		String destFileName = mOutputFolder + File.separator + fileName;
		boolean appendSuccess = AppendWav(sourceFileName, humFileName, destFileName);
		if (false == appendSuccess)
		{
			return false;
		}
		
		Integer fileIdx = 2;
		//Go through each file in source, add hum, and write result to output dir.
		while (fileIdx <= aMaxFiles)
		{
			//Derive source and output file names.
			fileName = aFilePrefix + fileIdx.toString() + ".wav";
			sourceFileName = mSourceFolder + File.separator + fileName;
			destFileName = mOutputFolder + File.separator + fileName;
			//Append source and hum to output.
			appendSuccess = AppendWav(sourceFileName, humFileName, destFileName);
			if (false == appendSuccess)
			{
				return false;
			}
			fileIdx++;
		}
		return true;
		
	}	
		
	//---------------------------------------------------------------------
	// Copy aSource to aDest
	// ex: CopyFile("poweron1", "pwron1")
	//---------------------------------------------------------------------
	protected boolean CopyFile(String aSource, String aDest)
	{
		String sourceFileName = mSourceFolder + File.separator + aSource + ".wav";
		String destFileName = mOutputFolder + File.separator + aDest + ".wav";
		
		File sourceFile = new File(sourceFileName);
		File destFile = new File (destFileName);
		
		try 
		{
			// Without copy options this throws when the destination exists, so rerunning into a
			// filled output folder returns false.
			Files.copy(sourceFile.toPath(), destFile.toPath());
			return true;
		} catch (IOException ex) 
		{		
			ex.printStackTrace();
			return false;
		}
		
	}	
	//---------------------------------------------------------------------
	// Call this function to actually do the conversion.
	// Most functions in this call are self-explanatory.
	//---------------------------------------------------------------------
	public boolean Convert()
	{
		// Must run first, because every hum extension below reads hum.wav from the output folder.
		if (false == BuildLongHum())
		{
			return false;
		}

		//TODO: make prefix part of data structure?
		if ( false == AddHumExtension("clash", mNumClash) )
		{
			return false;
		}
		
		if ( false == AddHumExtension("swing", mNumSwing) )
		{
			return false;
		}
		
		if ( false == AddHumExtensionBaseNull("poweron", mNumPowerOn) )
		{
			return false;
		}
		if ( false == AddHumExtensionBaseNull("blaster", mNumBlaster) )
		{
			return false;
		}
		
		if ( mNumLockup > 0)
		{
			String lockupFileName = mSourceFolder + File.separator + "lockup.wav";
			String lockupFileNameOut = mOutputFolder + File.separator + "lockup.wav";
			// Starts from two copies of lockup and appends one more per pass until the output
			// reaches mMinSoundLen. A failed append ends the loop.
			boolean appendReturn = AppendWav(lockupFileName,lockupFileName, lockupFileNameOut);
			while(GetWavLength(lockupFileNameOut) < mMinSoundLen)
			{
				appendReturn=AppendWav(lockupFileName, lockupFileNameOut, lockupFileNameOut);
				if (false == appendReturn)
				{
					break;
				}
			}
	
		}
		
		if (false == AddHumExtension("spin", mNumSpin))
		{
			System.out.println("Error converting spin sounds.");
			return false;
		}
		if (false == AddHumExtension("stab", mNumStab))
		{
			System.out.println("Error converting stab sounds.");
			return false;
		}	
		if (false == AddHumExtensionBaseNull("force", mNumForce))
		{
			System.out.println("Error converting force sounds.");
			return false;
		}
		
		if (mNumPowerOff > 0)
		{
			// Copy results for power-off sounds are not checked, so a missing one does not stop
			// conversion.
			CopyFile("poweroff", "poweroff");
		}
		
		if (mNumPowerOff > 1)
		{
			Integer powerOffIdx = 2;
			while (powerOffIdx <= mNumPowerOff)
			{
				// Extra power-off sounds use the "pwroff" prefix from index 2, unlike the
				// unnumbered "poweroff".
				String lcPowerOffPrefix = "pwroff" + powerOffIdx.toString();
				CopyFile(lcPowerOffPrefix, lcPowerOffPrefix);
				powerOffIdx++;
			}
		}
		// Of the copied files, only font is required. Boot is copied only when mNumBoot is above
		// 0.
		if (false == CopyFile("font", "font"))
		{
			return false;
		}
		
		if (mNumBoot > 0)
		{
			if (false == CopyFile("boot", "boot"))
			{
				return false;
			}
		}
		
		return true;
	}
	
	void SetNumSwing(int aNum)
	{
		mNumSwing = aNum;
	}
	
	void SetNumClash(int aNum)
	{
		mNumClash = aNum;
	}

	void SetNumBlaster(int aNum)
	{
		mNumBlaster = aNum;
	}
	
	void SetNumPowerOn(int aNum)
	{
		mNumPowerOn = aNum;
	}

	void SetNumLockup(int aNum)
	{
		mNumLockup = aNum;
	}

	void SetNumPowerOff(int aNum)
	{
		mNumPowerOff = aNum;
	}

	void SetNumBoot(int aNum)
	{
		mNumBoot = aNum;
	}

	void SetNumSpin(int aNum)
	{
		mNumSpin = aNum;
	}
	
	void SetNumStab(int aNum)
	{
		mNumStab = aNum;
	}

	void SetNumForce(int aNum)
	{
		mNumForce = aNum;
	}
	
	void SetMinSoundLen(int aNum)
	{
		mMinSoundLen = aNum;
	}
	
}
