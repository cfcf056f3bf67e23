package ralrelor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Context {
    /* a context is a text file containing some commonly used definitions
     * and their supporting definitions so that these need not be included explicitly
     * on each translation
     * 
     * In this version all contexts are hard coded in Java and the relevant text files generated
     * when needed
     */
    
    static final String[] contextNames = {"funcompose", "funidentity", "function", "relclosure", "relcompose", "relation", "relidentity", "sequence", "set", "setmax"};
    /**
     * Accepts a listed name, or "count" followed by a digit. For example, "count3" and "count12"
     * are accepted, while "count" and "countx" are not.
     */
    static boolean existsFor(String name) {
        for (String s: contextNames)
            if (name.equals(s)) return true;
        if (name.startsWith("count"))
            return name.length() > 5 && Character.isDigit(name.charAt(5));
        // else
        return false;
    }
    
    static class Exporter {
        private FileWriter workingFileWriter;
        private PrintWriter workingPrintWriter;

        void partOfLine(String text) { workingPrintWriter.print(text); } // no line break added
        void line(String line) { workingPrintWriter.println(line); } // includes a line break
        void blankLine() { workingPrintWriter.println(); }
        /**
         * Closing the PrintWriter also closes the FileWriter beneath it. A failure to close is
         * only printed, never thrown. PrintWriter does not throw on write errors, so those are not
         * reported here either.
         */
        void finish()
        {
            workingPrintWriter.close();
            try
            {
                workingFileWriter.close();
            } catch(IOException e)
            {
                System.out.println("Failed to close a Context file because " + e.toString());
            }
        }
        /**
         * If the file cannot be created, the reason is printed and a SALException is thrown, so no
         * Exporter exists without an open writer.
         */
        Exporter(File workingFile) throws SALException {
            try
            {
                workingFileWriter = new FileWriter(workingFile);
            } catch ( IOException e)
            {
                System.out.println("Creating the context " + workingFile.getName() + " failed because " + e.toString());
                throw new SALException("File creation error");
            }
            workingPrintWriter = new PrintWriter(workingFileWriter);
        }
        
    }
    
    /**
     * Writes "; }!". The semicolon and the closing bracket each remove the space before them.
     */
    static void outputEndOfSALContextCall() throws SALException {
        Generator.output(Generator.SALSymbolFor.SEMICOLON);
        Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
        Generator.output(Generator.SALSymbolFor.EXCALMATION);
    }
    
     /**
      * This list is kept free of duplicates by the contains check in addToContextsUsed, so each
      * name appears once in the report.
      */
     private static List<String> allContextsUsed = new ArrayList<String>();
            /* the names of all the contexts used
             * stored to avoid repetition and to report them
             * If a context's file doesn't exist then it is created
             * (in the directory given when exporting)
             */
            private static Set<Context> theContexts = new HashSet<Context>();
                    /* This is the Context version of the allContextUsed
                     * but recorded as a collection of objects
                     * Also used when reporting all that are used
                     */
        
    protected void addToContextsUsed() {
        String name = contextName();
        // Contexts are deduplicated by name, not by object. Two CountContexts with the same number
        // of values share "countN", and only the first one is kept in theContexts.
        if (allContextsUsed.contains(name)) return;
        // else
        allContextsUsed.add(name);
        theContexts.add(this);
    }
    
    public static void clearAllUsed() { allContextsUsed.clear(); theContexts.clear(); }
    
    public static void reportAndExportAllUsed(File parent) throws SALException {                
        if (allContextsUsed.isEmpty())
            Generator.outputLineAsSAL("%% No contexts were used");
        else if (allContextsUsed.size() == 1) {
            // This loop runs exactly once, since the list holds a single name.
            for (String s : allContextsUsed)
                Generator.outputLineAsSAL("%% The context " + s + " was used");
        }
        else {
            /* build '%% The contexts t1, t2, t3 and t4 were used'
             */
            Collections.sort(allContextsUsed);
            // Each step turns the previous " and " into ", " and appends " and name". For [a, b,
            // c] this gives " and a", then ", a and b", then ", a, b and c". The leading ", " is
            // then replaced by the prefix, giving "%% The contexts a, b and c".
            String joined = "";
            for (String s: allContextsUsed) {
                // replaceFirst treats its first argument as a regular expression. " and " and ", "
                // contain no metacharacters, and context names have no spaces, so only the
                // separators added here match.
                joined = joined.replaceFirst(" and ",", ");
                joined = joined + " and " + s;
            }
            Generator.outputLineAsSAL(joined.replaceFirst(", ", "%% The contexts ") + " were used");
        }
        Generator.outputBlankLineInSAL();
        for (Context c: theContexts) {
            File contextFile = new File(parent, c.contextName() + ".sal");
            // An existing file is never rewritten, so a file left from an earlier run is used as
            // it stands.
            if (!contextFile.exists())
                c.createContextFile(new Exporter(contextFile));
        }
    }

    private String contextName() {
        // The name comes from the number of values. For example, 3 values give "count3", the form
        // that existsFor accepts.
        if (this instanceof CountContext) return "count" + ((CountContext) this).values.size();
        // For example, "ralrelor.SetContext" becomes "ralrelor.setcontext", then "setcontext",
        // then "set". Only the text after the first '.' is kept, and every occurrence of "context"
        // is removed.
        String n = getClass().getName().toLowerCase();
        n = n.substring(n.indexOf('.') + 1);
        n = n.replace("context", "");
        return n;
    }
    
    /* outputs context{T, U;}!function(a, b), which the context file will then define
     */
    void outputCallInSAL(String function, Expression... arguments) throws SALException {
        outputStartOfCallInSAL();
        Generator.outputWord(function);
        // With no arguments, no brackets are written at all, only the function name.
        if (arguments.length == 0) return;
        Generator.SALSymbolFor.ROUNDBRACKETS.outputOpeningWithNoSpaceBefore();
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) Generator.output(Generator.SALSymbolFor.COMMA);
            arguments[i].outputInSAL();
        }
        Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
    }

    /* outputs context{T, U; v1, v2}! for the types and, unless null, the values given
     */
    void outputStartOfCallWith(List<String> values, Type... types) throws SALException {
        addToContextsUsed();
        beginCallOutput();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) Generator.output(Generator.SALSymbolFor.COMMA);
            types[i].outputInSAL();
        }
        // With null values, the call is closed as "{T;}!", and the semicolon is still written.
        // Otherwise it becomes "{T; v1, v2}!".
        if (values == null) {
            outputEndOfSALContextCall();
            return;
        }
        Generator.output(Generator.SALSymbolFor.SEMICOLON);
        Generator.outputWord(String.join(", ", values));
        Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
        Generator.output(Generator.SALSymbolFor.EXCALMATION);
    }

    /* writes the context with every definition that it holds
     */
    void export(Exporter exporter, String parameters, String... definitions) {
        // This closes the exporter, so it cannot be written to after export returns.
        exporter.line(contextName() + "{" + parameters + "} : CONTEXT =");
        exporter.line("BEGIN");
        for (String d : definitions) exporter.line("  " + d);
        exporter.line("END");
        exporter.finish();
    }

    /**
     * The opening bracket removes the space after it, so the first type follows "{" directly.
     */
    public void beginCallOutput() throws SALException {
           Generator.outputWord(contextName());
            Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
    }
    
    abstract void outputStartOfCallInSAL() throws SALException;
        /* outputs the start of the SAL text to call this context
         */

    abstract void createContextFile(Exporter exporter) throws SALException;
        /* writes the text of the context using the given exporter
         */
    
};
