/*
 * Builds and runs the main window of the mod deriver: a Parameters table plus three list-and-table
 * pairs for custom engines, custom vehicle physics and vehicle derivations, all editing the one
 * DerivationConfiguration held in a field. Each list model is rebuilt from that configuration,
 * with the rFactor folder for engines and physics, and selecting a list entry loads the matching
 * object into the table model beside it. Menu items and buttons send action command strings to
 * actionPerformed. New, Open and Close first offer to save when the dirty flag is set. Derive and
 * Delete run ModDeriver work through LogWindow.doActionWithLogging, attaching the log window to
 * the deriver only while that work runs.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import net.lorrono.ctdp06.modderiver.InformationGatherer;
import net.lorrono.ctdp06.modderiver.ModDeriver;
import net.lorrono.ctdp06.modderiver.Tools;
import net.lorrono.ctdp06.modderiver.config.ConfigurationLoader;
import net.lorrono.ctdp06.modderiver.config.ConfigurationWriter;
import net.lorrono.ctdp06.modderiver.config.CustomEngine;
import net.lorrono.ctdp06.modderiver.config.CustomVehiclePhysics;
import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;
import net.lorrono.ctdp06.modderiver.config.VehicleDerivation;

/**
 * Frame that is also the ActionListener for its menu items and bottom buttons; each of those
 * components sets an action command string that actionPerformed matches exactly.
 */
public class GUI extends JFrame implements ActionListener
{
    private static final long serialVersionUID = 1790224566360227838L;
    
