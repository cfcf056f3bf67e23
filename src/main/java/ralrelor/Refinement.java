/*
 * Turns an abstract specification, a concrete specification and a retrieve relation into two SAL
 * outputs, app_and_corr and init. The expected order is: construct with the abstract
 * specification, call addSpecification twice (concrete first, then retrieve), call
 * readInRetrieveRelation, then call translate. The three fields are shared by every step. The
 * steps also change the specifications themselves: dictionary entries are renamed or replaced,
 * invariants are renamed, and an event variable is added to both state schemas.
 */
package ralrelor;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This deals with the abstract specification, the concrete specification and 
 * the retrieve relation.
 */
public class Refinement {

    /**
     * Set by the constructor and required before addSpecification, which asserts it.
     */
    private Specification abstractSpec = null;
    private Specification concreteSpec = null;
    /**
     * The second specification added. Its dictionary becomes a merge of the other two, and its
     * state schema holds the retrieve predicate.
     */
    private Specification retrieveRelation = null;
    
    //============================================================================
    // Reading and setting up Z
    //============================================================================
    
    public Specification abstractSpec()
    {
        return abstractSpec;
    }
    
    public Specification concreteSpec()
    {
        return concreteSpec;
    }
    
    /** Add the concrete specification (if the first one added) or the
     *  retrieve relation (if the second one added).
     */
    public void addSpecification( Specification s )
    {
        // Only the abstract specification must exist beforehand. The second assertion stops a
        // third call only when assertions are enabled; otherwise the retrieve relation would be
        // overwritten.
        assert abstractSpec != null;
        assert retrieveRelation == null;
        if ( concreteSpec == null )
        {   concreteSpec = s;
        } else
        {   retrieveRelation = s;
        }
    }

    /*
       Combine the two to create a dictionary for the retrieve relationship.
     */
    private void generateSharedDictionary() throws RefineException
    {
        // Words defined in both dictionaries, which are the only ones that can clash after the
        // merge. The HashSet is a copy, so retainAll leaves the abstract word set untouched.
        Set<String> intersection = new HashSet<>( abstractSpec.dictionary().allWords() );
        intersection.retainAll(concreteSpec.dictionary().allWords());
        // Both dictionaries are copied in whole; the loop below then settles each shared word case
        // by case.
        retrieveRelation.dictionary().addEntriesFrom(abstractSpec.dictionary());
        retrieveRelation.dictionary().addEntriesFrom(concreteSpec.dictionary());
        //then clear up problems
        for ( String s : intersection )
        {
            SyntacticElement entryA = abstractSpec.dictionary().entryFor( s );
            SyntacticElement entryC = concreteSpec.dictionary().entryFor( s );
            // One object under the name in both specifications needs no settling.
            if ( entryA == entryC ) continue;
            if ( entryA instanceof Schema && entryC instanceof Schema )
            {
                // Two different schemas with one name cannot be merged and abort the whole
                // refinement.
                throw new RefineException(" the Schema " + s + " is used in both the abstract and concrete specifications" );
            }
            // Variables with compatible types, or equal constants, may share the name, so the
            // merged entry is left as it is.
            if (( entryA instanceof Variable && entryC instanceof Variable &&
                ((Variable) entryA).type().isCompatibleWith( ((Variable) entryC).type()) )
                    || (entryA instanceof Constant && entryC instanceof Constant &&
                  ((Constant) entryA).equals(entryC)) )
            {   continue;
            }
            if ( entryA instanceof GivenType && entryC instanceof GivenType
                    || entryA instanceof FreeType && entryC instanceof FreeType )
            {   Type unified = 
                    entryA instanceof GivenType 
                            ? GivenType.combinationOf( entryA, entryC )
                            : FreeType.combinationOf( entryA, entryC );
                // A null combination means the two types cannot be unified.
                if ( unified == null )
                {   //Types cannot be combined, so keep both under prefixed names
                    // The bare name is dropped and each type is re-entered under a name prefixed
                    // by its own specification.
                    retrieveRelation.dictionary().removeEntryFor( s );
                    retrieveRelation.dictionary().addEntry( 
                        ArtificialIdentifier.specificationPrefixForType( abstractSpec, s ), 
                        entryA );
                    retrieveRelation.dictionary().addEntry( 
                        ArtificialIdentifier.specificationPrefixForType( concreteSpec, s ), 
                        entryC );
                    continue;
                }
                //Using the same name for the combined type
                unified.setIdentifier( s );
                // When the combination is not entryA, the abstract dictionary is pointed at it.
                // Otherwise the concrete dictionary is, if its entry differs.
                if ( unified != entryA )
                    abstractSpec.dictionary().replace( entryA, unified );
                else if ( unified != entryC )
                    concreteSpec.dictionary().replace( entryC, unified );
                retrieveRelation.dictionary().addEntry( s, unified );
                continue;
            }
            // Every other clash, such as a variable against a constant or variables of
            // incompatible types, gets both elements renamed with specification prefixes. The bare
            // name is also removed from the merged dictionary, so it no longer resolves there.
            entryA.setIdentifier(  ArtificialIdentifier.specificationPrefixForType( abstractSpec,s ) );
            entryC.setIdentifier( ArtificialIdentifier.specificationPrefixForType( concreteSpec,s ) );
            retrieveRelation.dictionary().removeEntryFor( s );
        }
    }
    
