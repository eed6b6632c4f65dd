/*
 * Swing window that collects source and output folders, an optional config file, per-type sound
 * counts and options, and runs a FontConverter2 over them. Each button click builds a fresh
 * converter from the current widget values in CreateConverter, so nothing but the widgets carries
 * over between clicks. Convert can load prefixes through ConfigReader, then calls the converter's
 * Convert, FixOutputFileNames and AddFilePrefixes in that order and reports the outcome in the
 * result area. ShowTimingData prints the converter's timing map one entry per line.
 */
package zensanor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The main window. Its fields set up a FontConverter2, which converts the source folder into the
 * output folder or lists the playback time of each file.
 */
public class MainMenu extends JFrame
{
    protected JTextField mSourceField;
    protected JTextField mOutputField;
    protected JTextField mConfigField;
    protected JSpinner mSwingSpinner;
    protected JSpinner mClashSpinner;
    protected JSpinner mBlasterSpinner;
    protected JSpinner mPowerOnSpinner;
    protected JSpinner mLockupSpinner;
    protected JSpinner mPowerOffSpinner;
    protected JSpinner mBootSpinner;
    protected JSpinner mSpinSpinner;
    protected JSpinner mStabSpinner;
    protected JSpinner mForceSpinner;
    protected JSpinner mMinSoundLenSpinner;
    protected JCheckBox mConvertFontIdCheck;
    protected JButton mConvertButton;
    protected JButton mTimingButton;
    protected JTextArea mResultArea;

    public MainMenu()
    {
        super("ZensaNor");
        // Closing the window ends the whole JVM.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The counts start at the converter's own defaults.
        FontConverter2 defaults = new FontConverter2("", "");
        // Zero rows with two columns lets the grid grow by one row for each label and widget pair.
        JPanel fields = new JPanel(new GridLayout(0, 2));
        mSourceField = AddTextField(fields, "Source folder");
        mOutputField = AddTextField(fields, "Output folder");
        mConfigField = AddTextField(fields, "Config file");
        mSwingSpinner = AddSpinner(fields, "Swing", defaults.mNumSwing);
        mClashSpinner = AddSpinner(fields, "Clash", defaults.mNumClash);
        mBlasterSpinner = AddSpinner(fields, "Blaster", defaults.mNumBlaster);
        mPowerOnSpinner = AddSpinner(fields, "Power on", defaults.mNumPowerOn);
        mLockupSpinner = AddSpinner(fields, "Lockup", defaults.mNumLockup);
        mPowerOffSpinner = AddSpinner(fields, "Power off", defaults.mNumPowerOff);
        mBootSpinner = AddSpinner(fields, "Boot", defaults.mNumBoot);
        mSpinSpinner = AddSpinner(fields, "Spin", defaults.mNumSpin);
        mStabSpinner = AddSpinner(fields, "Stab", defaults.mNumStab);
        mForceSpinner = AddSpinner(fields, "Force", defaults.mNumForce);
        mMinSoundLenSpinner = AddSpinner(fields, "Min sound length (s)", defaults.mMinSoundLen);
        mConvertFontIdCheck = new JCheckBox("Convert font id", defaults.mConvertFontId);
        // The blank label fills the left cell, so the checkbox sits in the value column like the
        // other widgets.
        fields.add(new JLabel());
        fields.add(mConvertFontIdCheck);

        mConvertButton = new JButton("Convert");
        mConvertButton.addActionListener(e -> Convert());
        mTimingButton = new JButton("Timing data");
        mTimingButton.addActionListener(e -> ShowTimingData());
        JPanel buttons = new JPanel();
        buttons.add(mConvertButton);
        buttons.add(mTimingButton);

        mResultArea = new JTextArea(12, 40);
        mResultArea.setEditable(false);

        add(fields, BorderLayout.NORTH);
        add(new JScrollPane(mResultArea), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // Sizes the frame to its contents; the constructor leaves the window hidden.
        pack();
    }

    protected JTextField AddTextField(JPanel aPanel, String aLabel){
        JTextField field = new JTextField(30);
        aPanel.add(new JLabel(aLabel));
        aPanel.add(field);
        return field;
    }

    protected JSpinner AddSpinner(JPanel aPanel, String aLabel, int aValue){
        // Integer bounds from 0 up with step 1, so the model holds Integer values and rejects
        // negatives, which keeps the (Integer) casts in CreateConverter valid.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(aValue, 0, Integer.MAX_VALUE, 1));
        aPanel.add(new JLabel(aLabel));
        aPanel.add(spinner);
        return spinner;
    }

    protected FontConverter2 CreateConverter(){
        // The path texts are passed as typed, with no trimming or existence check.
        FontConverter2 converter = new FontConverter2(mSourceField.getText(), mOutputField.getText());
        converter.SetNumSwing((Integer)mSwingSpinner.getValue());
        converter.SetNumClash((Integer)mClashSpinner.getValue());
        converter.SetNumBlaster((Integer)mBlasterSpinner.getValue());
        converter.SetNumPowerOn((Integer)mPowerOnSpinner.getValue());
        converter.SetNumLockup((Integer)mLockupSpinner.getValue());
        converter.SetNumPowerOff((Integer)mPowerOffSpinner.getValue());
        converter.SetNumBoot((Integer)mBootSpinner.getValue());
        converter.SetNumSpin((Integer)mSpinSpinner.getValue());
        converter.SetNumStab((Integer)mStabSpinner.getValue());
        converter.SetNumForce((Integer)mForceSpinner.getValue());
        converter.SetConvertFontId(mConvertFontIdCheck.isSelected());
        converter.SetMinSoundLen((Integer)mMinSoundLenSpinner.getValue());
        return converter;
    }

    /**
     * Stops before any conversion when a config path is given but cannot be read, so a bad config
     * leaves the output folder untouched.
     */
    protected void Convert(){
        FontConverter2 converter = CreateConverter();
        String configFile = mConfigField.getText();
        // An empty config field skips ConfigReader and SetPrefixes entirely.
        if(!configFile.isEmpty()){
            ConfigReader reader = new ConfigReader(configFile);
            if(!reader.Read()){
                mResultArea.setText("The config file could not be read: " + configFile);
                return;
            }
            // Passes the reader's own SoundPrefixes object rather than a copy.
            converter.SetPrefixes(reader.GetSoundPrefixes());
        }
        // The renaming steps run only after Convert returns true; on false the output is left as
        // Convert left it.
        if(converter.Convert()){
            // Padding looks for names without a prefix, so it runs before the prefixes are added.
            converter.FixOutputFileNames();
            converter.AddFilePrefixes();
            mResultArea.setText("The conversion finished.");
        }
        else{
            mResultArea.setText("The conversion failed.");
        }
    }

    protected void ShowTimingData(){
        // A raw TreeMap iterates in ascending key order, so the listing comes out sorted by key,
        // e.g. blaster.wav before clash1.wav.
        TreeMap timingData = CreateConverter().GetTimingData();
        if(timingData.isEmpty()){
            mResultArea.setText("There is no timing data.");
            return;
        }
        StringBuilder text = new StringBuilder();
        Iterator it = timingData.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry pair = (Map.Entry)it.next();
            // Each line reads key = value, using the toString forms of the entries.
            text.append(pair.getKey() + " = " + pair.getValue() + "\n");
        }
        mResultArea.setText(text.toString());
    }
}
