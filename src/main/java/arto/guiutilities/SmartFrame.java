/*
 * Keeps one window stuck to an edge of another. glue returns a GlueMaster, which places the slave
 * against the chosen side of the master at once and then listens to both windows. When the master
 * moves, a visible slave that is still glued follows it. When the slave itself is dragged, it
 * snaps back if it lands near its attached spot; otherwise it stops following until it is dragged
 * close again.
 */
package arto.guiutilities;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

public class SmartFrame {

	// side: 1 - above the master, 2 - left, 3 - below, 4 - right
	public static GlueMaster glue(Window slave, Window master, int side) {
		return new GlueMaster(slave, master, side);

	}

	public static class GlueMaster {

		/**
		 * Snap tolerance in pixels; both coordinates must be closer than this to the attached
		 * position.
		 */
		private final int eps = 25;
		/**
		 * Shared by both listeners: isGlued rewrites it on every slave move, and master moves only
		 * carry the slave along while it is true.
		 */
		boolean glued = true;

		public GlueMaster(final Window slave, final Window master,
				final int side) {

			master.addComponentListener(new ComponentAdapter() {

				@Override
				public void componentMoved(ComponentEvent e) {

					if (slave.isVisible() && glued) {
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								refreshLocation(slave, master, side);

							}
						});
					}

				}
			});

			slave.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					if (isGlued(master, e.getComponent(), side)) {
						refreshLocation(slave, master, side);
					}
				}
			});

			refreshLocation(slave, master, side);
			glued = true;
		}

		/**
		 * Example for side 4: a master at x 100 with width 300 has its right edge at 400, so a
		 * slave at x 415 is 15 away (< 25) and, with y also close, counts as glued. Unknown sides
		 * return false without touching the flag.
		 */
		final boolean isGlued(Window master, Component s, int side) {
			int mX = master.getX();
			int mY = master.getY();
			int mH = master.getHeight();
			int mW = master.getWidth();

			switch (side) {
			case 1:
				glued = Math.abs(mX - s.getX()) < eps
						&& Math.abs(mY - s.getHeight()- s.getY()) < eps;
			
				return glued;
			case 2:
				glued = Math.abs(mX - s.getWidth() - s.getX()) < eps
						&& Math.abs(mY - s.getY()) < eps;
				return glued;
			case 3:
				glued = Math.abs(mX - s.getX()) < eps
						&& Math.abs(mY + mH - s.getY()) < eps;

				return glued;
			case 4:
				glued = Math.abs(mX + mW - s.getX()) < eps
						&& Math.abs(mY - s.getY()) < eps;

				return glued;
			}

			return false;
		}

		final void refreshLocation(Window slave, Window master, int side) {
			switch (side) {
			case 1:
				slave.setLocation(master.getX(), master.getY()
						- slave.getHeight());
				break;

			case 2:
				slave.setLocation(master.getX() - slave.getWidth(),
						master.getY());
				break;

			case 3:
				slave.setLocation(master.getX(), master.getY()
						+ master.getHeight());
				break;

			case 4:
				slave.setLocation(master.getX() + master.getWidth(),
						master.getY());
				break;

			default:
				break;
			}
		}
	}
}
