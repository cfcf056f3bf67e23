package ralrelor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Each state schema is registered twice, once under its name and once primed, with both sharing
 * the same variable pairs.
 */
class StateSchema extends Schema {
	
	private enum ChangeScopeTo {ALLIN, ALLOUT, PRIMEDIN, UNPRIMEDIN};	// the ways the scopes of the state variables can be changed
		
	/**
	 * Obtain the state schema being defined
	 * @param name	the name of the new instance of a state schema
	 * @param terminator	the token that will terminate the parsable chunk
	 * @param dictionary	the current dictionary
	 * @return the state schema itself
	 * @throws ZException	For a syntax error
	 */
	public static StateSchema parseDeclarationUsing(String name, TokenFor terminator, Dictionary dictionary) throws ZException {
		// Only the unprimed schema is returned; the primed twin is reachable through the
		// dictionary.
		StateSchema state = new StateSchema();
		StateSchema statePrimed = new StateSchema();
		dictionary.addEntry(name,state);
		dictionary.addEntryWithPrime(name,statePrimed);
		state.parseDeclarationOfStateVariablesUsing(dictionary); // read in variable declarations first, so type checking can be done
		state.parsePredicateUptoUsing(terminator,dictionary);
		// The variables leave scope after the declaration, so later schemas must bring them back
		// by invoking the schema.
		state.makeVariablesOutOfScope();
		// now make the 'primed' one
		statePrimed.stateVariables = state.stateVariables; 
		statePrimed.predicateNowIncludesPredicateOf(state);
		return state;
	}
	
	/**
	 * Get the state schema being invoked (perhaps with Delta or Xi) 
	 * @param dictionary	the current dictionary
	 * @return the state schema being referred to
	 * @throws ZException	For a syntax error or compile error
	 */
	static StateSchema parseInvocationUsing(Dictionary dictionary) throws ZException { // used with Schemas that may be preceeded by Delta or Xi
		// Consumes a leading Delta or Xi if present.
		boolean deltaOrXi = Parser.acceptedTokenWas(TokenFor.DELTA) || Parser.acceptedTokenWas(TokenFor.XI);
		StateSchema sc = parseNameUsing(dictionary);
		if (deltaOrXi) sc.setVariablesScope(ChangeScopeTo.ALLIN);  // both primed and unprimed variables after a Delta or Xi
		else sc.setVariablesScope(); // only the variables matching the schema name
		return sc;
	}
	
	/**
	 * Parse the name of a state schema
	 * @param dictionary	the current dictionary
	 * @return the found state schema itself
	 * @throws ZException	For a syntax error or compile error
	 */
	public static StateSchema parseNameUsing(Dictionary dictionary) throws ZException {
		Schema sc = parseSchemaNameUsing(dictionary);
		Parser.reportAnEarlierErrorUnless(sc instanceof StateSchema,"This should be the name of the state schema");
		return (StateSchema)sc;
	}

	private class StateVariablePair {
		private StateVariable primed;
        private StateVariable unprimed;	// the one as declared
        StateVariable primed() {return primed;}
        StateVariable unprimed() {return unprimed;}
        
        /**
         * PRIMEDIN and UNPRIMEDIN bring one half into scope without putting the other out.
         */
        void setScope(ChangeScopeTo s) {	// set the scopes as in or out of scope
        	switch(s) {
        	case ALLIN : primed.setAsInScope(); unprimed.setAsInScope(); break;
        	case ALLOUT : primed.setAsOutOfScope(); unprimed.setAsOutOfScope(); break;
        	case PRIMEDIN : primed.setAsInScope(); break;
        	case UNPRIMEDIN : unprimed.setAsInScope(); break;
        	default : break;
        	}
        }
        PredicateTree unchanged() {return PredicateTree.equals(unprimed, primed);}
              
        StateVariablePair(String name, Type type, Dictionary d) { // set up a new pair of variables and enter both in the dictionary
        	unprimed = new StateVariable(type);
        	d.addEntry(name,unprimed);
        	primed = new StateVariable(unprimed);
        	d.addEntryWithPrime(name,primed);
        }
        
