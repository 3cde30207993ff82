package org.galbetec.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Inner panel of DecoratedFrame and DecoratedDialog: a header showing an image (or the window
 * title), a close button, and the viewport holding the window's content.
 */
public class DecoratedPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	/** Height of the header without image, or with a smaller one. */
	public static final int HEADER_HEIGHT = 40;

	/** Width of the border around the viewport, where the window can be dragged. */
	public static final int BORDER = 6;

	JComponent viewPort;

	Image headerImage;

	JComponent header;

	JButton closeBtn;

	public DecoratedPanel() {
		setLayout(new DecoratedLayout());
		setBackground(new Color(30, 30, 30));

		closeBtn = new JButton(new ThemeIcon("close.gif"));
		closeBtn.setToolTipText("Fermer");
		closeBtn.setFocusable(false);
		closeBtn.setBorderPainted(false);
		closeBtn.setContentAreaFilled(false);
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closing goes through the window's own closing event, so each window handles it
				// as its close box: close() for frames, the close operation for dialogs.
				Window window = SwingUtilities.getWindowAncestor(DecoratedPanel.this);
				if (window != null)
					window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		});
		add(closeBtn);

		// The header only paints: the mouse events over it reach this panel, which is the
		// window's drag site.
		header = new JComponent() {
			public static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
				if (headerImage != null) {
					g.drawImage(headerImage, 0, 0, this);
				} else {
					String title = getTitle();
					if (title != null) {
						g.setFont(getFont().deriveFont(Font.BOLD, 14f));
						g.setColor(Color.white);
						int y = (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
						g.drawString(title, 12, y);
					}
				}
			}
		};
		header.setOpaque(true);
		header.setFont(getFont());
		header.setBackground(new Color(55, 57, 62));
		add(header);

		HPSkinTheme theme = HPSkinTheme.getCurrentTheme();
		if (theme != null) {
			theme.setBackground(this, "window.background");
			theme.setBackground(header, "window.header");
		}
	}

	/**
	 * Keeps the header under every other child, such as the menu buttons the windows place in it.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		if (header != null && comp != header)
			setComponentZOrder(header, getComponentCount() - 1);
	}

	String getTitle() {
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window instanceof Frame)
			return ((Frame) window).getTitle();
		if (window instanceof Dialog)
			return ((Dialog) window).getTitle();
		return null;
	}

	/**
	 * Puts the given component in the viewport, replacing the previous one.
	 */
	public void setViewPort(JComponent viewPort) {
		if (this.viewPort != null)
			remove(this.viewPort);
		this.viewPort = viewPort;
		if (viewPort != null)
			add(viewPort);
		revalidate();
		repaint();
	}

	public JComponent getViewPort() {
		return viewPort;
	}

	/**
	 * Image drawn in the header; null shows the window title instead.
	 */
	public void setHeaderImage(Image image) {
		headerImage = image;
		revalidate();
		repaint();
	}

	/**
	 * Lays the header and the viewport out again once the content is set.
	 */
	public void recomputeLayout() {
		revalidate();
		repaint();
	}

	int getHeaderHeight() {
		int h = headerImage != null ? headerImage.getHeight(this) : -1;
		return Math.max(HEADER_HEIGHT, h);
	}

	/**
	 * Draws the resize grip in the bottom-right corner of the frames whose size may change.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window instanceof JFrame && ((JFrame) window).isResizable() && !window.getMinimumSize().equals(window.getMaximumSize())) {
			int w = getWidth();
			int h = getHeight();
			g.setColor(Color.gray);
			for (int i = 4; i <= 12; i += 4)
				g.drawLine(w - i, h - 2, w - 2, h - i);
		}
		g.setColor(Color.darkGray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	/**
	 * Header on top, close button at its right, viewport below within a border. The other
	 * children keep the bounds they were given.
	 */
	class DecoratedLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			Dimension vp = viewPort != null ? viewPort.getPreferredSize() : new Dimension(0, 0);
			return addInsets(new Dimension(vp.width + 2 * BORDER, vp.height + getHeaderHeight() + BORDER), parent.getInsets());
		}

		public Dimension minimumLayoutSize(Container parent) {
			Dimension vp = viewPort != null ? viewPort.getMinimumSize() : new Dimension(0, 0);
			return addInsets(new Dimension(vp.width + 2 * BORDER, vp.height + getHeaderHeight() + BORDER), parent.getInsets());
		}

		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			int w = parent.getWidth() - in.left - in.right;
			int h = parent.getHeight() - in.top - in.bottom;
			int hh = getHeaderHeight();
			header.setBounds(in.left, in.top, w, hh);
			closeBtn.setBounds(in.left + w - 32, in.top + 10, 20, 20);
			if (viewPort != null)
				viewPort.setBounds(in.left + BORDER, in.top + hh, Math.max(w - 2 * BORDER, 0), Math.max(h - hh - BORDER, 0));
		}
	}

	/**
	 * Adds the insets to a size without going past Integer.MAX_VALUE.
	 */
	static Dimension addInsets(Dimension d, Insets in) {
		long w = (long) d.width + in.left + in.right;
		long h = (long) d.height + in.top + in.bottom;
		return new Dimension((int) Math.min(w, Integer.MAX_VALUE), (int) Math.min(h, Integer.MAX_VALUE));
	}
}
