/*
 * Parses with one cursor over one string: each static reader builds a parser, readTrees loops over
 * the trees, readName, readNode and readLabel consume their parts with readNode recursing into
 * children, and skipBlanks runs between tokens. Writing is a separate recursive walk that emits
 * children in parentheses, then the label, then the branch length.
 */
package epos.model.tree.io;

import epos.model.tree.Tree;
import epos.model.tree.TreeNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes trees in Newick format. Vertices are numbered in pre-order, so a tree read
 * back from its own string keeps all indices. A tree may be preceded by "tree NAME =", which sets
 * the tree's name; comments in square brackets are skipped.
 */
public class Newick {
    /**
     * Characters that end an unquoted label when reading and force quotes when writing.
     */
    private static final String DELIMITERS = "()[]':;,";

    private final String text;
    /**
     * Index of the next unread character; each parser reads its text once from the start.
     */
    private int pos;

    private Newick(String text) {
        this.text = text;
    }

    /**
     * The tree in Newick format ending with ';', or null for a null tree. The name is not written.
     */
    public static String getStringFromTree(Tree tree) {
        // A tree without vertices has no root and also yields null.
        if (tree == null || tree.getRoot() == null)
            return null;
        StringBuilder sb = new StringBuilder();
        write(tree.getRoot(), sb);
        return sb.append(';').toString();
    }

    /**
     * The first tree of the string.
     */
    public static Tree getTreeFromString(String s) {
        // Null when the string holds no tree, e.g. only blanks or comments.
        List<Tree> trees = new Newick(s).readTrees();
        return trees.isEmpty() ? null : trees.get(0);
    }

    /**
     * All trees of the file, each ending with ';'.
     */
    public static Tree[] getTreeFromFile(File file) {
        String s;
        try {
            // Read as UTF-8; an I/O failure becomes unchecked.
            s = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + file, e);
        }
        return new Newick(s).readTrees().toArray(new Tree[0]);
    }

    private static void write(TreeNode v, StringBuilder sb) {
        if (!v.isLeaf()) {
            sb.append('(');
            for (TreeNode c : v.getChildren()) {
                // The last character is '(' only before the first child, so commas go between
                // children only.
                if (sb.charAt(sb.length() - 1) != '(')
                    sb.append(',');
                write(c, sb);
            }
            sb.append(')');
        }
        String label = v.getLabel();
        if (label != null && label.length() > 0)
            sb.append(quote(label));
        // Zero lengths are omitted; reading adds every edge with weight 0, so the round trip is
        // unchanged.
        if (v.getDistanceToParent() != 0)
            sb.append(':').append(v.getDistanceToParent());
    }

    /**
     * Quotes a label only when needed and doubles inner quotes, e.g. Homo sapiens becomes 'Homo
     * sapiens' and O'Brien becomes 'O''Brien'.
     */
    private static String quote(String label) {
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            if (Character.isWhitespace(c) || DELIMITERS.indexOf(c) >= 0)
                return "'" + label.replace("'", "''") + "'";
        }
        return label;
    }

    private List<Tree> readTrees() {
        List<Tree> trees = new ArrayList<Tree>();
        skipBlanks();
        // Each tree must end with ';', else expect throws.
        while (pos < text.length()) {
            Tree tree = new Tree();
            tree.setName(readName());
            readNode(tree, null);
            skipBlanks();
            expect(';');
            trees.add(tree);
            skipBlanks();
        }
        return trees;
    }

    /**
     * Reads "tree NAME =" if it is there, else leaves the position unchanged and returns null.
     */
    private String readName() {
        int start = pos;
        // "tree" is matched case-insensitively and must be followed by whitespace, so "tree;" is
        // read as a leaf named tree.
        if (text.regionMatches(true, pos, "tree", 0, 4) && pos + 4 < text.length()
                && Character.isWhitespace(text.charAt(pos + 4))) {
            pos += 4;
            skipBlanks();
            if (peek() == '*') {
                pos++;
                skipBlanks();
            }
            // The name stops before '='; without a following '=' the position is restored and the
            // text is read as a tree.
            String name = readLabel("=");
            skipBlanks();
            if (name != null && peek() == '=') {
                pos++;
                skipBlanks();
                return name;
            }
        }
        pos = start;
        return null;
    }

    private void readNode(Tree tree, TreeNode parent) {
        // The vertex is added before its children, which gives pre-order indices; e.g.
        // "(A:1,B:2)C;" numbers C 0, A 1, B 2.
        TreeNode v = tree.addVertex(null);
        if (parent != null)
            tree.addEdge(parent, v, 0);
        skipBlanks();
        if (peek() == '(') {
            do {
                // Consumes the '(' on the first pass and each ',' after that.
                pos++;
                readNode(tree, v);
                skipBlanks();
            } while (peek() == ',');
            expect(')');
            skipBlanks();
        }
        // A label after ')' names the inner node.
        v.setLabel(readLabel(""));
        skipBlanks();
        if (peek() == ':') {
            pos++;
            skipBlanks();
            int start = pos;
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                    && DELIMITERS.indexOf(text.charAt(pos)) < 0)
                pos++;
            try {
                // An empty length after ':' fails to parse and is reported as an error; the root's
                // length is parsed but dropped, as the root has no edge.
                double w = Double.parseDouble(text.substring(start, pos));
                if (parent != null)
                    v.getEdgeToParent().setWeight(w);
            } catch (NumberFormatException e) {
                throw error("branch length expected");
            }
        }
    }

    /**
     * A quoted label ('' stands for a quote) or an unquoted one ending before a delimiter or one of
     * stops; null when there is none.
     */
    private String readLabel(String stops) {
        // In a quoted label two quotes stand for one and a single quote ends it; an empty quoted
        // label gives "" rather than null.
        if (peek() == '\'') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length())
                    throw error("unterminated quoted label");
                char c = text.charAt(pos++);
                if (c == '\'') {
                    if (peek() != '\'')
                        return sb.toString();
                    pos++;
                }
                sb.append(c);
            }
        }
        int start = pos;
        // Unquoted labels stop only at delimiters, so inner spaces are kept and only outer ones
        // trimmed.
        while (pos < text.length() && DELIMITERS.indexOf(text.charAt(pos)) < 0 && stops.indexOf(text.charAt(pos)) < 0)
            pos++;
        String label = text.substring(start, pos).trim();
        return label.length() > 0 ? label : null;
    }

    private void skipBlanks() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '[') {
                // Comments do not nest: the first ']' ends one.
                int end = text.indexOf(']', pos);
                if (end < 0)
                    throw error("unterminated comment");
                pos = end + 1;
            } else if (Character.isWhitespace(c)) {
                pos++;
            } else {
                return;
            }
        }
    }

    private char peek() {
        // Returns 0 at the end of text, which matches none of the characters the parser expects.
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private void expect(char c) {
        if (peek() != c)
            throw error("'" + c + "' expected");
        pos++;
    }

    private IllegalArgumentException error(String message) {
        // Reports the cursor position at the moment the error is built.
        return new IllegalArgumentException("Newick: " + message + " at position " + pos);
    }
}