	/**
	 * Runs once when the class loads, before any frame is built, so the Swing components created
	 * later use the platform look and feel; if setting it fails, the default look and feel stays
	 * in place.
	 */
	static
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Throwable t)
		{
			// whatever!
		}
	}

	/**
	 * Constructor.
	 * @param modDeriver 
	 * @param file can be null
	 * @param dc can be null
	 */
	public GUI(final ModDeriver modDeriver, final File file, final DerivationConfiguration dc)
	{
		super("CTDPF106 Mod Deriver v" + ModDeriver.VERSION);
		this.modDeriver = modDeriver;
		this.rFactorFolder = modDeriver.getRFactorFolder();
		// The window decoration's close does nothing by itself; the window listener added below
		// routes it to requestClose so unsaved changes can be saved before System.exit.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setSize(430, 735);
		
		final Container container = getContentPane();
		// buildGUI must run before setInitialLocation, which centers using the size set above, and
		// before applyConfiguration, whose spreadConfiguration call uses enginesList, physicsList,
		// vehiclesList, deriveButton and deriveMenuItem created here.
		buildGUI(container);
		setInitialLocation();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				requestClose();
			}
		});
		
		// as last, apply config, if set
		if ((file != null) && (dc != null))
		{
			// Applied only when both the file and the configuration are given; with either
			// missing, the frame keeps the empty configuration from the field initializer.
			applyConfiguration(file, dc);
		}
	}
	
	/**
	 * Flags the window as having unsaved data.
	 */
	public void setDirtyFlag()
	{
		isDirty = true;
	}
	
	/**
	 * Resets the "unsaved changes" flag.
	 */
	public void resetDirtyFlag()
	{
		isDirty = false;
	}
	
	/**
	 * Returns if the data has been changed and wasn't yet saved.
	 * @return <code>false</code> if no changes have occured since last load/save 
	 */
	public final boolean getDirtyFlag()
	{
		return(isDirty);
	}
	
	/**
	 * Gets the rFactor folder.
	 * @return the rFactor folder
	 */
	public File getRFactorFolder()
	{
		return(rFactorFolder);
	}
	
	/**
	 * Gets the current derivation configuration.
	 * @return the derivation configuration
	 */
	public final DerivationConfiguration getDerivationConfiguration()
	{
		return(derivationConfiguration);
	}

	// ---------------------------------------------------------------------
	
	private final ModDeriver modDeriver;
	
	/**
	 * Taken from the ModDeriver once at construction; the engine and physics list models and the
	 * three New handlers use it to reach the original vehicles folder.
	 */
	private final File rFactorFolder;
	
	/**
	 * Replaced as a whole by requestNew and applyConfiguration; the anonymous handlers read this
	 * field when their event fires, so they act on the current object rather than the one present
	 * when the panels were built.
	 */
	private DerivationConfiguration derivationConfiguration = new DerivationConfiguration();
	
	// ---------------------------------------------------------------------
	// GUI parts
	// Parameters
	final ParametersTableModel paramsTM = new ParametersTableModel(this);
	
	// Engine derivations
	final CustomEnginesListModel enginesLM = new CustomEnginesListModel();
	/**
	 * Assigned in createEnginesPanel; like physicsList and vehiclesList it stays null until
	 * buildGUI has run.
	 */
	JList enginesList = null;
	final CustomEngineTableModel engineTM = new CustomEngineTableModel(this);
	
	// Physics derivations
	final CustomPhysicsListModel physicsLM = new CustomPhysicsListModel();
	JList physicsList = null;
	final CustomPhysicsTableModel physicsTM = new CustomPhysicsTableModel(this);
	
	// Vehicle derivations
	final VehicleDerivationsListModel vehiclesLM = new VehicleDerivationsListModel();
	JList vehiclesList = null;
	final VehicleDerivationTableModel vehicleTM = new VehicleDerivationTableModel(this);
	
	// Buttons
	
	private JButton deriveButton = null;
	/**
	 * Both derive controls are enabled together and only while the vehicle list holds at least one
	 * entry; spreadConfiguration and the vehicle New and Delete handlers keep them in step.
	 */
	private JMenuItem deriveMenuItem = null;
	 
	// ---------------------------------------------------------------------
	// variables
	
	private boolean isDirty = false;
	
	/**
	 * File of the configuration last loaded or saved; null makes save hand over to saveAs so a
	 * target can be chosen.
	 */
	private File filename = null;
	
	/**
	 * Folder of the last file opened or saved; the file chooser starts here only when filename is
	 * null, as after New.
	 */
	private File lastPath = null;

	// ---------------------------------------------------------------------
	
	private final LogWindow logWindow = new LogWindow(this, "Deriving Mod...");
	
	// ---------------------------------------------------------------------
	
	/**
	 * Creates a new configuration configured JFileChooser dialog object.
	 * @param title 
	 * @return the fully set-up file chooser
	 */
	private JFileChooser createFileChooser(final String title)
	{
		final JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(title);
		
		// The filter accepts directories, so the user can navigate, and files whose name ends in
		// .xml in any letter case; Config.XML passes, config.txt does not.
		fc.setFileFilter(new FileFilter() {
			public String getDescription()
			{
				return("XML config files");
			}
			public boolean accept(File f)
			{
				if (f.isDirectory())
					return(true);
				if (f.getName().toLowerCase().endsWith(".xml"))
					return(true);
				return(false);
			}
		});
		
		// Start folder precedence: the current file's folder with that file preselected, else the
		// last used folder with nothing preselected, else the application folder.
		if (filename != null)
		{
			fc.setCurrentDirectory(filename.getParentFile());
			fc.setSelectedFile(filename);	
		}
		else
		{
			if (lastPath != null)
			{
				fc.setCurrentDirectory(lastPath);
				fc.setSelectedFile(null);
			}
			else
			{
				// application path
				fc.setCurrentDirectory(Tools.getApplicationFolder());
			}
		}
		
		return(fc);
	}
	
	/**
	 * Updates all components with the configuration values.
	 */
	private void spreadConfiguration()
	{
		// Pushes the configuration into the parameters model and rebuilds all three list models;
		// engines and physics also consult the rFactor folder, vehicles use only the
		// configuration.
		paramsTM.setDerivationConfiguration(derivationConfiguration);
		
		enginesLM.updateEngines(rFactorFolder, derivationConfiguration);
		physicsLM.updatePhysics(rFactorFolder, derivationConfiguration);
		vehiclesLM.updateVehicles(derivationConfiguration);
		
		// A list that stays empty selects nothing, so its table is emptied here.
		engineTM.setCustomEngine(null);
		physicsTM.setCustomPhysics(null);
		vehicleTM.setVehicleDerivation(null);
		
		// Selecting index 0 fires that list's selection listener, which loads the first entry into
		// its table and enables its Delete button.
		if (enginesLM.getSize() > 0)
		{
			enginesList.setSelectedIndex(0);
		}
		if (physicsLM.getSize() > 0)
		{
			physicsList.setSelectedIndex(0);
		}
		if (vehiclesLM.getSize() > 0)
		{
			vehiclesList.setSelectedIndex(0);
		}
		
		// A configuration without vehicle derivations, such as the one from New, leaves both
		// derive controls disabled.
		deriveButton.setEnabled(vehiclesLM.size() > 0);
		deriveMenuItem.setEnabled(vehiclesLM.size() > 0);
	}
	
	/**
	 * Creates a new (empty) configuration if requested by the user.
	 */
	private void requestNew()
	{
		// Three-way prompt shared with open and requestClose: Cancel aborts, Yes aborts too if the
		// save fails or the Save As dialog is dismissed, and No discards the changes.
		if (getDirtyFlag())
		{
			// ask the user
			int result = JOptionPane.showConfirmDialog(this,
					"Do you want to save the changes?",
					"Unsaved changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (result == JOptionPane.CANCEL_OPTION)
			{
				return;
			}
			if (result == JOptionPane.YES_OPTION)
			{
				if (!save())
				{
					return;
				}
			}
		}
		// filename is cleared but lastPath is kept, so the next file chooser still opens in the
		// folder last used.
		derivationConfiguration = new DerivationConfiguration();
		spreadConfiguration();
		filename = null;
		resetDirtyFlag(); 
	}
	
	/**
	 * Called by the GUI after having read the configuration from file.
	 * @param file the file read
	 * @param dc the configuration read
	 */
	private void applyConfiguration(final File file, final DerivationConfiguration dc)
	{
		// lastPath follows the loaded file, so a later New followed by Save As starts in this
		// file's folder.
		filename = file;
		lastPath = filename.getParentFile();
		derivationConfiguration = dc;
		spreadConfiguration();
		// The flag is cleared only after the new values are spread, so the loaded state counts as
		// unchanged.
		resetDirtyFlag();
	}
	
	/**
	 * Opens a config file if selected by the user.
	 */
	private void open()
	{
		if (getDirtyFlag())
		{
			// ask the user
			int result = JOptionPane.showConfirmDialog(this,
					"Do you want to save the changes?",
					"Unsaved changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (result == JOptionPane.CANCEL_OPTION)
			{
				return;
			}
			if (result == JOptionPane.YES_OPTION)
			{
				if (!save())
				{
					return;
				}
			}
		}
		
		final JFileChooser fc = createFileChooser("Select source configuration file");
		
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			if (fc.getSelectedFile() != null)
			{
				// now, load the configuration
				DerivationConfiguration dc = null;
				// Any load error returns before applyConfiguration, leaving the current
				// configuration, filename and dirty flag untouched.
				try
				{
					dc = ConfigurationLoader.loadConfiguration(new FileInputStream(fc.getSelectedFile()));
				}
				catch (ConfigurationLoader.VersionException e)
				{
					// A VersionException carries its own message, shown as it is; other
					// IOExceptions get a generic message plus a stack trace on the console.
					JOptionPane.showMessageDialog(this,
							e.getMessage(),
							"CTDP F1 06 Mod Deriver error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog(this,
							"Error loading configuration",
							"CTDP F1 06 Mod Deriver error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				applyConfiguration(fc.getSelectedFile(), dc);
			}
		}
	}
	
	/**
	 * Saves the configuration to file.
	 * @return <code>true</code> if the file was saved
	 */
	private boolean save()
	{
		// With no filename, control goes to saveAs, which sets filename and calls back into save,
		// so the write below runs only once a target exists.
		if (filename == null)
		{
			return(saveAs());
		}
		try
		{
			ConfigurationWriter.writeConfiguration(derivationConfiguration, new FileWriter(filename));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Error saving configuration",
					"CTDP F1 06 Mod Deriver error",
					JOptionPane.ERROR_MESSAGE);
			return(false);
		}
		// Reached only when the write threw no IOException, so a failed save keeps the
		// unsaved-changes prompt active.
		resetDirtyFlag();
		return(true);
	}
	
	/**
	 * Saves the configuration to an explicitly chosen file.
	 * @return <code>true</code> if the file was saved
	 */
	private boolean saveAs()
	{
		final JFileChooser fc = createFileChooser("Select target configuration file");
		
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			if (fc.getSelectedFile() != null)
			{
				// filename is replaced before the write, so if that write fails, later saves still
				// target the newly chosen file.
				filename = fc.getSelectedFile();
				// Adds the extension when the name lacks it: "myMod" in folder D becomes
				// D/myMod.xml, while "myMod.XML" is kept as typed.
				if (!filename.getName().toLowerCase().endsWith(".xml"))
				{
					filename = new File(filename.getParentFile(), filename.getName() + ".xml");
				}
				lastPath = filename.getParentFile();
				return(save());
			}
		}
		// Dismissing the dialog returns false, which makes requestNew, open and requestClose abort
		// when the user had chosen to save.
		return(false);
	}
	
	/**
	 * Derives the mod, optionally deleting existing targets first, with logging.
	 */
	private void derive()
	{
		// doAction holds the whole derive sequence and onActionFinished does nothing; the callback
		// is handed to LogWindow.doActionWithLogging together with the log window and this frame.
		final LogWindow.ActionCallback callback = new LogWindow.ActionCallback() {
			public void doAction()
			{
				// With the log window attached, the deriver's logln output, including the cancel
				// message, shows there; it is detached again at the end of doAction.
				modDeriver.setLogWindow(logWindow);
				
				boolean go = true;
				
				// check if the targets exist...
				
				boolean somethingExists = false;
				
				// Short-circuit OR: the vehicles folder is checked only when the target RFM does
				// not exist; either one existing brings up the deletion dialog.
				somethingExists = somethingExists || modDeriver.getTargetRFM(derivationConfiguration).exists();
				somethingExists = somethingExists || modDeriver.getTargetVehiclesFolder(derivationConfiguration).exists();
				
				if (somethingExists)
				{
					// open the selection window
					final ModDeleteSelectionWindow mdsw = new ModDeleteSelectionWindow(GUI.this, modDeriver, derivationConfiguration, false);
					mdsw.setVisible(true);
					
					if (mdsw.isCanceled())
					{
						modDeriver.logln("Cancelled");
						go = false;
					}
					else
					{
						// The RFM, vehicle folder and CCH are each passed as the dialog's tick
						// state; deriving then proceeds even if nothing was ticked.
						modDeriver.deleteMod(derivationConfiguration, mdsw.getDeleteRFM(), mdsw.getDeleteVehicleFolder(), mdsw.getDeleteCCH());
					}
				}

				if (go)
				{
					modDeriver.deriveMod(derivationConfiguration);
				}
				
				modDeriver.setLogWindow(null);
			}
			@Override
			public void onActionFinished()
			{
			}
		};
		
		LogWindow.doActionWithLogging(callback, logWindow, this);
	}
	
	/**
	 * Deletes the parts of the mod selected by the user, with logging.
	 */
	private void delete()
	{
		// Here the selection window is shown before any logging starts, so cancelling returns
		// without opening the log window.
		final ModDeleteSelectionWindow mdsw = new ModDeleteSelectionWindow(this, modDeriver, derivationConfiguration, true);
		mdsw.setVisible(true);
		
		if (mdsw.isCanceled())
		{
			return;
		}
		
		// The dialog's choices are read inside doAction through the final mdsw reference captured
		// from the enclosing method.
		final LogWindow.ActionCallback callback = new LogWindow.ActionCallback() {
			public void doAction()
			{
				modDeriver.setLogWindow(logWindow);
				modDeriver.deleteMod(derivationConfiguration, mdsw.getDeleteRFM(), mdsw.getDeleteVehicleFolder(), mdsw.getDeleteCCH());
				modDeriver.setLogWindow(null);
			}
			@Override
			public void onActionFinished()
			{
			}
		};
		
		LogWindow.doActionWithLogging(callback, logWindow, this);
	}
	
	/**
	 * Terminates the application after checking the user's wishes.
	 */
	private void requestClose()
	{
		// The Close menu item, the Close button and the window decoration all end up here.
		if (getDirtyFlag())
		{
			// ask the user
			int result = JOptionPane.showConfirmDialog(this,
					"Do you want to save the changes?",
					"Unsaved changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (result == JOptionPane.CANCEL_OPTION)
			{
				return;
			}
			if (result == JOptionPane.YES_OPTION)
			{
				if (!save())
				{
					return;
				}
			}
		}
		// Ends the whole JVM, not only this frame, once the user has saved or declined.
		System.exit(0);
	}
	
	/**
	 * Dispatches on the action command string, ignoring unknown ones; DERIVE arrives from both the
	 * Derive button and the Actions menu item, CLOSE from both the Close button and the File menu
	 * item.
	 */
	public void actionPerformed(final ActionEvent e)
	{
		if (e.getActionCommand().equals("NEW"))
		{
			requestNew();
		}
		else if (e.getActionCommand().equals("OPEN"))
		{
			open();
		}
		else if (e.getActionCommand().equals("SAVE"))
		{
			save();
		}
		else if (e.getActionCommand().equals("SAVE_AS"))
		{
			saveAs();
		}
		else if (e.getActionCommand().equals("DERIVE"))
		{
			derive();
		}
		else if (e.getActionCommand().equals("DELETE"))
		{
			delete();
		}
		else if (e.getActionCommand().equals("CLOSE"))
		{
			requestClose();
		}
	}
	
	// ---------------------------------------------------------------------
	// GUI
	
	private JMenu createFileMenu()
	{
		JMenu file = new JMenu("File");
		
		JMenuItem new_ = new JMenuItem("New...");
		new_.setActionCommand("NEW");
		new_.addActionListener(this);
		file.add(new_);
		
		JMenuItem open = new JMenuItem("Open...");
		open.setActionCommand("OPEN");
		open.addActionListener(this);
		file.add(open);
		
		file.addSeparator();
		
		JMenuItem save = new JMenuItem("Save");
		// Ctrl+S fires the same SAVE command as clicking the item.
		save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		save.setActionCommand("SAVE");
		save.addActionListener(this);
		file.add(save);
		
		JMenuItem saveAs = new JMenuItem("Save As...");
		saveAs.setActionCommand("SAVE_AS");
		saveAs.addActionListener(this);
		file.add(saveAs);
		
		file.addSeparator();
		
		JMenuItem close = new JMenuItem("Close");
		close.setActionCommand("CLOSE");
		close.addActionListener(this);
		file.add(close);
		
		return(file);
	}
	
	private JMenu createActionsMenu()
	{
		JMenu actions = new JMenu("Actions");
		
		// Kept in a field so its enabled state can follow the vehicle list; it starts disabled
		// until spreadConfiguration or a vehicle handler enables it.
		deriveMenuItem = new JMenuItem("Derive");
		deriveMenuItem.setActionCommand("DERIVE");
		deriveMenuItem.addActionListener(this);
		deriveMenuItem.setEnabled(false);
		actions.add(deriveMenuItem);
		
		JMenuItem delete = new JMenuItem("Delete...");
		delete.setActionCommand("DELETE");
		delete.addActionListener(this);
		actions.add(delete);
		
		return(actions);
	}
	
	private void addMenuBar()
	{
		JMenuBar bar = new JMenuBar();
		bar.add(createFileMenu());
		bar.add(createActionsMenu());
		setJMenuBar(bar);
	}
	
	private JPanel createParametersPanel(final DerivationConfiguration dc)
	{
		// The model is bound to the configuration before the table is created on it.
		paramsTM.setDerivationConfiguration(dc);
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Parameters"));

		final JPanel spacer = new JPanel(new BorderLayout());
		spacer.setBorder(new EmptyBorder(0, 5, 5, 5));
		
		p.add(spacer, BorderLayout.CENTER);
		
		final JTable t = new ParametersTable(paramsTM);
		// With no header, column 0 is pinned at 135 pixels by equal preferred, minimum and maximum
		// widths, leaving the remaining width to the other columns.
		t.setTableHeader(null);
		t.getColumnModel().getColumn(0).setPreferredWidth(135);
		t.getColumnModel().getColumn(0).setMinWidth(135);
		t.getColumnModel().getColumn(0).setMaxWidth(135);
		t.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		final JScrollPane sp = new JScrollPane(t);
		
		spacer.add(sp, BorderLayout.CENTER);
		
		// An unbounded width lets the vertical BoxLayout stretch the panel across the frame, while
		// equal preferred and maximum heights pin it at 167 pixels.
		Dimension s = new Dimension(Integer.MAX_VALUE, 167);
		p.setPreferredSize(s);
		p.setMaximumSize(s);
		return(p);
	}

	private JPanel createEnginesPanel(final DerivationConfiguration dc)
	{
		// The list model is filled before the JList is created on it a few lines below.
		enginesLM.updateEngines(rFactorFolder, dc);
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Custom Engines"));

		final JPanel spacer = new JPanel(new BorderLayout(5, 5));
		spacer.setBorder(new EmptyBorder(0, 5, 5, 5));
		
		p.add(spacer, BorderLayout.CENTER);
		
		// List of engines and the Buttons
		final JPanel left = new JPanel(new BorderLayout(0, 5));
		JButton btnNew = new JButton("New");
		left.add(btnNew, BorderLayout.NORTH);
		
		enginesList = new JList<>(enginesLM);
		left.add(new JScrollPane(enginesList), BorderLayout.CENTER);
		
		final JButton btnDelete = new JButton("Delete");
		// Starts disabled; only the selection listener or the two handlers below enable it, when
		// an entry is selected.
		btnDelete.setEnabled(false);
		left.add(btnDelete, BorderLayout.SOUTH);
		
		enginesList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e)
			{
				// true if the selection has changed
				
				if (!e.getValueIsAdjusting())
				{
					// set button's status
					final boolean somethingSelected = (enginesList.getModel().getSize() > 0) && (enginesList.getSelectedIndex() >= 0);
					// getValueIsAdjusting filters out the intermediate events of a mouse drag, so
					// the button and table update once per final selection.
					btnDelete.setEnabled(somethingSelected);
					
					// set the table's content
					if (somethingSelected)
					{
						// The element at the selected index is a name string, which is then looked
						// up in the configuration.
						engineTM.setCustomEngine(derivationConfiguration.getCustomEngine((String) enginesLM.getElementAt(enginesList.getSelectedIndex())));
					}
				}
			}
		});
		
		left.setPreferredSize(new Dimension(130, Integer.MAX_VALUE));
		spacer.add(left, BorderLayout.WEST);
		
		// Table
		engineTM.setCustomEngine(null);
		final JTable t = new CustomEngineTable(this, engineTM);
		t.setTableHeader(null);
		t.getColumnModel().getColumn(0).setPreferredWidth(95);
		t.getColumnModel().getColumn(0).setMinWidth(95);
		t.getColumnModel().getColumn(0).setMaxWidth(95);
		t.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		// Ok, now assemble both components

		spacer.add(new JScrollPane(t), BorderLayout.CENTER);

		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{
				// find a new unique entry
				
				String name = null;
				// Tries NewEngine with 1, 2, ... padded to two places with "0" and stops at the
				// first name not yet in the configuration; with NewEngine01 and NewEngine02
				// present, NewEngine03 is chosen.
				for (int postfix=1; ; postfix++)
				{
					name = "NewEngine" + Tools.padLeft(postfix, 2, "0");
					
					if (derivationConfiguration.getCustomEngine(name) == null)
					{
						break;
					}
				}
				try
				{
					// The new engine is based on the first name returned by getEngineNames for the
					// original vehicles folder; an IOException shows an error and adds nothing, so
					// the dirty flag is not set.
					derivationConfiguration.addCustomEngine(new CustomEngine(name, InformationGatherer.getEngineNames(Tools.getOriginalVehiclesFolder(rFactorFolder)).get(0)));
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					JOptionPane.showMessageDialog(GUI.this,
							"Error reading the original engines",
							"CTDP F1 06 Mod Deriver error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The model is rebuilt and change-notified before selecting by name, so
				// setSelectedValue can find the new entry and scroll to it; the listener then
				// loads it into the table.
				enginesLM.updateEngines(rFactorFolder, derivationConfiguration);
				enginesLM.fireContentsChanged();
				enginesList.setSelectedValue(name, true);
				
				setDirtyFlag();
			}
		});
		
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{
				// the index of the list's selection will be useful later...
				final int selIndex = enginesList.getSelectedIndex();
				
				// remove the selected item
				
				derivationConfiguration.removeCustomEngine((String) enginesList.getSelectedValue());

				enginesLM.updateEngines(rFactorFolder, derivationConfiguration);
				enginesLM.fireContentsChanged();
				
				// then restore the selection
				if (enginesList.getModel().getSize() > 0)
				{
					// Keeps the same position where possible: deleting index 3 of 5 entries
					// selects the new index 3, deleting index 3 of 4 selects index 2.
					enginesList.setSelectedIndex(Math.min(selIndex, enginesList.getModel().getSize() - 1));
				}
				else
				{
					// With the list empty, the table is emptied explicitly because the selection
					// listener only loads a table when something is selected.
					enginesList.setSelectedIndex(-1);
					// reset the table
					engineTM.setCustomEngine(null);
				}
				
				// set button's status
				final boolean somethingSelected = (enginesList.getModel().getSize() > 0) && (enginesList.getSelectedIndex() >= 0);
				btnDelete.setEnabled(somethingSelected);
				
				// set application 'dirty'
				setDirtyFlag();
			}
		});
		
		Dimension s = new Dimension(Integer.MAX_VALUE, 165);
		p.setPreferredSize(s);
		p.setMaximumSize(s);
		return(p);
	}

	private JPanel createPhysicsPanel(final DerivationConfiguration dc)
	{
		physicsLM.updatePhysics(rFactorFolder, dc);
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Custom Vehicle Physics"));

		final JPanel spacer = new JPanel(new BorderLayout(5, 5));
		spacer.setBorder(new EmptyBorder(0, 5, 5, 5));
		
		p.add(spacer, BorderLayout.CENTER);
		
		// List of physics and the Buttons
		final JPanel left = new JPanel(new BorderLayout(0, 5));
		JButton btnNew = new JButton("New");
		left.add(btnNew, BorderLayout.NORTH);
		
		physicsList = new JList<>(physicsLM);
		left.add(new JScrollPane(physicsList), BorderLayout.CENTER);
		
		final JButton btnDelete = new JButton("Delete");
		btnDelete.setEnabled(false);
		left.add(btnDelete, BorderLayout.SOUTH);
		
		physicsList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e)
			{
				// true if the selection has changed
				
				if (!e.getValueIsAdjusting())
				{
					// set button's status
					final boolean somethingSelected = (physicsList.getModel().getSize() > 0) && (physicsList.getSelectedIndex() >= 0);
					btnDelete.setEnabled(somethingSelected);
					
					// set the table's content
					if (somethingSelected)
					{
						// Physics entries are looked up by name like engines, whereas vehicle
						// derivations are fetched by list index.
						physicsTM.setCustomPhysics(derivationConfiguration.getCustomVehiclePhysics((String) physicsLM.getElementAt(physicsList.getSelectedIndex())));
					}
				}
			}
		});
		
		left.setPreferredSize(new Dimension(130, Integer.MAX_VALUE));
		spacer.add(left, BorderLayout.WEST);
		
		// Table
		physicsTM.setCustomPhysics(null);
		final JTable t = new CustomPhysicsTable(this, physicsTM);
		t.setTableHeader(null);
		t.getColumnModel().getColumn(0).setPreferredWidth(95);
		t.getColumnModel().getColumn(0).setMinWidth(95);
		t.getColumnModel().getColumn(0).setMaxWidth(95);
		t.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		// Ok, now assemble both components

		spacer.add(new JScrollPane(t), BorderLayout.CENTER);

		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{
				// find a new unique entry
				
				String name = null;
				for (int postfix=1; ; postfix++)
				{
					// Same naming scheme as engines, so the first one is NewPhysics01.
					name = "NewPhysics" + Tools.padLeft(postfix, 2, "0");
					
					if (derivationConfiguration.getCustomVehiclePhysics(name) == null)
					{
						break;
					}
				}
				// Unlike the engine handler, the base here is the first original vehicle name in
				// case-insensitive order, taken from a sorted copy of getVehicleNames.
				final ArrayList<String> list = new ArrayList<>(InformationGatherer.getVehicleNames(Tools.getOriginalVehiclesFolder(rFactorFolder)));
				Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
				derivationConfiguration.addCustomVehiclePhysics(new CustomVehiclePhysics(name, list.get(0)));
				physicsLM.updatePhysics(rFactorFolder, derivationConfiguration);
				physicsLM.fireContentsChanged();
				physicsList.setSelectedValue(name, true);
				
				setDirtyFlag();
			}
		});
		
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{
				// the index of the list's selection will be useful later...
				final int selIndex = physicsList.getSelectedIndex();
				
				// remove the selected item

				derivationConfiguration.removeCustomVehiclePhysics((String) physicsList.getSelectedValue());
				
				physicsLM.updatePhysics(rFactorFolder, derivationConfiguration);
				physicsLM.fireContentsChanged();
				
				// then restore the selection
				if (physicsList.getModel().getSize() > 0)
				{
					// Same clamped re-selection as in the engine panel's Delete handler.
					physicsList.setSelectedIndex(Math.min(selIndex, physicsList.getModel().getSize() - 1));
				}
				else
				{
					physicsList.setSelectedIndex(-1);
					// reset the table
					physicsTM.setCustomPhysics(null);
				}
				
				// set button's status
				final boolean somethingSelected = (physicsList.getModel().getSize() > 0) && (physicsList.getSelectedIndex() >= 0);
				btnDelete.setEnabled(somethingSelected);
				
				// set application 'dirty'
				setDirtyFlag();
			}
		});
		
		// Panel height is pinned at 150 pixels the same way as the other north panels.
		Dimension s = new Dimension(Integer.MAX_VALUE, 150);
		p.setPreferredSize(s);
		p.setMaximumSize(s);
		return(p);
	}

	private JPanel createVehiclesPanel(final DerivationConfiguration dc)
	{
		vehiclesLM.updateVehicles(dc);
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Vehicle Derivations"));

		final JPanel spacer = new JPanel(new BorderLayout(5, 5));
		spacer.setBorder(new EmptyBorder(0, 5, 5, 5));
		
		p.add(spacer, BorderLayout.CENTER);
		
		// List of vehicles and the Buttons
		final JPanel left = new JPanel(new BorderLayout(0, 5));
		JButton btnNew = new JButton("New");
		left.add(btnNew, BorderLayout.NORTH);
		
		vehiclesList = new JList<>(vehiclesLM);
		left.add(new JScrollPane(vehiclesList), BorderLayout.CENTER);
		
		final JButton btnDelete = new JButton("Delete");
		btnDelete.setEnabled(false);
		left.add(btnDelete, BorderLayout.SOUTH);
		
		vehiclesList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e)
			{
				// true if the selection has changed
				
				if (!e.getValueIsAdjusting())
				{
					// set button's status
					final boolean somethingSelected = (vehiclesList.getModel().getSize() > 0) &&
						(vehiclesList.getSelectedIndex() >= 0) && (vehiclesList.getSelectedIndex() < vehiclesList.getModel().getSize());
					// This check also bounds the index by the model size, because the index is
					// passed straight to the configuration below.
					btnDelete.setEnabled(somethingSelected);
					
					// set the table's content
					if (somethingSelected)
					{
						// Derivations are fetched by list position, so the order in vehiclesLM
						// must match the order inside the configuration.
						vehicleTM.setVehicleDerivation(derivationConfiguration.getVehicleDerivation(vehiclesList.getSelectedIndex()));
					}
				}
			}
		});
		
		left.setPreferredSize(new Dimension(130, Integer.MAX_VALUE));
		spacer.add(left, BorderLayout.WEST);
		
		// Table
		vehicleTM.setVehicleDerivation(null);
		final JTable t = new VehicleDerivationTable(this, vehicleTM);
		t.setTableHeader(null);
		t.getColumnModel().getColumn(0).setPreferredWidth(95);
		t.getColumnModel().getColumn(0).setMinWidth(95);
		t.getColumnModel().getColumn(0).setMaxWidth(95);
		t.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		// Ok, now assemble both components

		spacer.add(new JScrollPane(t), BorderLayout.CENTER);

		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{
				// find the first vehicle without a derivation; falls back to the last one
				
				final ArrayList<String> list = new ArrayList<>();
				// This overload fills the given list, which is then sorted case-insensitively.
				InformationGatherer.getVehicleNames(Tools.getOriginalVehiclesFolder(getRFactorFolder()), list);
				Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
				
				int index = 0;
				// list.get(0) needs at least one vehicle in the original vehicles folder.
				String name = list.get(index);
				// Walks the sorted names until one has no derivation: with A, B, C and A, B
				// already derived, C is chosen; with all three derived, the loop stops at C as the
				// last index.
				while ((derivationConfiguration.getVehicleDerivation(name) != null) && (index < list.size() - 1))
				{
					index++;
					name = list.get(index);
				}
				
				derivationConfiguration.addVehicleDerivation(new VehicleDerivation(name));
				vehiclesLM.updateVehicles(derivationConfiguration);
				// The index is taken from the model by name, rather than using setSelectedValue as
				// the engine and physics panels do.
				vehiclesList.setSelectedIndex(vehiclesLM.getIndexOf(name));
				
				setDirtyFlag();
				// Adding the first derivation is what enables the derive controls.
				deriveButton.setEnabled(vehiclesLM.getSize() > 0);
				deriveMenuItem.setEnabled(vehiclesLM.getSize() > 0);
			}
		});
		
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{
				// the index of the list's selection will be useful later...
				final int selIndex = vehiclesList.getSelectedIndex();
				
				// remove the selected item

				derivationConfiguration.removeVehicleDerivation(derivationConfiguration.getVehicleDerivation(vehiclesList.getSelectedIndex()));
				
				vehiclesLM.updateVehicles(derivationConfiguration);
				vehiclesLM.fireContentsChanged();
				
				// then restore the selection
				if (vehiclesList.getModel().getSize() > 0)
				{
					vehiclesList.setSelectedIndex(Math.min(selIndex, vehiclesList.getModel().getSize() - 1));
				}
				else
				{
					vehiclesList.setSelectedIndex(-1);
					// reset the table
					vehicleTM.setVehicleDerivation(null);
				}
				
				// set button's status
				final boolean somethingSelected = (vehiclesList.getModel().getSize() > 0) && (vehiclesList.getSelectedIndex() >= 0);
				btnDelete.setEnabled(somethingSelected);
				 
				// set application 'dirty'
				setDirtyFlag();
				// Removing the last derivation disables both derive controls again.
				deriveButton.setEnabled(vehiclesLM.getSize() > 0);
				deriveMenuItem.setEnabled(vehiclesLM.getSize() > 0);
			}
		});
		
		Dimension s = new Dimension(Integer.MAX_VALUE, 200);
		p.setPreferredSize(s);
		p.setMaximumSize(s);
		return(p);
	}

	private JPanel createButtonsPanel()
	{
		final JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		// Starts disabled; only a non-empty vehicle list enables it.
		deriveButton = new JButton("Derive Mod");
		deriveButton.setActionCommand("DERIVE");
		deriveButton.addActionListener(this);
		deriveButton.setEnabled(false);
		p.add(deriveButton);

		final JButton btnClose = new JButton("Close");
		btnClose.setActionCommand("CLOSE");
		btnClose.addActionListener(this);
		p.add(btnClose);

		return(p);
	}
	
	private void buildGUI(final Container container)
	{
		// Each panel below fills its list model from the derivationConfiguration field as it is
		// built.
		addMenuBar();
		
		container.setLayout(new BorderLayout());
		
		// the north panels (parameters and custom stuff)

		final JPanel north = new JPanel(new BorderLayout());
		// The BorderLayout given to the constructor is replaced by a vertical BoxLayout, which
		// stacks the three panels and respects their pinned maximum heights.
		north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
		
		north.add(createParametersPanel(derivationConfiguration));
		north.add(createEnginesPanel(derivationConfiguration));
		north.add(createPhysicsPanel(derivationConfiguration));
		
		// The middle panel (vehicles scheme)
		container.add(createVehiclesPanel(derivationConfiguration), BorderLayout.CENTER);
		
		// ...and finish
		container.add(north, BorderLayout.NORTH);
		
		// With NORTH and SOUTH sized by their contents, the vehicles panel in CENTER takes up any
		// change in frame height.
		container.add(createButtonsPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Centers the frame on the screen containing the mouse pointer.
	 */
	private void setInitialLocation()
	{
		// Uses the screen under the mouse pointer, so with several monitors the frame opens on the
		// one holding the pointer.
		final PointerInfo pi = MouseInfo.getPointerInfo();
		final GraphicsDevice gd = pi.getDevice();
		final GraphicsConfiguration gc = gd.getDefaultConfiguration();
		final Rectangle screen = gc.getBounds();
		
		// A 1920x1080 screen at x=1920 with the 430x735 frame gives (1920 + 745, 0 + 172) = (2665,
		// 172), since integer division drops the half pixel.
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
	}
}
