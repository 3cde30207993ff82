/*
 * A Swing panel with six icon buttons for window control, placed at fixed coordinates. The panel
 * acts on nothing itself: each button sends a new ActionEvent to the single listener given to
 * setListener. That event has the panel as source and one of the ACTION_* strings as command.
 * Clicks are dropped while no listener is set. The setters only swap icons, tooltips or enabled
 * state so the buttons mirror window state that the listener keeps.
 */
package org.galbetec.ihm.mediaplayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.galbetec.ihm.ThemeIcon;

public class WindowPanel extends JPanel {

	
	public static final long serialVersionUID = 1L;
	
	/**
	 * Command strings sent to the listener, one per button: univers, iconify, maximize, exit,
	 * decorations and always-on-top.
	 */
	public static final String ACTION_HPUNIVERS = "ACTION_HPUNIVERS";
	public static final String ACTION_WINICONIFIED = "ACTION_WINICONIFIED";
	public static final String ACTION_WINMAXIMIZE = "ACTION_WINMAXIMIZE";
	public static final String ACTION_WINOPENCLOSE = "ACTION_WINOPENCLOSE";
	public static final String ACTION_WINDECORED = "ACTION_WINDECORED";
	public static final String ACTION_WINALWAYSONTOP = "ACTION_WINALWAYSONTOP";

	
	JButton universBtn;
	JButton onTheTopBtn;
	JButton decoBtn;
	JButton iconifiedBtn,maximizedBtn,exitBtn;
    /**
     * Only one listener is kept; setting another replaces it, and null makes every button click a
     * no-op.
     */
    ActionListener listener;

    /**
     * Constuctor
     */
	public WindowPanel() {
		super();
		initComponents();
		addListeners();
	}
	public Dimension getPreferredSize(){
		// Fixed size because the null layout gives no size from the children; it fits the last
		// button, which ends at x 218, and the button height, which ends at y 22.
		return new Dimension(232,25);
	}
	
	/**
	 * Init UIComponents
	 */
	private void initComponents(){
		
		// With no layout manager, the setBounds calls below alone decide where the buttons appear.
		setLayout(null);
		setOpaque(false);
		setBackground(Color.black);
		
		universBtn = new JButton();
		universBtn.setIcon(new ThemeIcon("univers.gif"));
		universBtn.setBounds(15,2,56,20);
		universBtn.setBorderPainted(false);
		universBtn.setToolTipText("Afficher les univers");
		universBtn.setOpaque(false);

		// The window buttons start at x 100. For example, decorations sits at 122, and iconify at
		// 154, maximize at 176 and exit at 198 each follow 22 pixels apart.
		int shift=100;
		onTheTopBtn = new JButton();
		onTheTopBtn.setIcon(new ThemeIcon("noalwaysontop.gif"));
		onTheTopBtn.setBounds(shift,2,20,20);
		onTheTopBtn.setBorderPainted(false);
		onTheTopBtn.setToolTipText("Afficher au premier plan");
		onTheTopBtn.setOpaque(false);

		decoBtn = new JButton();
		decoBtn.setIcon(new ThemeIcon("nodecowin.gif"));
		decoBtn.setBounds(22+shift,2,20,20);
		decoBtn.setBorderPainted(false);
		decoBtn.setToolTipText("Afficher/cacher les décorations");
		decoBtn.setOpaque(false);
		
		iconifiedBtn = new JButton();
		iconifiedBtn.setIcon(new ThemeIcon("iconwin.gif"));
		iconifiedBtn.setBounds(54+shift,2,20,20);
		iconifiedBtn.setBorderPainted(false);
		iconifiedBtn.setToolTipText("Réduire");
		iconifiedBtn.setOpaque(false);
		
		maximizedBtn = new JButton();
		maximizedBtn.setIcon(new ThemeIcon("maxwin.gif"));
		maximizedBtn.setBounds(76+shift,2,20,20);
		maximizedBtn.setBorderPainted(false);
		maximizedBtn.setToolTipText("Agrandir");
		maximizedBtn.setOpaque(false);
		
		exitBtn = new JButton();
		exitBtn.setIcon(new ThemeIcon("close.gif"));
		exitBtn.setBounds(98+shift,2,20,20);
		exitBtn.setBorderPainted(false);
		exitBtn.setToolTipText("Fermer le MediaPlayer");
		exitBtn.setOpaque(false);
		
		add(universBtn);
		add(onTheTopBtn);
		add(decoBtn);
		add(maximizedBtn);
		add(iconifiedBtn);
		add(exitBtn);
		
	}
	
	public void setListener(ActionListener listener){
		this.listener = listener;
	}
	public ActionListener getListener(){
		return this.listener;
	}
	public void setEnabledMaximized(boolean enabled){
		this.maximizedBtn.setEnabled(enabled);
	}
	public void setMaximized(boolean maximized){
		// true shows the normal-size icon and tooltip, and false shows the maximize ones set in
		// initComponents.
		maximizedBtn.setIcon(new ThemeIcon(maximized?"normalwin.gif":"maxwin.gif"));
		maximizedBtn.setToolTipText(maximized?"Niveau inférieure":"Agrandir");
	}
	
	public void setEnabledDecoreted(boolean enabled){
		this.decoBtn.setEnabled(enabled);
	}
	
	public void setDecoreted(boolean decorated){
		// true shows the nodecowin icon, the same one set in initComponents, so the panel starts
		// in its decorated look.
		decoBtn.setIcon(new ThemeIcon(decorated?"nodecowin.gif":"decowin.gif"));
	}
	
	public void setAlwaysOnTop(boolean onTop){
		// The initial noalwaysontop icon matches false here.
		onTheTopBtn.setIcon(new ThemeIcon(onTop?"alwaysontop.gif":"noalwaysontop.gif"));
	}

	/**
	 * Each handler drops the Swing event and sends a fresh one with id 0 and its own command, so
	 * the listener tells the buttons apart by command only.
	 */
	private void addListeners(){
		universBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(listener!=null){
					ActionEvent newae = new ActionEvent(WindowPanel.this,
							0,
							WindowPanel.ACTION_HPUNIVERS);
					listener.actionPerformed(newae);
				}
			}
			
		});
		onTheTopBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(listener!=null){
					ActionEvent newae = new ActionEvent(WindowPanel.this,
							0,
							WindowPanel.ACTION_WINALWAYSONTOP);
					listener.actionPerformed(newae);
				}
			}
			
		});
		decoBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(listener!=null){
					ActionEvent newae = new ActionEvent(WindowPanel.this,
							0,
							WindowPanel.ACTION_WINDECORED);
					listener.actionPerformed(newae);
				}
			}
			
		});
		iconifiedBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(listener!=null){
					ActionEvent newae = new ActionEvent(WindowPanel.this,
							0,
							ACTION_WINICONIFIED);
					listener.actionPerformed(newae);
				}
			}
			
		});
		maximizedBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(listener!=null){
					ActionEvent newae = new ActionEvent(WindowPanel.this,
							0,
							ACTION_WINMAXIMIZE);
					listener.actionPerformed(newae);
				}
			}
			
		});
		exitBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(listener!=null){
					ActionEvent newae = new ActionEvent(WindowPanel.this,
							0,
							ACTION_WINOPENCLOSE);
					listener.actionPerformed(newae);
				}
			}
			
		});
	}
	
	

}
