// Part of the backend stand-in: makes the placeholder images and shapes (and the silent music) it serves.
package com.garlanex.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** One solid square a name, its colour taken from the name so that different images differ. */
final class Placeholders {

    private Placeholders() {
    }

    static byte[] png(String name) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.45f)); // dark enough under white text
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One solid shape a name (circle, square, triangle or diamond), its shape and colour taken from the name. */
    static String svg(String name) {
        int hash = name.hashCode() * 0x9E3779B1; // spreads names that differ in a letter or two
        String[] shapes = {"<circle cx=\"50\" cy=\"50\" r=\"45\"", "<rect x=\"5\" y=\"5\" width=\"90\" height=\"90\"",
                "<polygon points=\"50,5 95,95 5,95\"", "<polygon points=\"50,5 95,50 50,95 5,50\""};
        Color colour = Color.getHSBColor(((hash >>> 16) & 0xff) / 255f, 0.7f, 0.75f);
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">" + shapes[hash >>> 30]
                + String.format(" fill=\"#%06x\"/></svg>", colour.getRGB() & 0xffffff);
    }

    /** A quarter second of silence as a WAV file (8 kHz, 8 bit, mono), for the music library. */
    static byte[] wav() {
        int samples = 2000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }
}
