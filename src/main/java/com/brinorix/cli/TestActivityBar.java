/*
 * Small window that shows an ActivityBar filling the frame and starts it at once, so the animation
 * can be checked by eye.
 */
package com.brinorix.cli;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

public class TestActivityBar extends JFrame {
	private static final long serialVersionUID = 1348447090733943814L;

    private ActivityBar activityBar;
			
	public TestActivityBar() {
		super();
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.setLayout(new BorderLayout());
		this.activityBar = new ActivityBar();
		// The bar has no size of its own; pack uses this one.
		this.activityBar.setPreferredSize(new Dimension(400, 24));
		this.add(this.activityBar, BorderLayout.CENTER);		
		this.pack();
		this.setVisible(true);
		// The bar is started after the frame is shown, so its repaints land on a visible
		// component; closing the window ends the program through EXIT_ON_CLOSE.
		this.activityBar.start();
	}
    
    public static void main(String[] args) {
    	new TestActivityBar();
    }
}