    /** Extract the retrieve relation from the file */
    public void readInRetrieveRelation() throws ZException, RefineException
    {
        // Names in the retrieve schema are looked up in the merged dictionary, so the merge has to
        // come first.
        generateSharedDictionary();
        Lexer.openZedSourceFile( retrieveRelation.getSource() );
        Dictionary dictionary = retrieveRelation.dictionary();
        Parser.ignoreCommentaryUpto( TokenFor.BEGINSCHEMA, TokenFor.ENDOFFILE );
        // If no schema begins before end of file, this returns false and the name parse below
        // reports the missing curly bracket.
        Parser.acceptedTokenWas( TokenFor.BEGINSCHEMA );
        // The retrieve schema is read as a state schema whose declarations are the abstract state
        // schema name, a line break, then the concrete state schema name.
        StateSchema combination = new StateSchema();
        retrieveRelation.dictionary().addEntry( Schema.parseNewNameUsing( dictionary ), combination );
        retrieveRelation.nowIncludesTheSchema( combination );
        Schema abs = Schema.parseSchemaNameUsing( dictionary );
        // The check compares objects, so only the abstract specification's own state schema
        // passes. The error is reported before the current token, on the name just accepted.
        Parser.reportAnEarlierErrorUnless( abs == abstractSpec.stateSchema() , 
                "This should be the name of the abstract state schema" );
        ((StateSchema) abs).setVariablesScope();
        Parser.accept( TokenFor.LINEBREAK );
        Schema conc = Schema.parseSchemaNameUsing( dictionary );
        Parser.reportAnEarlierErrorUnless( conc == concreteSpec.stateSchema() , 
                "This should be the name of the concrete state schema" );
        ((StateSchema) conc).setVariablesScope();
        // With ENDSCHEMA as terminator, the separator is WHERE. An immediate ENDSCHEMA gives an
        // empty predicate.
        combination.parsePredicateUptoUsing( TokenFor.ENDSCHEMA, dictionary );
        combination.makeVariablesOutOfScope();
        // Only the first schema in the file is read; anything after it up to end of file is
        // skipped.
        Parser.ignoreCommentaryUpto( TokenFor.ENDOFFILE );
        Lexer.closeZedSourceFile();
    }

    private void setLimitForSchemas()
    {
        // For example, 3 other schemas in the abstract specification and 4 in the concrete one
        // give mustAllow(7) before the limit is fixed by set.
        retrieveRelation.limits.mustAllow( abstractSpec.otherSchemas().size() +
            concreteSpec.otherSchemas().size() );
        retrieveRelation.limits.set();
    }

