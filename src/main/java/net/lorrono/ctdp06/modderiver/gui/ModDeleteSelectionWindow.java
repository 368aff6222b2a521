/*
 * Modal "Delete mod" dialog that lists the files a derived mod left behind and records which
 * groups the user chose to delete. It asks ModDeriver for the target RFM, the .bik, .tga and
 * _logo.tga files beside it, the target vehicles folder and the CCH files. It then lays them out
 * by hand on an absolute-positioned panel sized from measured text. Three flags hold the choices
 * for the caller to read once the dialog closes, and canceled stays true unless Ok is pressed.
 * isDirectDelete preselects the user-folder group and hides the warning banner.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.lorrono.ctdp06.modderiver.ModDeriver;
import net.lorrono.ctdp06.modderiver.config.DerivationConfiguration;

public class ModDeleteSelectionWindow extends JDialog {

	private static final long serialVersionUID = 3469039189194077730L;
	/**
	 * Default label font, used both to measure and to draw every line, so the measured sizes match
	 * what is drawn.
	 */
	private static final Font FONT = new JLabel().getFont();
	
	private final ModDeriver modDeriver;
	private final DerivationConfiguration dc;
	/**
	 * Read through the getters after the modal dialog returns; buildGUI overwrites the RFM and
	 * vehicles-folder values from what exists on disk.
	 */
	private boolean bRFM = true;
	private boolean bVehFolder = true;
	/**
	 * Stays false when there are no CCH files, because that group is then not built.
	 */
	private boolean bCCH = false;
	/**
	 * Starts true, so closing the dialog through the window frame counts as a cancel.
	 */
	private boolean canceled = true;
	
	public final boolean getDeleteRFM() {
		return bRFM;
	}
	
	public final boolean getDeleteVehicleFolder() {
		return bVehFolder;
	}
	
	public final boolean getDeleteCCH() {
		return bCCH;
	}
	
	public final boolean isCanceled() {
		return canceled;
	}
	
	/**
	 * Measures text with FONT on the graphics of a scratch 16x16 image and returns the widest
	 * width and tallest height, each rounded up. Only the vehicles-folder text and the CCH paths
	 * are measured, not the RFM file names.
	 */
	private Dimension getLineSize(String vehFolderText, File[] cchFiles) {
		BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = bi.createGraphics();
		g.setFont(FONT);
		int maxWidth = 0;
		int maxHeight = 0;
		Rectangle2D bounds = g.getFontMetrics().getStringBounds(vehFolderText, g);
		if( Math.ceil(bounds.getWidth()) > maxWidth )
			maxWidth = (int) Math.ceil(bounds.getWidth());
		if( Math.ceil(bounds.getHeight()) > maxHeight )
			maxHeight = (int) Math.ceil(bounds.getHeight());
		
		if( cchFiles != null ) {
			for(File cchFile : cchFiles) {
				// Shows the path relative to the rFactor folder by dropping that folder's absolute
				// path plus one separator. For example, with folder /rf and file
				// /rf/UserData/a.cch the text is UserData/a.cch, which requires each file to lie
				// inside that folder.
				bounds = g.getFontMetrics().getStringBounds(cchFile.getAbsolutePath().substring(modDeriver.getRFactorFolder().getAbsolutePath().length() + 1), g);
				if( Math.ceil(bounds.getWidth()) > maxWidth )
					maxWidth = (int) Math.ceil(bounds.getWidth());
				if( Math.ceil(bounds.getHeight()) > maxHeight )
					maxHeight = (int) Math.ceil(bounds.getHeight());
			}
		}
		g.dispose();
		
		return new Dimension(maxWidth, maxHeight);
	}
	
	private void buildGUI(boolean isDirectDelete) {
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(5,5,5,5));
		
		JPanel p = new JPanel();
		// With a null layout, every component is placed by setLocation and setSize, so the panel's
		// preferred size has to be set by hand at the end.
		p.setLayout(null);
		
		File rfm = modDeriver.getTargetRFM(dc);
		// The sibling names replace the last four characters of the RFM name, its dot and
		// extension; for example, mod.rfm gives mod.bik, mod.tga and mod_logo.tga.
		File bik = new File(rfm.getParentFile(), rfm.getName().substring(0, rfm.getName().length()-4) + ".bik");
		File tga = new File(rfm.getParentFile(), rfm.getName().substring(0, rfm.getName().length()-4) + ".tga");
		File logo_tga = new File(rfm.getParentFile(), rfm.getName().substring(0, rfm.getName().length()-4) + "_logo.tga");
		File vehFolder = modDeriver.getTargetVehiclesFolder(dc);
		String vehFolderText = vehFolder.getAbsolutePath().substring(modDeriver.getRFactorFolder().getAbsolutePath().length() + 1);
		File[] cchFiles = modDeriver.getCCHFiles(dc);
		Dimension lineSize = getLineSize(vehFolderText, cchFiles);
		
		// x0 is the left margin for checkboxes and x1 the indent for file lines. w is the widest
		// text plus both, lh is one text line, and y advances by lh for each row.
		int x0 = 10;
		int x1 = 30;
		int y = 10;
		int w = lineSize.width + x1 + x0;
		int lh = lineSize.height;
		
		// The RFM group is preselected when any of its four files exists; the box is disabled, so
		// this value cannot be changed by the user.
		bRFM = rfm.exists() || bik.exists() || tga.exists() || logo_tga.exists();
		JCheckBox cb = new JCheckBox("RFM", bRFM);
		cb.setEnabled(false);
		cb.setLocation(x0,y);
		cb.setSize(w-x0-x0, lh);
		cb.setFont(FONT);
		cb.setFocusable(false);
		p.add(cb);
		cb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bRFM = ((JCheckBox)e.getSource()).isSelected();
			}
		});
		y += lh;
		JLabel lbl = new JLabel(rfm.getName());
		// A file that does not exist is still listed, but greyed out.
		if( !rfm.exists() )
			lbl.setEnabled(false);
		lbl.setLocation(x1,y);
		lbl.setSize(w-x1-x0, lh);
		lbl.setFont(FONT);
		p.add(lbl);
		y += lh;
		lbl = new JLabel(bik.getName());
		if( !bik.exists() )
			lbl.setEnabled(false);
		lbl.setLocation(x1,y);
		lbl.setSize(w-x1-x0, lh);
		lbl.setFont(FONT);
		p.add(lbl);
		y += lh;
		lbl = new JLabel(tga.getName());
		if( !tga.exists() )
			lbl.setEnabled(false);
		lbl.setLocation(x1,y);
		lbl.setSize(w-x1-x0, lh);
		lbl.setFont(FONT);
		p.add(lbl);
		y += lh;
		lbl = new JLabel(logo_tga.getName());
		if( !logo_tga.exists() )
			lbl.setEnabled(false);
		lbl.setLocation(x1,y);
		lbl.setSize(w-x1-x0, lh);
		lbl.setFont(FONT);
		p.add(lbl);
		y += lh;
		
		// An extra line of spacing separates the groups.
		y += lh;
		bVehFolder = vehFolder.exists();
		cb = new JCheckBox("Vehicles folder", bVehFolder);
		cb.setEnabled(false);
		cb.setLocation(x0,y);
		cb.setSize(w-x0-x0, lh);
		cb.setFont(FONT);
		cb.setFocusable(false);
		p.add(cb);
		cb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bVehFolder = ((JCheckBox)e.getSource()).isSelected();
			}
		});
		y += lh;
		lbl = new JLabel(vehFolderText);
		if( !vehFolder.exists() )
			lbl.setEnabled(false);
		lbl.setLocation(x1,y);
		lbl.setSize(w-x1-x0, lh);
		lbl.setFont(FONT);
		p.add(lbl);
		y += lh;
		
		if( cchFiles != null ) {
			y += lh;
			lbl = new JLabel("Profile folders");
			// The user-folder box is the only enabled one, and it is checked by default only for a
			// direct delete.
			bCCH = isDirectDelete;
			cb = new JCheckBox("User folder", bCCH);
			cb.setLocation(x0,y);
			cb.setSize(w-x0-x0, lh);
			cb.setFont(FONT);
			cb.setFocusable(false);
			p.add(cb);
			cb.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					bCCH = ((JCheckBox)e.getSource()).isSelected();
				}
			});
			y += lh;
			for(File cchFile : cchFiles) {
				lbl = new JLabel(cchFile.getAbsolutePath().substring(modDeriver.getRFactorFolder().getAbsolutePath().length() + 1));
				lbl.setLocation(x1,y);
				lbl.setSize(w-x1-x0, lh);
				lbl.setFont(FONT);
				p.add(lbl);
				y += lh;
			}
		}
		
		// The extra 10 pixels give a bottom margin matching the starting y of 10.
		p.setPreferredSize(new Dimension(w, y + 10));
		
		contentPane.add(new JScrollPane(p), BorderLayout.CENTER);
		
		// The yellow banner appears only when the dialog was not opened as a direct delete,
		// telling the user that the existing target files must be deleted.
		if( !isDirectDelete ) {
			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.setBorder(new EmptyBorder(0,0,10,0));
			wrapper.setPreferredSize(new Dimension(w, 50));
			
			JPanel info = new JPanel(new BorderLayout());
			info.setBorder(new LineBorder(Color.BLACK, 1));
			info.setBackground(new Color(255, 252, 161));
			JTextPane infoPane = new JTextPane();
			infoPane.setText("A mod with the selected names has previously been derived. You need to delete the target files.");
			infoPane.setEditable(false);
			infoPane.setOpaque(false);
			info.add(infoPane, BorderLayout.CENTER);
			wrapper.add(info);
			
			contentPane.add(wrapper, BorderLayout.NORTH);
		}

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttons.setBorder(new EmptyBorder(10,0,0,0));
		JButton ok = new JButton("Ok");
		buttons.add(ok);
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only Ok clears canceled before hiding the dialog.
				canceled = false;
				setVisible(false);
			}
		});
		buttons.add(Box.createHorizontalStrut(5));
		JButton cancel = new JButton("Cancel");
		buttons.add(cancel);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});
		
		contentPane.add(buttons, BorderLayout.SOUTH);
	}
	
	/**
	 * The two constructors differ only in the owner type; both build the panel, pack it to its
	 * preferred size and centre it over the parent.
	 */
	public ModDeleteSelectionWindow(JDialog parent, ModDeriver modDeriver, DerivationConfiguration dc, boolean isDirectDelete) {
		super(parent, "Delete mod", true);
		this.modDeriver = modDeriver;
		this.dc = dc;
		buildGUI(isDirectDelete);
		pack();
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
	public ModDeleteSelectionWindow(JFrame parent, ModDeriver modDeriver, DerivationConfiguration dc, boolean isDirectDelete) {
		super(parent, "Delete mod", true);
		this.modDeriver = modDeriver;
		this.dc = dc;
		buildGUI(isDirectDelete);
		pack();
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
