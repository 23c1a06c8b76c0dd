package epos.ui.view.alignment;

import epos.model.sequence.SequenceQNode;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Maps sequence letters to colors. A scheme file is a properties file with a "name", a
 * comma separated list of supported "types" (DNA, RNA, PROTEIN) and one entry per letter,
 * e.g. A=#64F73F. Letters are case-insensitive; letters without an entry have no color.
 */
public class ColorScheme {

    private String name;
    private final Set<SequenceQNode.Type> types = EnumSet.noneOf(SequenceQNode.Type.class);
    /**
     * TreeMap keeps letters sorted, which getLetters relies on.
     */
    private final Map<Character, Color> colors = new TreeMap<Character, Color>();

    public ColorScheme() {
    }

    /**
     * Reads name, types and letter colors from the scheme file at url.
     */
    public void load(URL url) throws IOException {
        Properties p = new Properties();
        InputStream in = url.openStream();
        try {
            p.load(in);
        } finally {
            in.close();
        }
        // Without a name entry the URL path becomes the name.
        name = p.getProperty("name", url.getPath()).trim();
        // Cleared only after the file was read; a bad type or color below leaves the scheme partly
        // filled.
        types.clear();
        colors.clear();
        // Blank entries are skipped; a missing types key gives a scheme that supports no type.
        for (String type : p.getProperty("types", "").split(",")) {
            if (type.trim().length() > 0) {
                try {
                    // Matched case-insensitively, so rna becomes RNA.
                    types.add(SequenceQNode.Type.valueOf(type.trim().toUpperCase()));
                } catch (IllegalArgumentException e) {
                    throw new IOException("Unknown sequence type '" + type.trim() + "' in " + url);
                }
            }
        }
        for (String key : p.stringPropertyNames()) {
            // Only one-character keys are letters; name, types and other longer keys are ignored
            // here.
            if (key.length() == 1) {
                try {
                    // Color.decode reads hex such as #64F73F or 0x64F73F.
                    setColor(key.charAt(0), Color.decode(p.getProperty(key).trim()));
                } catch (NumberFormatException e) {
                    throw new IOException("Bad color for letter " + key + " in " + url);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public boolean isTypeSupported(SequenceQNode.Type type) {
        return types.contains(type);
    }

    public int getSupportedTypeCount() {
        return types.size();
    }

    /**
     * Returns the color of the letter, or null when the scheme has none (e.g. for gaps).
     */
    public Color getColor(char letter) {
        // Stored and looked up in upper case, so a and A share one color.
        return colors.get(Character.toUpperCase(letter));
    }

    public void setColor(char letter, Color color) {
        colors.put(Character.toUpperCase(letter), color);
    }

    /**
     * The letters that have a color, in alphabetical order.
     */
    public Set<Character> getLetters() {
        // A view of the map, so later setColor calls show up in it.
        return colors.keySet();
    }

    @Override
    public String toString() {
        // Null until load runs, since the constructor sets no name.
        return name;
    }
}