    private Specification appAndCorrSpecification()  throws SALException
    {
        Specification appAndCorr = new Specification( retrieveRelation.getSource(), "app_and_corr" );
        
        // Renaming gives the three invariants distinct names in one output.
        abstractSpec.stateSchema().invariant().renameAs( "invariantA" );
        concreteSpec.stateSchema().invariant().renameAs( "invariantC" );
        retrieveRelation.stateSchema().invariant().renameAs( "retrieve" );
        
        appAndCorr.nowIncludesTheSchema( abstractSpec.stateSchema() );
        appAndCorr.nowIncludesTheSchema( concreteSpec.stateSchema() );
        appAndCorr.nowIncludesTheSchema( retrieveRelation.stateSchema() );
        appAndCorr.nowIncludesTheSchema( new InitSchema( ) );
        appAndCorr.declarationsInSALMustIncludeThoseOf( abstractSpec );
        appAndCorr.declarationsInSALMustIncludeThoseOf( concreteSpec );
        appAndCorr.nowIncludesVariablesOf( abstractSpec );
        appAndCorr.nowIncludesVariablesOf( concreteSpec );
        // Unprimed variables marked INPUT become LOCAL. Primed ones and other kinds are left
        // unchanged.
        for ( Variable v : appAndCorr.variables() )
        {
            if ( ! v.identifierEndsInPrime() 
                    && v.variableIs( Variable.UsedFor.INPUT ))
            {   v.setSortOfVariableToBe( Variable.UsedFor.LOCAL ); 
            }
        }
        //An EVENT type with one member per operation schema
        GivenType event = new GivenType();
        // Operations called Add and Remove, for example, give EVENT the members Add and Remove,
        // followed by Choose, which is added below.
        event.setIdentifier( ArtificialIdentifier.whichIs( "EVENT" ) );
        appAndCorr.declarationsInSALMustInclude( event );
        for ( Schema s : appAndCorr.otherSchemas() )
        {
            if ( s instanceof OperationSchema )
            {   event.hasMemberCalledUsing( s.identifier(),
                    appAndCorr.dictionary() );
            }
        }
        GivenConstant choose = GivenConstant.newOneOfType( event );
        choose.setIdentifier( ArtificialIdentifier.whichIs( "Choose" ) );
        event.hasMember( choose );
        //Now make it into a variable
        EventVariable evUnprimed = new EventVariable( event );
        appAndCorr.dictionary().addEntry( ArtificialIdentifier.whichIs( "ev" ), 
                evUnprimed );
        //... and a primed version
        EventVariable evPrimed = new EventVariable( evUnprimed );
        // The primed copy is built from the unprimed variable and entered under the primed form of
        // its identifier.
        appAndCorr.dictionary().addEntryWithPrime( evUnprimed.identifier(), 
                evPrimed );
        //put it in the two state schemas
        abstractSpec.stateSchema().addEventVariable( evUnprimed, evPrimed );
        // Both state schemas get the same two objects, so abstract and concrete share one event
        // variable.
        concreteSpec.stateSchema().addEventVariable( evUnprimed, evPrimed );
        abstractSpec.variables().add( evUnprimed );
        //Each operation sets the event to its own member ...
        for ( Schema s : appAndCorr.otherSchemas() )
        {
            // Each operation's predicate gains ev' equal to that operation's own member.
            if ( s instanceof OperationSchema )
            {   s.predicateNowIncludes( PredicateTree.equals( evPrimed, event.memberCalled( s.identifier() )));
            }
        }
        //... otherwise it is Choose
        appAndCorr.setElseClause( PredicateTree.equals( VariableExpression.of( evPrimed ), 
            ConstantExpression.of( choose ) ));
        return appAndCorr;
    }
    
