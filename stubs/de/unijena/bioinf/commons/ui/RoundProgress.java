/*
 * Stand-in for de.unijena.bioinf.commons.ui.RoundProgress, outside code that no registry serves.
 * Written from its callers: a component showing a turning ring of dots with a text under it,
 * started and stopped by its owner.
 */
package de.unijena.bioinf.commons.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

public class RoundProgress extends JComponent {

    private static final int DOTS = 12;
    private static final int RADIUS = 20;
    private static final int DOT = 6;

    private final String text;
    private final Timer timer;
    private int step;

    public RoundProgress(String text) {
        this.text = text;
        timer = new Timer(80, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                step = (step + 1) % DOTS;
                repaint();
            }
        });
        setPreferredSize(new Dimension(160, 100));
    }

    /** Starts turning the ring. */
    public void start() {
        timer.start();
    }

    /** Stops turning the ring. */
    public void stop() {
        timer.stop();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = g2.getFontMetrics();
        int cx = getWidth() / 2;
        int cy = (getHeight() - fm.getHeight()) / 2;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            int x = cx + (int) Math.round(RADIUS * Math.cos(angle));
            int y = cy + (int) Math.round(RADIUS * Math.sin(angle));
            // the dot at the current step is darkest, those behind it fade out
            int age = (step - i + DOTS) % DOTS;
            int grey = 60 + age * 150 / DOTS;
            g2.setColor(new Color(grey, grey, grey));
            g2.fillOval(x - DOT / 2, y - DOT / 2, DOT, DOT);
        }
        if (text != null) {
            g2.setColor(getForeground() != null ? getForeground() : Color.BLACK);
            g2.drawString(text, cx - fm.stringWidth(text) / 2, cy + RADIUS + DOT + fm.getAscent() + 4);
        }
        g2.dispose();
    }
}
