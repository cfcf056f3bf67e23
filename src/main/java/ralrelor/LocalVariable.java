package ralrelor;

import java.util.LinkedHashSet;
import java.util.Set;

class LocalVariable extends Variable {
    /* used for varaibles introduced within the schema
     */
    
     static Set<LocalVariable> newOnesCalled(String schemaName,
            Set<String> names, Type type, Dictionary dictionary) {
        // returns a variable for each name, reusing existing ones where possible
        Set<LocalVariable> theNewOnes = new LinkedHashSet<LocalVariable>();
        for (String name : names) {
            LocalVariable newOne = null;
            boolean usingPrefix = false;
            // The existing entry is cast to LocalVariable, so a name already used for any other
            // kind of entry fails with a ClassCastException.
            if (dictionary.containsAReferenceTo(name)) {
                LocalVariable oldOne = (LocalVariable)dictionary.entryFor(name);
                // Types are compared by identity. An equal but distinct Type object is treated as
                // a different type.
                if (oldOne.type() == type) {
                    // same type so it can be reused
                    newOne = oldOne;
                }
                else {
                    // When the type differs, both the old variable and the new one are
                    // distinguished by a schema prefix.
                    if (oldOne.mustUsePrefix) {
                        // there is already a correponding use so use that
                        for (Variable variable : dictionary.variables())
                            if (variable instanceof LocalVariable &&
                                    variable.identifier().equals(name) &&
                                    variable.type() == type) {
                                newOne = (LocalVariable) variable;
                                break;
                            }
                    }
                    else
                        oldOne.mustUsePrefix = true;
                    usingPrefix = true;
                }
            }
            if (newOne == null) {
                newOne = new LocalVariable(schemaName, usingPrefix, name, type);
                dictionary.addEntry(name,newOne);
                // a ! in the Z name becomes _' in SAL
                newOne.setIdentifier(name.replace("!", "_'"));
            }
            else {
                // add new prefix to the options available for this variable identifier
                newOne.possiblePrefix = ArtificialIdentifier.whichConcatenates(
                        schemaName, newOne.possiblePrefix);
                // in scope from now as is used
                newOne.setAsInScope();
            }
            theNewOnes.add(newOne);
        }
        return theNewOnes;
    }
    
    private String possiblePrefix;
    private boolean mustUsePrefix = false;
    
    LocalVariable(String prefix, boolean usingPrefix, String zed, Type t) {
        // The final character of the Z name selects the variable's sort, so the name must not be
        // empty.
        setSortOfVariableToBe(UsedFor.sortWithSuffixInZed(zed.charAt(zed.length() - 1)));
        possiblePrefix = prefix;
        mustUsePrefix = usingPrefix;
        setType(t);
    }
    
    @Override
    public void convertToSAL(Specification s) throws SALException {
        // move type test to invariant
        type().willBeUsedInSALVersionOf(s);
        // The type test is built before any renaming below.
        s.invariantNowIncludesPredicate(type().checkOnVariable(this));
        if (variableIs(UsedFor.OUTPUT))
            s.initSchema().predicateNowIncludes(
            ComparisonPredicate.equalsSomething(this));
        // The renaming happens on each call, so each call prefixes the identifier again.
        if (mustUsePrefix)
            setIdentifier(
            ArtificialIdentifier.whichConcatenates(possiblePrefix,identifier()));
    }
}
