/*
 * Scans the whole Z LaTeX source once into parallel lists of tokens, their words and their start
 * and end offsets in the text, then serves the entry at a shared static index that advances as the
 * parser accepts tokens. The dictionary may retag the current token once it knows what the word
 * names. openZedSourceFile must run first, since it resets every list and the index. An error
 * writes the text up to a position, with a marker line, to the error file and then throws
 * ZException.
 */
package ralrelor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lexer reads the whole Z source into tokens when it is opened, and moves
 * through them as the parser accepts them. An error is reported by writing the source
 * up to the error, with the message marked there, to nameerror.zed beside the source.
 */
public class Lexer {

    /**
     * Spellings containing a space are left out because a scanned word never contains a space, so
     * they could never match.
     */
    private static final Map<String, TokenFor> spellings = new HashMap<String, TokenFor>();
    static {
        for (TokenFor t : TokenFor.values()) if (!t.zed.contains(" ")) spellings.put(t.zed, t);
        spellings.put("\\bigcap", TokenFor.NOTIMPLEMENTED_GEN_SET);
        spellings.put("\\also", TokenFor.LINEBREAK);
    }
    /**
     * These are ranges over TokenFor's declaration order, so every token declared between the two
     * ends belongs to the set.
     */
    private static final EnumSet<TokenFor> PREDICATE_TOKENS = EnumSet.range(TokenFor.LAND, TokenFor.SUBSET),
        OPENINGS = EnumSet.of(TokenFor.LEFTBRACKET, TokenFor.OPENSQUARE, TokenFor.SETOPEN, TokenFor.LANGLE),
        CLOSINGS = EnumSet.of(TokenFor.RIGHTBRACKET, TokenFor.ENDSQUARE, TokenFor.SETCLOSE, TokenFor.RANGLE);

    private static File source;
    private static String text;
    private static List<TokenFor> tokens = new ArrayList<TokenFor>();
    private static List<String> words = new ArrayList<String>();
    /**
     * Offsets into text, parallel to tokens: start is inclusive and end is exclusive.
     */
    private static List<Integer> starts = new ArrayList<Integer>(), ends = new ArrayList<Integer>();
    private static int index;