        /**
         * Takes the primed variable first, the reverse of addEventVariable.
         */
        StateVariablePair(EventVariable primed, EventVariable unprimed) {
        	this.unprimed = unprimed;
        	this.primed = primed;
        }
	}
	
	private List<StateVariablePair> stateVariables = new ArrayList<StateVariablePair>();
	
	/**
	 * Indicates whether the state has variables 
	 * @return outcome as a boolean
	 */
	public boolean hasVariables() {return !stateVariables.isEmpty();}
	
	/**
	 * Add a new Event Variable to this Event
	 * @param unprimed	the unprimed form of the variable
	 * @param primed	the primed form of the variable
	 */
	public void addEventVariable(EventVariable unprimed, EventVariable primed) {stateVariables.add(new StateVariablePair(primed,unprimed));} 
	
	/**
	 * Parse a declaration of state variables using a dictionary, while adjusting the dictionary to keep a record.
	 * @param dictionary	the current dictionary
	 * @throws ZException	For a syntax error or compile error
	 */
	private void parseDeclarationOfStateVariablesUsing(Dictionary dictionary) throws ZException {
		if (!Variable.declarationIsAboutToStartUsing(dictionary)) return;
		do {
			Set<String> names = Variable.parseListOfNewOnesWithNoSuffixUsing(dictionary);
			Type type = Type.parseDeclarationUsing(dictionary);
			// All names on one line share the single Type parsed for it. Lines continue while a
			// line break follows.
			for (String name : names) stateVariables.add(new StateVariablePair(name,type,dictionary));
		} while (Parser.acceptedTokenWas(TokenFor.LINEBREAK));
	}
	
	/**
	 * Make the variables of the state schema out of scope 
	 */
	protected void makeVariablesOutOfScope() {setVariablesScope(ChangeScopeTo.ALLOUT);}
	/**
	 * Set the scope of the state variables as indicated by the parameter
	 * @param s	the value of the scope
	 */
	private void setVariablesScope(ChangeScopeTo s) {for (StateVariablePair v : stateVariables ) v.setScope(s);}
	/**
	 * Set the scope of the state variables dependent on whether we are given the primed state or not.
	 */
	public void setVariablesScope() {for (StateVariablePair v : stateVariables ) v.setScope(identifierEndsInPrime() ? ChangeScopeTo.PRIMEDIN : ChangeScopeTo.UNPRIMEDIN);}
		
	private Invariant invariant = new Invariant();
	
	/**
	 * Get the invariant construct
	 * @return the invariant then forming
	 */
     public Invariant invariant() {return invariant;}

	/**
	 * Output the type tests in SAL for the primed state variables
     * @throws SALException	if an inconsistency is found
     */
    protected void outputVariableTypeTestsInSAL() throws SALException {
    	for (StateVariablePair m : stateVariables) m.primed().outputTypeTestInSAL();
    }
   
    /**
	 * Obtain those predicate trees ensuring the state variables are not changed.
	 * @return the list of corresponding predicate tree list
	 */
	public PredicateList stateVariablesUnchanged(){ return PredicateList.from(variableUnchangedTests()); }
	 
    /**
	 * Obtain the predicate tree representing state variables are not changed. 
	 * @return	The full and complete predicate tree
	 */
	public PredicateTree variableUnchangedTests() { // event variables are ignored
		// The result is null for no variables, and also when every variable is an event variable.
		if (stateVariables.isEmpty()) return null;
		PredicateTree result = null;
		for (StateVariablePair v : stateVariables) {
			// For x and y this builds x' = x combined with y' = y.
			if (! (v.primed instanceof EventVariable)) result = PredicateTree.both(result,PredicateTree.equals(v.primed(),v.unprimed()));
		}
		return result;
	}

	/**
	 * Include the predicate forming a specification of the declared state in the invariant.
	 */
	public void addPredicateToInvariant() {invariant.predicateNowIncludes(predicate());}

	@Override
	public void outputAsSAL() throws SALException {}; // nothing is output for a state schema

}