    //================================================================================
    
    //Suggested initialization
    
    private Specification initializationSpecification() throws SALException
    {
        // Built from the same source as the retrieve relation, under the name init.
        Specification initialization = new Specification( retrieveRelation.getSource(), "init" );
        
        // The Init operation below is built over this state schema.
        initialization.nowIncludesTheSchema( new StateSchema() );
        initialization.setElseClause( null ); //an empty ELSE ends the commands
        initialization.nowIncludesTheSchema( concreteSpec.initSchema() );
        // Insertion order keeps abstract variables before concrete ones, and a variable met twice
        // is kept once.
        Set<StateVariable> stateVariables = new LinkedHashSet<StateVariable>();
        for ( Variable v : abstractSpec.variables() )
        {   if ( v instanceof StateVariable )
            {   stateVariables.add( (StateVariable) v );
            }
        }
        for ( Variable v : concreteSpec.variables() )
        {   if ( v instanceof StateVariable )
            {   stateVariables.add( (StateVariable) v );
            }
        }
        //Only those with non-artificial identifiers
        for ( StateVariable v : stateVariables )
        {   if ( ! v.hasArtificialIdentifier() )
            {   initialization.variables().add( v );
                // Registers the type so that its declaration appears in the init output.
                v.type().willBeUsedInSALVersionOf( initialization );
            }
        }
        //and the outputs that the two initializations set, as app_and_corr declares them
        for ( Specification s : new Specification[] { abstractSpec, concreteSpec } )
        {   Set<Variable> outputs = new LinkedHashSet<Variable>( s.variables() );
            // The filter works on a copy, so the specification's own variable set is not changed.
            outputs.removeIf( v -> ! v.variableIs( Variable.UsedFor.OUTPUT ) );
            initialization.dictionary().includeVariables( outputs );
            for ( Variable v : outputs ) v.type().willBeUsedInSALVersionOf( initialization );
        }
        //Now add those in here
        initialization.declarationsInSALMustIncludeThoseOf( retrieveRelation );
        // The abstract initialization with the concrete state unchanged.
        PredicateList predicate = abstractSpec.initSchema().predicate();
        // predicate() returns the abstract init schema's own list, so this change also stays in
        // the abstract specification.
        predicate.nowIncludes( concreteSpec.stateSchema().stateVariablesUnchanged() );
        initialization.nowIncludesTheSchema( 
            OperationSchema.newOneCalled( ArtificialIdentifier.whichIs( "Init" ), 
                initialization.stateSchema(), predicate ) );
        return initialization;
    }
    
    //============================================================================
    // Translating
    //============================================================================

    /**
     * Construct an object to deal with refinements starting from the abstract
     * specification <code>abs</code>
     */
    public Refinement( Specification abs ) 
    {
        abstractSpec = abs;
        concreteSpec = null;
        retrieveRelation = null;
    }
    
    
      
    /** The action all takes place here */
    public void translate() throws RefineException, ZException, SALException
    {
        // Only the first assertion is checked against the constructor; the other two need both
        // addSpecification calls.
        assert abstractSpec != null;
        assert concreteSpec != null;
        assert retrieveRelation != null;
        // Limits are fixed before any conversion runs.
        setLimitForSchemas();
        abstractSpec.convertToSAL();
        concreteSpec.convertToSAL();
        // Only the retrieve relation's state schema is converted, using the retrieve relation as
        // context.
        retrieveRelation.stateSchema().convertToSAL( retrieveRelation );
        // Folding the predicate into the invariant lets it be output under the name retrieve,
        // which app_and_corr gives it later.
        retrieveRelation.stateSchema().invariant().predicateNowIncludes(
            retrieveRelation.stateSchema().predicate() );
        // app_and_corr is built first, so its renamed invariants and the event variable are
        // already in place when init is built.
        appAndCorrSpecification().outputSAL();
        initializationSpecification().outputSAL();
    }
}