    /**
     * Read the source and split it into tokens
     * @param file the Z source
     * @throws ZException if it cannot be read
     */
    public static void openZedSourceFile(File file) throws ZException {
        source = file;
        tokens.clear(); words.clear(); starts.clear(); ends.clear();
        index = 0;
        try {
            text = new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            // With an empty text and empty lists, the error is reported at position 0, so the
            // error file holds only the message.
            text = "";
            reportAnErrorAtCurrentToken("The file " + file.getName() + " cannot be read");
        }
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            TokenFor t = TokenFor.UNKNOWN;
            StringBuilder word = new StringBuilder();
            // Whitespace, and LaTeX's tilde and ampersand, separate tokens but produce none.
            if (Character.isWhitespace(c) || c == '~' || c == '&') { i++; continue; }
            // A % comment runs to the end of the line; the newline itself is then skipped as
            // whitespace.
            if (c == '%') { while (i < text.length() && text.charAt(i) != '\n') i++; continue; }
            if (c == '\\' && i + 1 < text.length() && Character.isLetter(text.charAt(i + 1))) {
                i++;
                while (i < text.length() && Character.isLetter(text.charAt(i))) i++;
                String command = text.substring(start, i);
                // The braced argument of \begin or \end joins the word, so "\begin{schema}" is one
                // token; with no closing brace the rest of the text is swallowed.
                if ((command.equals("\\begin") || command.equals("\\end")) && text.startsWith("{", i))
                    i = text.indexOf('}', i) < 0 ? text.length() : text.indexOf('}', i) + 1;
                // "\nat_1" and "\nat_{1}" become single words that keep their subscript.
                for (String subscript : new String[] {"_1", "_{1}"})
                    if (command.equals("\\nat") && text.startsWith(subscript, i)) i += subscript.length();
                word.append(text.substring(start, i));
            } else if (c == '\\') {
                // A backslash before a non-letter is a two-character symbol such as "\{"; the min
                // keeps i in range when the backslash ends the text.
                i = Math.min(i + 2, text.length());
                if (",;:! ".indexOf(text.charAt(i - 1)) >= 0) continue; // LaTeX spacing
                word.append(text.substring(start, i));
            } else if (Character.isLetter(c)) {
                // "max\_size" yields "max_size", while an underscore that starts "_{" ends the
                // word.
                while (i < text.length()) {
                    c = text.charAt(i);
                    if (Character.isLetterOrDigit(c)) word.append(c);
                    else if (text.startsWith("\\_", i)) { word.append('_'); i++; }
                    else if (c == '_' && !text.startsWith("_{", i)) word.append(c);
                    else break;
                    i++;
                }
                // Only the underscore of "_{" is skipped, so "{" is scanned as its own token next;
                // otherwise at most one decoration is kept, as in "x'".
                if (text.startsWith("_{", i)) i++; // a subscript follows in curly brackets
                else if (i < text.length() && "'?!".indexOf(text.charAt(i)) >= 0) word.append(text.charAt(i++));
                t = TokenFor.AWORD;
            } else if (Character.isDigit(c)) {
                while (i < text.length() && Character.isDigit(text.charAt(i))) word.append(text.charAt(i++));
                t = TokenFor.SOMENUMBER;
            } else {
                // The longest match wins because a later symbol is tried only while the word is
                // still empty; the single character always matches, so i always advances.
                for (String symbol : new String[] {"::=", "==", String.valueOf(c)})
                    if (word.length() == 0 && text.startsWith(symbol, i)) word.append(symbol);
                i += word.length();
            }
            // A spelling in the map overrides the scanned kind: AWORD, SOMENUMBER or UNKNOWN.
            tokens.add(spellings.getOrDefault(word.toString(), t));
            words.add(word.toString());
            starts.add(start);
            ends.add(i);
        }
        // The ENDOFFILE sentinel has an empty word at the end of the text, so even at the end
        // there is a current token with a position.
        tokens.add(TokenFor.ENDOFFILE);
        words.add("");
        starts.add(text.length());
        ends.add(text.length());
    }

    public static void closeZedSourceFile() { tokens.clear(); }

    public static TokenFor currentToken() { return tokens.get(index); }

    public static String currentWord() { return words.get(index); }

    /**
     * parseInt throws NumberFormatException if the word is not digits or is too large for an int.
     */
    public static int currentNumber() { return Integer.parseInt(words.get(index)); }

    /** @return True if the current word is decorated with ', ? or ! */
    public static boolean currentWordHasSuffix() { return currentWord().matches(".*['?!]"); }

    /** The dictionary has found what the current word names */
    static void setCurrentToken(TokenFor t) { tokens.set(index, t); }

    /**
     * The index stops at the sentinel, so accepting at the end of the file is harmless.
     */
    public static void currentTokenHasBeenAccepted() { if (index < tokens.size() - 1) index++; }

    /**
     * Look through the bracket starting at the current token
     * @return True if it holds a predicate rather than an expression
     */
    static boolean bracketHoldsAPredicate() {
        // A predicate token directly inside the outer bracket (depth 1) means a predicate; the
        // scan ends once that bracket closes, or at once if the current token opens none.
        int depth = 0;
        for (int i = index; i < tokens.size(); i++) {
            if (OPENINGS.contains(tokens.get(i))) depth++;
            else if (CLOSINGS.contains(tokens.get(i))) depth--;
            else if (depth == 1 && PREDICATE_TOKENS.contains(tokens.get(i))) return true;
            if (depth <= 0) return false;
        }
        return false;
    }

    public static void reportAnErrorAtCurrentToken(String message) throws ZException {
        // The lists are empty only when the file could not be read.
        reportAnErrorAt(starts.isEmpty() ? 0 : starts.get(index), message);
    }

    public static void reportAnErrorBeforeCurrentToken(String message) throws ZException {
        // Marks the end of the previous token, before any whitespace that follows it.
        reportAnErrorAt(index == 0 ? 0 : ends.get(index - 1), message);
    }

    /** @return the file that an error in <code>file</code> is written to: name.zed gives nameerror.zed */
    static File errorFileFor(File file) {
        // "error" goes before the last extension: "spec.zed" becomes "specerror.zed", and "spec"
        // becomes "specerror".
        return new File(file.getParentFile(), file.getName().replaceFirst("(\\.[^.]*)?$", "error$1"));
    }

    private static void reportAnErrorAt(int position, String message) throws ZException {
        File errorFile = errorFileFor(source);
        try (FileWriter w = new FileWriter(errorFile)) {
            // The marker line starts with %, so the error file is still valid LaTeX; if the write
            // fails, the failure is only printed and the ZException is thrown anyway.
            w.write(text.substring(0, position) + "\n%%%%%% Error here: " + message + "\n");
        } catch (IOException e) {
            System.out.println("Failed to write " + errorFile.getName() + " because " + e.toString());
        }
        throw new ZException(message);
    }
}
