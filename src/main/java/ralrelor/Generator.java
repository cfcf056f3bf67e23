/*
 * Writes the SAL translation to a .sal file beside the source, one word at a time, through static
 * state. Each word is appended to a pending line and followed by a space, and symbols adjust that
 * spacing. When the pending text is longer than the width left after indentation, it is split at a
 * preferred separator and continued on a line with extra overflow indentation. Every tenth printed
 * line gets a %% number past the width. startSALOutput must come first to reset counters and open
 * the file, and finishSALOutput closes it.
 */
package ralrelor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Generator {
    /* Outputs the SAL translation as lines of limited width,
     * with indention and periodic line numbers
     */
    
    final static int SALLINEWIDTH = 65;
    
    /**
     * Each symbol's output() appends its text through outputWord, which leaves a trailing space;
     * symbols that must touch their neighbours strip that space before, after or on both sides.
     */
    enum SALSymbolFor {
        BAR /* | */ {
            void output() throws SALException { output('|'); }
        },
        COLON /* : */ {
            void output() throws SALException { output (':'); }
        },
        COMMA /* , */ {
            // Drops the space left after the previous word, so a list prints as a, b rather than a
            // , b.
            void output() throws SALException {
                SALOutput.removeTrailingSpace();
                output(',');
            }
        },
        CURLYBRACKETS /* {} */ {
            // Brackets have no single text and are written only through outputOpening and
            // outputClosing.
            void output() throws SALException { assert false; }
        },
        DOT /* . */ {
            // Stripping on both sides joins the neighbours, so r, then DOT, then x prints as r.x.
            void output() throws SALException {
                 SALOutput.removeTrailingSpace();
                output('.');
                SALOutput.removeTrailingSpace();
            }
        },
        ELIPSE /* .. */ {
            void output() throws SALException {
                SALOutput.removeTrailingSpace();
                outputWord("..");
                SALOutput.removeTrailingSpace();
            }
        },
        EQUALS /* = */ {
            void output() throws SALException { output ('='); }
        },
        EXCALMATION /* ! */ {
            void output() throws SALException { output ('!'); }
        },
        FUNCTION /* -> */ {
            void output() throws SALException { outputWord("->"); }
        },
        GE /* >= */ {
            void output() throws SALException { outputWord(">="); }
        },
        GT /* > */ {
            void output() throws SALException { output ('>'); }
        },
        IMPLIES /* => */ {
            void output() throws SALException { outputWord("=>"); }
        },
        LE /* <= */ {
            void output() throws SALException { outputWord("<="); }
        },
        LT /* < */ {
            void output() throws SALException { output ('<'); }
        },
        MINUS /* - */ {
            void output() throws SALException { output ('-'); }
        },
        NEQ {
            void output() throws SALException { outputWord("/="); }
        },
        PLUS /* + */ {
            void output() throws SALException { output ('+'); }
        },
        ROUNDBRACKETS  /* () */ {
            void output() throws SALException { assert false; }
        },
        SEMICOLON /* ; */ {
            void output() throws SALException {
                SALOutput.removeTrailingSpace();
                output(';');
            }
        },
        SQUAREBRACKETS /* [] */ {
            void output() throws SALException { assert false; }
        };
        
        abstract void output() throws SALException;
        
        /**
         * Characters go through outputWord like any word, so they get the same trimming, trailing
         * space and line breaking.
         */
        protected void output(Character c) throws SALException { outputWord(c.toString()); }
        
        /**
         * Only meant for SEMICOLON. When the pending line is empty nothing is written, not even
         * the semicolon; otherwise the semicolon ends the pending line and the line is printed.
         */
        void outputAsLineBreakIfNecessary() throws SALException {
            assert (this == SEMICOLON);
            if (SALOutput.somethingOnLineAlready()) {
                output();
                outputNewLineInSAL();
            }
        }
        
        /**
         * Adds a space after the symbol, restoring one for symbols such as DOT and ELIPSE whose
         * output() removes it.
         */
        void outputWithASpace() throws SALException {
            output();
            SALOutput.addATrailingSpace();    
        }
        
        /**
         * The space before a closing bracket is removed, so text reads (a) rather than (a ).
         */
        void outputClosing() throws SALException {
            SALOutput.removeTrailingSpace();
            switch (this) {
                case CURLYBRACKETS:
                    output('}');
                    break;
                case ROUNDBRACKETS:
                    output(')');
                    break;
                case SQUAREBRACKETS:
                    output(']');
                    break;
                default:
                    assert false;
                }
        }
        
        /**
         * Removing the space after the bracket gives (a. Any space before the bracket stays, so
         * outputOpeningWithNoSpaceBefore is needed to attach it to a name, as in f(a.
         */
        void outputOpening() throws SALException {
            switch (this) {
                case CURLYBRACKETS:
                    output('{');
                    break;
                case ROUNDBRACKETS:
                    output('(');
                    break;
                case SQUAREBRACKETS:
                    output('[');
                    break;
                default:
                    assert false;
                }
            SALOutput.removeTrailingSpace();
        }
        
        void outputOpeningWithNoSpaceBefore() throws SALException {
            SALOutput.removeTrailingSpace();
            outputOpening();
        }
    }
    
    private static boolean surpressingPrimes = false;
    static boolean surpressingPrimes() { return surpressingPrimes; }
    static void suppressPrimes() { surpressingPrimes = true; }
    static void reinstatePrimes() { surpressingPrimes = false; }

    static void decreaseMarginOnSALOutput() throws SALException {
        SALOutput.decreaseIndention();
    }
    static void increaseMarginOnSALOutput() throws SALException {
        SALOutput.increaseIndention();
    }
    
    static void output(SALSymbolFor s) throws SALException { s.output(); }
    
    static void outputWord(String s) throws SALException { SALOutput.addToCurrentLine(s); }
    
    static void outputAsSAL(Integer i) throws SALException { outputWord(i.toString()); }
    
    /**
     * Pending text is printed first, so exactly one empty line follows it; the empty line still
     * counts towards line numbering.
     */
    static void outputBlankLineInSAL() throws SALException {
        if (SALOutput.somethingOnLineAlready()) outputNewLineInSAL();
        outputNewLineInSAL();
    }

    static void outputLineAsSAL(String s) throws SALException {
        outputWord(s);
        outputNewLineInSAL();
    }
    
    static void outputNewLineInSAL() throws SALException { SALOutput.printCurrentLine(); }
    
    static void reportASALError(String errorMessage) throws SALException { throw new SALException(errorMessage); }
    
    static void reportASALErrorUnless(boolean test, String errorMessage) throws SALException {
        if (test) return;
        // else
        throw new SALException(errorMessage);
    }
    
    static void finishSALOutput() { SALOutput.terminate(); }
    
    static void startSALOutput(File source) throws SALException {SALOutput.startTranslationOf(source); }
    
    private static class SALOutput {
        static PrintWriter output;
        static class CurrentLine {
            private static String waitingToBePrinted; // the text of the line not yet printed
            private static boolean hasOverflowed;
            
            private static void addSpace() { waitingToBePrinted = waitingToBePrinted + ' '; }
            
            /**
             * Appends s, then, while the pending text is longer than the space left after
             * indentation, prints a prefix that fits and keeps the rest pending as an overflow
             * line.
             */
            private static void add(String s) throws SALException {
                String[] breakpoints =
                    {" AND ", " OR ", " ! ", " = ", " "};
                waitingToBePrinted = waitingToBePrinted + s;
                while (spaceAvailable() < 0) {
                    String breakableString =
                            waitingToBePrinted.substring(0, Indention.spaceRemaining(hasOverflowed));
                    int breakpoint = 0;
                    // Separators are tried in array order, so an AND anywhere in the fitting part
                    // wins over an OR or a plain space; for the chosen separator the last
                    // occurrence is used.
                    for (String separator : breakpoints)
                        if (breakableString.lastIndexOf(separator) > 0) {
                            // earlier separators are preferred
                            breakpoint = breakableString.lastIndexOf(separator) + separator.length() - 1;
                            break;
                        }
                    // A match at index 0 is ignored, so a fitting part with no separator after its
                    // first character cannot be split and an error is thrown.
                    if (breakpoint == 0) {
                        // none of the separators in the string so give up
                        reportASALError("A line was too long to print");
                    }
                    Indention.print(hasOverflowed); // tabs and initial spaces
                    SALOutput.output.print(waitingToBePrinted.substring(0,breakpoint));
                    LineNumbers.numberLineIfNecessaryAfter(Indention.spaceRemaining(hasOverflowed) - breakpoint);
                    SALOutput.output.println();
                    hasOverflowed = true;
                    // Later pieces of the same logical line keep the overflow indentation until
                    // clear() resets the flag.
                    waitingToBePrinted = waitingToBePrinted.substring(breakpoint + 1);
                }
            }
            private static void clear(){
                waitingToBePrinted = new String();
                hasOverflowed = false;
            }
            private static boolean isntEmpty() { return !waitingToBePrinted.isEmpty(); }
            /**
             * Prints the trimmed pending text at the current indentation, then resets, so the next
             * line starts without overflow indentation.
             */
            private static void print() throws SALException {
                // number the line if fixed frequency and force space if necessary
                Indention.print(hasOverflowed); // tabs and initial spaces
                SALOutput.output.print(waitingToBePrinted.trim());
                LineNumbers.numberLineIfNecessaryAfter(Indention.spaceRemaining(hasOverflowed) - waitingToBePrinted.trim().length());
                SALOutput.output.println();
                clear();
            }
            private static void removeLastSpace() { waitingToBePrinted = waitingToBePrinted.trim(); }
            private static int spaceAvailable() {
                return Indention.spaceRemaining(hasOverflowed) - waitingToBePrinted.length();
            }
        }
        private static class Indention {
            final static int OVERFLOWTAB = 4;
            final static int TABWIDTH = 2;
            private static int numberOfTabs = 0;
            static void increase() throws SALException {
                // (avoid too many) tabs to fit on the line
                numberOfTabs ++ ;
                // With TABWIDTH 2 and width 65, up to 32 tabs are accepted and a 33rd throws.
                reportASALErrorUnless(SALLINEWIDTH > TABWIDTH * numberOfTabs,
                        "Indention of " + numberOfTabs + " is too big");
            }
            static void decrease() { numberOfTabs -- ; assert (numberOfTabs >= 0);}
            static void print(boolean hasOverflowed) { SALOutput.printSpaces(width(hasOverflowed)); }
            static int spaceRemaining(boolean hasOverflowed) { return SALLINEWIDTH - width(hasOverflowed); }
            static int width(boolean hasOverflowed) {
                // From 32 tabs upward (65 / 2 in integer division) no indentation is printed at
                // all.
                if (numberOfTabs >= SALLINEWIDTH/TABWIDTH) return 0;
                    // too deep to indent
                // else
                return hasOverflowed ? numberOfTabs * TABWIDTH + OVERFLOWTAB : numberOfTabs * TABWIDTH;
            }
            static void initialize() { numberOfTabs = 0; }
        }
        private static class LineNumbers {
            final static int NUMBERINGFREQUENCY = 10;
            static int lineCount;
            static void numberLineIfNecessaryAfter(int after) {
                if (lineCount % NUMBERINGFREQUENCY == 0) {
                    SALOutput.printSpaces(after + 1);
                     SALOutput.output.print("%%" + lineCount);
                }
                lineCount ++;
            }
            static void initialize() { lineCount = 1; }
        }
        private static class OutputFile {
            
            private static File salOutFile; // saved so that it can be deleted if unsuccessful
            private static FileWriter salOut;
            
            /**
             * Closes the file and deletes it when success is false; finishSALOutput always passes
             * true.
             */
            static void terminate(boolean success) {
                try {
                    salOut.close(); // done with it
                    if (success) return;
                    // else
                    salOutFile.delete();
                } catch(IOException e) {
                    System.out.println("Failed to close output file because " + e.toString());
                }       
            }
            static void initializeFor(File source) throws SALException {
                String name  = source.getName();
                // The stem keeps its final dot, so spec.tex becomes spec. and then spec.sal; a
                // name without a dot gives an empty stem and a file named sal.
                name = name.substring(0, name.lastIndexOf('.') + 1);
                // Hyphens become underscores, so my-spec.tex gives my_spec.sal.
                if (name.contains("-")) name = name.replaceAll("-","_");
                salOutFile = new File(source.getParent(), name + "sal");
                try
                {
                    salOut = new FileWriter(salOutFile);
                } catch (IOException e)
                {
                    throw new SALException("Failed to create ouptut file because " + e.toString());
                }
                output = new PrintWriter(salOut);
            }

        }
        private static void addATrailingSpace() {
            if (CurrentLine.isntEmpty()) CurrentLine.addSpace();
        }
        private static void decreaseIndention() throws SALException { Indention.decrease(); }
        private static void increaseIndention() throws SALException { Indention.increase(); }
        /**
         * Words are trimmed before they are added and then followed by one space, so callers need
         * not manage spacing between words.
         */
        private static void addToCurrentLine(String s) throws SALException {
            // don't add a space if at the start of the line
            CurrentLine.add(s.trim());
            addATrailingSpace();
        }
        private static void printCurrentLine() throws SALException { CurrentLine.print(); }
        /**
         * count must not exceed the length of BLANK, or substring throws.
         */
        static void printSpaces(int count) {
            final String BLANK = "                                                                                  ";
            SALOutput.output.print(BLANK.substring(0,count));
        }
        private static void removeTrailingSpace() { CurrentLine.removeLastSpace(); }
        private static boolean somethingOnLineAlready() { return CurrentLine.isntEmpty(); }
        private static void terminate() { OutputFile.terminate(true); }
        /**
         * Must run before any output, because the pending line and the writer are only set here;
         * it also resets the counter to 1 and the indentation to none for each translation.
         */
        private static void startTranslationOf(File source) throws SALException {
            LineNumbers.initialize();
            Indention.initialize();
            CurrentLine.clear();
            OutputFile.initializeFor(source);
        }

    }
}
