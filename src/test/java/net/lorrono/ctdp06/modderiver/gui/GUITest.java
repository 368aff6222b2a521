/*
 * Drives the Swing GUI of ModDeriver directly from JUnit. Each test gets a GUI over its own copy
 * of a game folder in a temporary directory. Tests find tables and buttons by panel title and
 * button text, edit cells as a user would, and check the DerivationConfiguration, the list models,
 * the dirty flag and the files on disk. A blocking dialog is answered by a background thread,
 * which is started through answer before the triggering click; that click is queued on the event
 * thread with clickLater. The test then waits on the returned Future and on the event thread
 * before it asserts.
 */
package net.lorrono.ctdp06.modderiver.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.lorrono.ctdp06.modderiver.ModDeriver;
import net.lorrono.ctdp06.modderiver.ModDeriverTest;
import net.lorrono.ctdp06.modderiver.config.CustomEngine;
import net.lorrono.ctdp06.modderiver.config.CustomVehiclePhysics;
import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;
import net.lorrono.ctdp06.modderiver.config.VehicleDerivation;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GUITest
{
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    
    /**
     * Root of the copied game folder; the derive tests check the files written under it.
     */
    private File rf;
    private GUI gui;
    
    @Before
    public void createGUI() throws Exception
    {
        // Each test gets its own copy, so files written by derive or delete do not leak into other
        // tests.
        rf = ModDeriverTest.copyStandIn( tmp.getRoot() );
        gui = new GUI( new ModDeriver( rf ), null, null );
    }
    
    @After
    public void disposeGUI()
    {
        gui.dispose();
    }
    
    /**
     * The first component of the type in the tree whose text, or titled border, is the given one
     * (any, for null).
     */
    static <T extends Component> T find( Container container, Class<T> type, String text )
    {
        for ( Component c : container.getComponents() )
        {
            // Button text counts as the component's text. A titled border, checked next, overrides
            // it, so a panel is matched by its title.
            String t = ( c instanceof AbstractButton ) ? ( (AbstractButton) c ).getText() : null;
            if ( ( c instanceof JComponent ) && ( ( (JComponent) c ).getBorder() instanceof TitledBorder ) )
                t = ( (TitledBorder) ( (JComponent) c ).getBorder() ).getTitle();
            // The component itself is tested before its children, so the search is depth-first in
            // component order and returns the outermost match.
            if ( type.isInstance( c ) && ( ( text == null ) || text.equals( t ) ) )
                return ( type.cast( c ) );
            
            // Every Swing component is a Container, so the search also descends into buttons and
            // tables.
            if ( c instanceof Container )
            {
                T found = find( (Container) c, type, text );
                if ( found != null )
                    return ( found );
            }
        }
        
        return ( null );
    }
    
    private AbstractButton button( String panel, String text )
    {
        // First finds the component titled with the panel name, then the button inside it, so the
        // same text, such as New, resolves to a different button in each panel.
        return ( find( find( gui.getContentPane(), JComponent.class, panel ), AbstractButton.class, text ) );
    }
    
    private JTable table( String panel )
    {
        // Null text matches the first JTable anywhere in the panel's tree.
        return ( find( find( gui.getContentPane(), JComponent.class, panel ), JTable.class, null ) );
    }
    
    /**
     * From another thread: waits for a showing dialog that is ready, lets it settle, answers it on the
     * event thread and returns it. A modal dialog shown off the event thread only waits for its
     * answer once it has settled.
     */
    static Future<JDialog> answer( final Predicate<JDialog> ready, final Consumer<JDialog> answer )
    {
        // Polls every 20 ms until some showing dialog passes the predicate. Nothing here times
        // out, so callers bound the wait with Future.get.
        FutureTask<JDialog> task = new FutureTask<JDialog>( () -> {
            while ( true )
            {
                for ( Window w : Window.getWindows() )
                {
                    final JDialog d = ( w instanceof JDialog ) && w.isShowing() ? (JDialog) w : null;
                    if ( ( d != null ) && ready.test( d ) )
                    {
                        Thread.sleep( 200 );
                        // invokeAndWait runs the answer on the event thread and holds this thread
                        // until it is done, so the Future completes only after the dialog has been
                        // answered.
                        SwingUtilities.invokeAndWait( () -> answer.accept( d ) );
                        return ( d );
                    }
                }
                Thread.sleep( 20 );
            }
        } );
        // Polling runs on its own thread so that the event thread stays free to show the dialog.
        new Thread( task ).start();
        
        return ( task );
    }
    
    /**
     * Clicks the button once it is enabled.
     */
    static Future<JDialog> answer( final String button )
    {
        // Ready only once a button with that text exists and is enabled, so a button that is still
        // disabled is never clicked.
        return ( answer( d -> ( find( d, AbstractButton.class, button ) != null ) && find( d, AbstractButton.class, button ).isEnabled(),
                d -> find( d, AbstractButton.class, button ).doClick() ) );
    }
    
    /**
     * Chooses the file in the file chooser.
     */
    private static Future<JDialog> choose( final File file )
    {
        // Any showing dialog that contains a JFileChooser counts as ready.
        return ( answer( d -> find( d, JFileChooser.class, null ) != null, d -> {
            JFileChooser fc = find( d, JFileChooser.class, null );
            fc.setSelectedFile( file );
            // approveSelection confirms the chosen file as if the user had pressed the approve
            // button.
            fc.approveSelection();
        } ) );
    }
    
    /**
     * Clicks on the event thread, as the user does, so that the dialogs it opens are answered there.
     */
    private static void clickLater( AbstractButton button )
    {
        // invokeLater returns at once, so the test thread stays free to wait for the dialogs the
        // click opens instead of being blocked by them.
        SwingUtilities.invokeLater( button::doClick );
    }
    
    private static void waitForTheEventThread() throws Exception
    {
        // An empty task run with invokeAndWait returns only after every event queued before it,
        // such as the rest of a menu action, has been processed.
        SwingUtilities.invokeAndWait( () -> {} );
    }
    
    /**
     * Types the text into the cell's text editor and stops editing, as the user does.
     */
    private static void type( JTable table, int row, String text )
    {
        // Column 1 holds the values. editCellAt returns false for a cell that cannot be edited,
        // and the assertion turns that into a test failure.
        assertTrue( table.editCellAt( row, 1 ) );
        // The editor is searched for a text field, so an editor that wraps one also works.
        find( (Container) table.getEditorComponent(), JTextField.class, null ).setText( text );
        // stopCellEditing commits the text to the table, which in these tests is what updates the
        // configuration.
        table.getCellEditor().stopCellEditing();
    }
    
    private static void choose( JTable table, int row, Object item )
    {
        assertTrue( table.editCellAt( row, 1 ) );
        JComboBox<?> combo = (JComboBox<?>) table.getEditorComponent();
        // the combo box stops the editing itself
        combo.setSelectedItem( item );
        // If the table were still editing, the selection would not have been committed.
        assertFalse( table.isEditing() );
    }
    
    private static void toggle( JTable table, int row )
    {
        assertTrue( table.editCellAt( row, 1 ) );
        ( (JCheckBox) table.getEditorComponent() ).doClick();
    }
    
    private static Object[] items( JTable table, int row )
    {
        assertTrue( table.editCellAt( row, 1 ) );
        JComboBox<?> combo = (JComboBox<?>) table.getEditorComponent();
        Object[] items = new Object[ combo.getItemCount() ];
        for ( int i = 0; i < items.length; i++ )
            items[i] = combo.getItemAt( i );
        // Cancelling closes the editor without committing, so reading the choices leaves the
        // cell's value unchanged.
        table.getCellEditor().cancelCellEditing();
        
        return ( items );
    }
    
    private static String list( Object[] items )
    {
        // Copying into a String[] throws ArrayStoreException if any item is not a String.
        return ( String.join( ",", Arrays.copyOf( items, items.length, String[].class ) ) );
    }
    
    @Test
    public void parametersEditTheirFields()
    {
        JTable t = table( "Parameters" );
        DerivationConfiguration dc = gui.getDerivationConfiguration();
        
        // Rows 0 to 7 hold, in order: mod name, RFM name, vehicle folder, filter class, two check
        // boxes, parc-fermé tires and max opponents.
        type( t, 0, "Mod X" );
        type( t, 1, "ModX" );
        type( t, 2, "Mod_X" );
        type( t, 3, "Class_X" );
        // Each toggle flips its default, giving true for all compounds and false for parc-fermé
        // setup.
        toggle( t, 4 );
        toggle( t, 5 );
        type( t, 6, "3" );
        // The typed -4 is not kept for max opponents; it ends up as 0, as asserted below.
        type( t, 7, "-4" );
        
        assertEquals( "Mod X", dc.getModName() );
        assertEquals( "ModX", dc.getRFMName() );
        assertEquals( "Mod_X", dc.getVehicleFolderName() );
        assertEquals( "Class_X", dc.getVehicleFilterClass() );
        assertTrue( dc.getAllowAllTireCompounds() );
        assertFalse( dc.getParcFermeSetup() );
        assertEquals( 3, dc.getParcFermeTires() );
        assertEquals( 0, dc.getMaxOpponents() );
        assertTrue( gui.getDirtyFlag() );
        
        // Emptying a numeric cell sets the field back to a non-zero default, not to zero.
        type( t, 6, "" );
        type( t, 7, "" );
        assertEquals( 10, dc.getParcFermeTires() );
        assertEquals( 22, dc.getMaxOpponents() );
    }
    
    @Test
    public void customEnginesAreAddedEditedRenamedAndDeleted() throws Exception
    {
        DerivationConfiguration dc = gui.getDerivationConfiguration();
        JTable t = table( "Custom Engines" );
        // Two clicks create NewEngine01 and NewEngine02, and the newest is selected. A new engine
        // starts with Ferrari_engine as its base.
        button( "Custom Engines", "New" ).doClick();
        button( "Custom Engines", "New" ).doClick();
        
        assertEquals( "NewEngine01,NewEngine02", list( new Object[] { gui.enginesLM.getElementAt( 0 ), gui.enginesLM.getElementAt( 1 ) } ) );
        assertEquals( "NewEngine02", gui.enginesList.getSelectedValue() );
        assertEquals( "Ferrari_engine", dc.getCustomEngine( "NewEngine01" ).getBase() );
        assertTrue( gui.getDirtyFlag() );
        // The base choices put <Original> first, then the four engines in alphabetical order.
        assertEquals( "<Original>,Ferrari_engine,Mclaren_engine,Midland_engine,Renault_engine", list( items( t, 1 ) ) );
        
        choose( t, 1, "Renault_engine" );
        type( t, 2, "0.95" );
        type( t, 3, "-500" );
        // The typed -5 is not kept: the string form below shows 0.0 for this row.
        type( t, 4, "-5" );
        type( t, 5, "6000" );
        toggle( t, 7 );
        // Row 6 was not edited, so it stays null in the string form.
        CustomEngine ce = dc.getCustomEngine( "NewEngine02" );
        assertEquals( "NewEngine02-Renault_engine-0.95--500.0-0.0-6000.0-null-true", ce.toString() );
        
        // Renaming to a name that is taken brings up a warning while type runs on this thread, so
        // the answering thread must be started first.
        Future<JDialog> warning = answer( "OK" );
        // The refused rename leaves the engine's name and its entry in the configuration
        // unchanged.
        type( t, 0, "NewEngine01" );
        warning.get( 10, TimeUnit.SECONDS );
        assertEquals( "NewEngine02", ce.getName() );
        assertEquals( ce, dc.getCustomEngine( "NewEngine02" ) );
        
        // A free name renames the engine and moves its entry in both the configuration and the
        // list model.
        type( t, 0, "Fast" );
        assertEquals( ce, dc.getCustomEngine( "Fast" ) );
        assertNull( dc.getCustomEngine( "NewEngine02" ) );
        assertEquals( "Fast", gui.enginesLM.getElementAt( 0 ) );
        
        gui.enginesList.setSelectedValue( "Fast", false );
        // Deleting selects the remaining engine, and the table switches to show it.
        button( "Custom Engines", "Delete" ).doClick();
        assertNull( dc.getCustomEngine( "Fast" ) );
        assertEquals( "NewEngine01", gui.enginesList.getSelectedValue() );
        assertEquals( "NewEngine01", t.getValueAt( 0, 1 ) );
    }
    
    @Test
    public void customPhysicsAreAddedEditedRenamedAndDeleted() throws Exception
    {
        DerivationConfiguration dc = gui.getDerivationConfiguration();
        JTable t = table( "Custom Vehicle Physics" );
        // An engine is created first so that NewEngine01 appears among the engine choices for the
        // physics entry.
        button( "Custom Engines", "New" ).doClick();
        button( "Custom Vehicle Physics", "New" ).doClick();
        button( "Custom Vehicle Physics", "New" ).doClick();
        
        assertEquals( "NewPhysics02", gui.physicsList.getSelectedValue() );
        CustomVehiclePhysics cvp = dc.getCustomVehiclePhysics( "NewPhysics02" );
        assertEquals( "Ferrari", cvp.getBase() );
        // Unlike the tire and engine choices, the base choices offer no <Original>.
        assertEquals( "Ferrari,Mclaren,Midland,Renault", list( items( t, 1 ) ) );
        assertEquals( "<Original>,Bridgestone2006,Michelin2006", list( items( t, 2 ) ) );
        assertEquals( "<Original>,Ferrari_engine,Mclaren_engine,Midland_engine,NewEngine01,Renault_engine", list( items( t, 5 ) ) );
        
        choose( t, 1, "Renault" );
        choose( t, 2, "Michelin2006" );
        // The typed 0 in row 3 shows as 1 in the string form below, while -0.5 in row 4 is kept.
        type( t, 3, "0" );
        type( t, 4, "-0.5" );
        choose( t, 5, "NewEngine01" );
        toggle( t, 6 );
        assertEquals( "NewPhysics02-Renault-Michelin2006-1--0.5-NewEngine01-true", cvp.toString() );
        // Choosing <Original> stores null, not that text, as the null checks show.
        choose( t, 2, "<Original>" );
        choose( t, 5, "<Original>" );
        assertNull( cvp.getTireBrand() );
        assertNull( cvp.getEngine() );
        
        Future<JDialog> warning = answer( "OK" );
        type( t, 0, "NewPhysics01" );
        warning.get( 10, TimeUnit.SECONDS );
        assertEquals( "NewPhysics02", cvp.getName() );
        // The refused rename left NewPhysics01 untouched, still with its Ferrari base.
        assertEquals( "Ferrari", dc.getCustomVehiclePhysics( "NewPhysics01" ).getBase() );
        assertEquals( cvp, dc.getCustomVehiclePhysics( "NewPhysics02" ) );
        
        gui.physicsList.setSelectedValue( "NewPhysics01", false );
        button( "Custom Vehicle Physics", "Delete" ).doClick();
        assertNull( dc.getCustomVehiclePhysics( "NewPhysics01" ) );
        assertEquals( "NewPhysics02", gui.physicsList.getSelectedValue() );
    }
    
    @Test
    public void vehicleDerivationsAreAddedEditedAndDeleted()
    {
        DerivationConfiguration dc = gui.getDerivationConfiguration();
        JTable t = table( "Vehicle Derivations" );
        AbstractButton derive = find( gui.getContentPane(), AbstractButton.class, "Derive Mod" );
        // Derive Mod stays disabled while there are no derivations.
        assertFalse( derive.isEnabled() );
        button( "Custom Vehicle Physics", "New" ).doClick();
        // New takes a vehicle not yet derived: first Ferrari, then Mclaren, which ends up selected
        // and shown in the table.
        button( "Vehicle Derivations", "New" ).doClick();
        button( "Vehicle Derivations", "New" ).doClick();
        
        assertEquals( "Ferrari,Mclaren", String.join( ",", dc.getVehicleDerivationNames() ) );
        assertEquals( "Mclaren", t.getValueAt( 0, 1 ) );
        assertEquals( "<Original>", t.getValueAt( 1, 1 ) );
        assertTrue( derive.isEnabled() );
        assertEquals( "<Original>,Ferrari,Mclaren,Midland,NewPhysics01,Renault", list( items( t, 1 ) ) );
        
        choose( t, 1, "NewPhysics01" );
        assertEquals( "NewPhysics01", dc.getVehicleDerivation( "Mclaren" ).getPhysicsName() );
        // <Original> derives a plain copy: the physics of the vehicle itself
        choose( t, 1, "<Original>" );
        assertEquals( "Mclaren", dc.getVehicleDerivation( "Mclaren" ).getPhysicsName() );
        
        // Changing row 0 replaces the source vehicle: the derivation moves from Mclaren to Renault
        // and stays selected.
        choose( t, 0, "Renault" );
        assertEquals( "Ferrari,Renault", String.join( ",", dc.getVehicleDerivationNames() ) );
        assertEquals( "Renault", gui.vehiclesList.getSelectedValue() );
        
        // Deleting the selected derivation falls back to Ferrari. The last delete disables Derive
        // Mod again.
        button( "Vehicle Derivations", "Delete" ).doClick();
        assertEquals( "Ferrari", gui.vehiclesList.getSelectedValue() );
        button( "Vehicle Derivations", "Delete" ).doClick();
        assertEquals( 0, dc.getNumVehicleDerivations() );
        assertFalse( derive.isEnabled() );
        assertTrue( gui.getDirtyFlag() );
    }
    
    @Test
    public void newEmptiesEveryPanelOnceTheChangesAreDiscarded() throws Exception
    {
        button( "Custom Engines", "New" ).doClick();
        button( "Custom Vehicle Physics", "New" ).doClick();
        button( "Vehicle Derivations", "New" ).doClick();
        
        // Answering No to the question that New raises about the changes lets it go ahead and
        // discard them.
        Future<JDialog> question = answer( "No" );
        // Clicked on the event thread, so this thread can wait for the question.
        clickLater( gui.getJMenuBar().getMenu( 0 ).getItem( 0 ) );
        question.get( 10, TimeUnit.SECONDS );
        // Waits until the rest of the action queued after the dialog has finished.
        waitForTheEventThread();
        
        assertEquals( 0, gui.enginesLM.getSize() + gui.physicsLM.getSize() + gui.vehiclesLM.getSize() );
        for ( String panel : new String[] { "Custom Engines", "Custom Vehicle Physics", "Vehicle Derivations" } )
            assertEquals( panel, "", table( panel ).getValueAt( 0, 1 ) );
        assertFalse( gui.getDirtyFlag() );
        assertFalse( find( gui.getContentPane(), AbstractButton.class, "Derive Mod" ).isEnabled() );
    }
    
    @Test
    public void saveKeepsTheChangesWhenTheFileCannotBeWritten() throws Exception
    {
        button( "Custom Engines", "New" ).doClick();
        // The folder named missing does not exist, so the write fails and the error dialog is
        // answered with OK.
        Future<JDialog> chooser = choose( new File( tmp.getRoot(), "missing/config" ) );
        Future<JDialog> error = answer( "OK" );
        clickLater( gui.getJMenuBar().getMenu( 0 ).getItem( 3 ) );
        chooser.get( 10, TimeUnit.SECONDS );
        error.get( 10, TimeUnit.SECONDS );
        waitForTheEventThread();
        // A failed write keeps the dirty flag set.
        assertTrue( gui.getDirtyFlag() );
        
        chooser = choose( new File( tmp.getRoot(), "config" ) );
        // The second save goes to config, and the file appears as config.xml.
        clickLater( gui.getJMenuBar().getMenu( 0 ).getItem( 4 ) );
        chooser.get( 10, TimeUnit.SECONDS );
        waitForTheEventThread();
        assertFalse( gui.getDirtyFlag() );
        assertTrue( new File( tmp.getRoot(), "config.xml" ).isFile() );
    }
    
    private static String logText( Future<JDialog> logWindow ) throws Exception
    {
        // Waits up to 30 seconds for the log dialog to be answered, then returns its text without
        // leading or trailing whitespace.
        return ( find( logWindow.get( 30, TimeUnit.SECONDS ), JEditorPane.class, null ).getText().trim() );
    }
    
    @Test
    public void deriveShowsTheLogAndAsksBeforeReplacingAnExistingMod() throws Exception
    {
        button( "Vehicle Derivations", "New" ).doClick();
        choose( table( "Vehicle Derivations" ), 1, "<Original>" );
        AbstractButton derive = find( gui.getContentPane(), AbstractButton.class, "Derive Mod" );
        
        // The log dialog counts as ready only when Close is enabled, so the text read afterwards
        // is complete.
        Future<JDialog> log = answer( "Close" );
        clickLater( derive );
        String text = logText( log );
        assertTrue( text, text.startsWith( "Copying vehicle(s) from \"Ferrari\"..." ) );
        assertTrue( text, text.endsWith( "Ready." ) );
        // The derived vehicle file lands under CTDPF1_2006_Custom, and the rfm file lands in rFm.
        File veh = new File( rf, "GameData/Vehicles/CTDPF1_2006_Custom/Ferrari/Ferrari_1.veh" );
        assertTrue( veh.exists() );
        assertTrue( new File( rf, "rFm/F1CTDP06_Custom.rfm" ).exists() );
        
        // A file the derivation did not write shows whether the old mod folder gets deleted.
        File leftover = new File( veh.getParentFile(), "leftover.txt" );
        assertTrue( leftover.createNewFile() );
        // With a derived mod already present, a selection dialog comes up first; Cancel stops the
        // derivation and leaves everything in place.
        Future<JDialog> selection = answer( "Cancel" );
        log = answer( "Close" );
        clickLater( derive );
        selection.get( 10, TimeUnit.SECONDS );
        assertEquals( "Cancelled", logText( log ) );
        assertTrue( leftover.exists() );
        
        // Ok deletes the previously derived mod, leftover file included, before deriving again.
        selection = answer( "Ok" );
        log = answer( "Close" );
        clickLater( derive );
        selection.get( 10, TimeUnit.SECONDS );
        text = logText( log );
        assertTrue( text, text.startsWith( "Deleting previously derived mod..." ) );
        assertTrue( text, text.endsWith( "Ready." ) );
        assertFalse( leftover.exists() );
        assertTrue( veh.exists() );
    }
    
    @Test
    public void theLogWindowFinishesAfterAFailedAction() throws Exception
    {
        // Atomic flags carry results from the callbacks, whatever thread runs them, back to the
        // test thread.
        final AtomicBoolean acted = new AtomicBoolean();
        final AtomicBoolean finishedAfterActing = new AtomicBoolean();
        Future<JDialog> close = answer( "Close" );
        SwingUtilities.invokeLater( () -> LogWindow.doActionWithLogging( new LogWindow.ActionCallback() {
            public void doAction()
            {
                acted.set( true );
                // The action throws on purpose so that the test can check the failure path.
                throw new IllegalStateException( "broken" );
            }
            public void onActionFinished()
            {
                // Records whether doAction had run by the time onActionFinished ran, so finishing
                // must follow even an action that throws.
                finishedAfterActing.set( acted.get() );
            }
        }, new LogWindow( gui, "Test" ), gui ) );
        
        String text = logText( close );
        // The log starts with the exception's class and message.
        assertTrue( text, text.startsWith( "class java.lang.IllegalStateException: broken" ) );
        assertTrue( finishedAfterActing.get() );
    }
    
    @Test
    public void closingTheDeleteSelectionDeletesNothing() throws Exception
    {
        File rfm = new File( rf, "rFm/F1CTDP06_Custom.rfm" );
        // The rfm file must still exist at the end, which shows that closing the window deleted
        // nothing.
        assertTrue( rfm.createNewFile() );
        // Closes the window with a WINDOW_CLOSING event, as the title-bar close button does,
        // instead of pressing any of its buttons.
        Future<JDialog> selection = answer( d -> d instanceof ModDeleteSelectionWindow, d -> d.dispatchEvent( new WindowEvent( d, WindowEvent.WINDOW_CLOSING ) ) );
        // The second item of the second menu opens the ModDeleteSelectionWindow on the event
        // thread.
        clickLater( gui.getJMenuBar().getMenu( 1 ).getItem( 1 ) );
        ModDeleteSelectionWindow window = (ModDeleteSelectionWindow) selection.get( 10, TimeUnit.SECONDS );
        waitForTheEventThread();
        
        // Closing the window must count as cancelling.
        assertTrue( window.isCanceled() );
        assertTrue( rfm.exists() );
    }
}
