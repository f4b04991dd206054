package arto.guiutilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Helpers that put an image on a button, with a fallback text or size when loading fails.
 */
public class SmartButton {
	
	public enum Size {
		SMALL(20), 
		MEDIUM(25);
		
		public final int value;
		
		Size(int value) {
			this.value = value;
		}
	}

	/**
	 * Sets icon to button.
	 * @param iconUrl icon url
	 * @param btn button
	 * @param nameInsteadImg name to show on button
	 * @return true - successfully, false - else
	 */
	public static boolean setIconToBtn(URL iconUrl, JButton btn, String nameInsteadImg) {
		
		ImageIcon icon = null;
		Image image = null;
		// Background is taken from a new frame so icon buttons blend with the default window
		// colour.
		Color clrBgrnd = new JFrame().getBackground();
		
		boolean success = false;
		try {
			// A null URL returns false; the finally block still sets the fallback text.
			if (iconUrl == null) return false;
			image = ImageIO.read(iconUrl);
			if (image != null) {
				icon = new ImageIcon(image);
				btn.setIcon(icon);
				btn.setPreferredSize(new Dimension(icon.getIconWidth(), 
						icon.getIconHeight()));
				btn.setMinimumSize(btn.getPreferredSize());
				btn.setBorder(BorderFactory.createEmptyBorder());
				btn.setBackground(new Color(clrBgrnd.getRed(), clrBgrnd.getGreen(), clrBgrnd.getBlue()));
			} else {
				return false;
			}
			success = true;
		} catch (IOException e) {
			return false;
		} finally {
			// Any failure path, including early returns, leaves the button showing nameInsteadImg.
			if (!success) {
				btn.setText(nameInsteadImg);
			}	
		}

		return true;
	}
	
	/**
	 * Sets icon to button.
	 * @param iconUrl icon url
	 * @param btn button
	 * @return true - successfully, false - else
	 */
	public static boolean setIconToBtn(URL iconUrl, JButton btn) {
		
		ImageIcon icon = null;
		Image image = null;
		Color clrBgrnd = new JFrame().getBackground();

		try {
			if (iconUrl == null) return false;
			image = ImageIO.read(iconUrl);
			if (image != null) {
				icon = new ImageIcon(image);
				btn.setIcon(icon);
				btn.setPreferredSize(new Dimension(icon.getIconWidth(), 
						icon.getIconHeight()));
				btn.setMinimumSize(btn.getPreferredSize());
				btn.setBorder(BorderFactory.createEmptyBorder());
				btn.setBackground(new Color(clrBgrnd.getRed(), clrBgrnd.getGreen(), clrBgrnd.getBlue()));
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}

		return true;
	}
	
	/**
	 * Sets icon to the button.
	 * @param iconName icon name
	 * @param btn button
	 * @param nameInsteadImg name instead image
	 * @return true - successfully, false - else
	 */
	public static boolean setIconToBtn(String iconName, JButton btn,
			String nameInsteadImg) {
		
		// The name is resolved against this class, so names without a leading "/" are relative to
		// this package.
		URL url = SmartButton.class.getResource(iconName);
		return setIconToBtn(url, btn, nameInsteadImg);
	}
	
	/**
	 * Sets icon to the button.
	 * If the icon isn't found, sets the given width and height. 
	 * @param iconName icon name
	 * @param btn button
	 * @param nameInsteadImg name instead image
	 * @param defaultW default width
	 * @param defaultH default height
	 * @return true - successfully, false - else
	 */
	public static boolean setIconToBtn(String iconName, JButton btn,
			String nameInsteadImg, int defaultW, int defaultH) {

		if (setIconToBtn(iconName, btn, nameInsteadImg)) {
			return true;
		} else {
			// Minimum size is left as is; only preferred and maximum size are fixed when the icon
			// is missing.
			btn.setPreferredSize(new Dimension(defaultW, defaultH));
			btn.setMaximumSize(btn.getPreferredSize());
			return false;
		}
	}
}
