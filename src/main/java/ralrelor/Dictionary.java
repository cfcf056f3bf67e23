package ralrelor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The names of a specification with what they stand for, its variables and the
 * declarations of its SAL context in the order in which they must be output.
 */
public class Dictionary {

    private Map<String, SyntacticElement> entries = new LinkedHashMap<String, SyntacticElement>();
    private Set<Variable> variables = new LinkedHashSet<Variable>();
    private List<SyntacticElement> declarations = new ArrayList<SyntacticElement>();

    /**
     * Enter <code>e</code> under <code>name</code>, which becomes its identifier
     */
    public void addEntry(String name, SyntacticElement e) {
        e.setIdentifier(name);
        entries.put(name, e);
        if (e instanceof Variable) {
            if (!(e instanceof TransientVariable)) variables.add((Variable) e);
        } else if (!(e instanceof Schema)) addDeclaration(e);
    }

    public void addEntryWithPrime(String name, SyntacticElement e) { addEntry(name + "'", e); }

    /**
     * Classify the current word by what it names: a variable out of scope is a new word
     */
    public void checkNextWord() {
        if (!Parser.nextTokenIsOneOf(TokenFor.AWORD, TokenFor.NEWWORD, TokenFor.VARIABLE, TokenFor.SCHEMANAME,
                TokenFor.CONSTANTNAME, TokenFor.TYPENAME)) return;
        SyntacticElement e = entries.get(Lexer.currentWord());
        TokenFor t = TokenFor.NEWWORD;
        if (e instanceof Variable) { if (((Variable) e).isInScope()) t = TokenFor.VARIABLE; }
        else if (e instanceof Schema) t = TokenFor.SCHEMANAME;
        else if (e instanceof Constant) t = TokenFor.CONSTANTNAME;
        else if (e instanceof Type) t = TokenFor.TYPENAME;
        Lexer.setCurrentToken(t);
    }

    public boolean containsAReferenceTo(String name) { return entries.containsKey(name); }

    public SyntacticElement entryFor(String name) { return entries.get(name); }

    /** @return the entry for the current word, which is accepted */
    public SyntacticElement entryForAcceptedWord() throws ZException { return entryFor(Parser.acceptedWord()); }

    public Set<Variable> variables() { return variables; }

    public Set<String> allWords() { return entries.keySet(); }

    public List<SyntacticElement> declarationsInOrder() { return declarations; }

    public void addDeclaration(SyntacticElement e) { if (!declarations.contains(e)) declarations.add(e); }

    /** Include the variables except those named like one already here, which they share */
    public void includeVariables(Set<Variable> v) {
        for (Variable n : v)
            if (variables.stream().noneMatch(old -> old.identifier().equals(n.identifier()))) variables.add(n);
    }

    public void addEntriesFrom(Dictionary d) {
        entries.putAll(d.entries);
        includeVariables(d.variables);
        for (SyntacticElement e : d.declarations) addDeclaration(e);
    }

    public void removeEntryFor(String name) { entries.remove(name); }

    /** Put <code>replacement</code> wherever <code>old</code> stands */
    public void replace(SyntacticElement old, SyntacticElement replacement) {
        entries.replaceAll((name, e) -> e == old ? replacement : e);
        declarations.replaceAll(e -> e == old ? replacement : e);
    }
}
