/*
 * Draws an indeterminate activity strip: a framed background with red blocks that grow one at a
 * time from the left and start over once they pass the width. start launches a thread that raises
 * a shared step counter every 50 ms and asks for a repaint, and paintComponent turns that counter
 * into blocks. The step, the runner reference and the delay are read and written through
 * synchronized accessors, so the painting thread and the runner see the same values. stop only
 * clears the runner, and the thread then exits on its own, setting the step back to -1 so no block
 * is drawn.
 */
package com.brinorix.cli;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ActivityBar extends JComponent implements AncestorListener {
  private static final long serialVersionUID = 5751324707327917021L;
  private static final int stepWidth = 5;
  private static final int stepGap = 2;

  private final Color borderColor;
  private Color backgroundColor;
  private final Color barColor;

  private int currentStep;
  private final int activityThresholdDelay;
  private Thread activityRunner;

  ActivityBar() {
    super();
    // -1 marks the idle state; paintComponent then draws no block at all.
    currentStep = -1;
    activityThresholdDelay = 50;
    this.borderColor = Color.BLACK;
    this.backgroundColor = Color.LIGHT_GRAY;
    this.barColor = Color.RED;
    setBorder(BorderFactory.createLoweredBevelBorder());
    this.activityRunner = null;
    // The bar listens to its own ancestor events so it can take its parent's background once it is
    // placed in a container.
    this.addAncestorListener(this);
  }

  @Override
  public void paintComponent(final Graphics g) {
    int width = this.getWidth();
    int height = this.getHeight();
    g.setColor(this.borderColor);
    g.draw3DRect(0, 0, width, height, false);
    // The size shrinks to the area inside the frame, so the fill and the blocks below all start at
    // x=1, y=1.
    width -= 2;
    height -= 2;
    g.setColor(this.backgroundColor);
    g.fillRect(1, 1, width, height);
    final int stepDeltaX = stepWidth + stepGap;
    int currentStepX = this.currentStep * stepDeltaX;
    // Once the blocks would run past the inner width, the counter wraps to 0 and the bar starts
    // again with a single block.
    if (currentStepX > width) {
      currentStepX = 0;
      this.setCurrentStep(0);
    }
    // The +1 shifts to the frame offset. With step 3, 21 becomes 22 and the loop draws blocks at
    // 1, 8, 15 and 22; with step -1, -7 becomes -6 and nothing is drawn.
    currentStepX++;
    g.setColor(this.barColor);
    for (int stepX = 1; stepX <= currentStepX; stepX += stepDeltaX) {
      g.fillRect(stepX, 1, stepWidth, height);
    }
  }

  public synchronized void start() {
    if (this.activityRunner == null) {
      this.activityRunner = new Thread(new ActivityRunner());
      this.activityRunner.start();
    }
  }

  public synchronized void stop() {
    // Only clears the reference. The runner sees that it is no longer the current one at its next
    // loop check, then resets the step to -1 and repaints.
    this.activityRunner = null;
  }

  synchronized Thread getActivityRunner() {
    return this.activityRunner;
  }

  synchronized int getActivityThresholdDelay() {
    return this.activityThresholdDelay;
  }

  synchronized int getCurrentStep() {
    return this.currentStep;
  }

  synchronized void setCurrentStep(final int currentStep) {
    this.currentStep = currentStep;
  }

  class ActivityRunner implements Runnable {
    @Override
    public final void run() {
      ActivityBar.this.setCurrentStep(0);
      // The loop runs only while this thread is still the one stored by start; stop clearing the
      // reference ends it.
      while (ActivityBar.this.getActivityRunner() == Thread.currentThread()) {
        long startTime = System.currentTimeMillis();
        final long finishTime = startTime + ActivityBar.this.getActivityThresholdDelay();
        synchronized (this) {
          // The wait repeats against the clock rather than relying on a single call, so early
          // wakeups and ignored interrupts still give a full delay before the next step.
          while (startTime < finishTime) {
            try {
              this.wait(ActivityBar.this.getActivityThresholdDelay());
            } catch (final InterruptedException e) {
              // Ignore this exception
            }
            startTime = System.currentTimeMillis();
          }
        }
        ActivityBar.this.setCurrentStep(ActivityBar.this.getCurrentStep() + 1);
        ActivityBar.this.repaint();
      }
      ActivityBar.this.setCurrentStep(-1);
      ActivityBar.this.repaint();
    }
  }

  @Override
  public void ancestorAdded(final AncestorEvent e) {
    // Matching the parent's colour makes the unfilled part of the strip blend into its
    // surroundings.
    this.backgroundColor = this.getParent().getBackground();
    this.repaint();
  }

  @Override
  public void ancestorMoved(final AncestorEvent e) {
    // Nothing to do
  }

  @Override
  public void ancestorRemoved(final AncestorEvent e) {
    // Nothing to do
  }
}
