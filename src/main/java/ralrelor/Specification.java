package ralrelor;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The (parsed) specification from a Z source file
 */
public class Specification {
	
	private File source;
	/**
	 * Obtain the Z source file
	 * @return	the file
	 */
	public File getSource() {return source;}
	
	/**
	 * Obtain the name of the file without the extension
	 * @return	the name of the file upto ".zed"
	 */
	public String fileName() {
		String name = source.getName();
		// Drops the last four characters, the length of ".zed" and of ".sal", so "spec.zed" gives
		// "spec" and "spec2.sal" gives "spec2". A name shorter than four characters throws
		// StringIndexOutOfBoundsException.
		return name.substring(0,(name.length() - 4));
	}
	
	/**
	 * Ensure that all corresponding type declarations are output in the SAL context
	 * @param t the type to be included in the SAL declarations
	 */
	public void declarationsInSALMustInclude(Type t) {
		if (dictionary.declarationsInOrder().contains(t)) return; // it is already there
		t.mustHaveIdentifierInSAL();
		dictionary.addDeclaration(t);
	}
			
	/**
	 * Ensure that all corresponding type declarations in another specification are output in this SAL context
	 * @param s the specification used as a context
	 */
	public void declarationsInSALMustIncludeThoseOf(Specification s) {
		// Copies every declaration of s in its order. Unlike declarationsInSALMustInclude, it
		// neither checks for presence nor calls mustHaveIdentifierInSAL.
		for (SyntacticElement e: s.dictionary.declarationsInOrder()) dictionary.addDeclaration(e);
	}
	
	/**
	 * Check if the context declarations will include that of a given type
	 * @param t the type whose declarations are required for type checking
	 * @return whether the context declarations will include those corresponding to the given type
	 */
	public boolean declarationsInSALWillInclude(Type t) {
		return dictionary.declarationsInOrder().contains(t);
	}
	
	private Dictionary dictionary = new Dictionary();
	/**
	 * Obtain the dictionary
	 * @return the dictionary that was built up during parsing from the source
	 */
	public Dictionary dictionary() {return dictionary;}
	
	/**
	 * Obtain the (current) variables in this specifications
	 * @return the variables
	 */
	public Set<Variable> variables() {return dictionary.variables();}
	
	PredicateList axDefPredicates = null;
	private List<StateSchema> stateSchemas = new LinkedList<StateSchema>();
	StateSchema stateSchema() {
		if (stateSchemas.isEmpty()) return null;
		return stateSchemas.get(0);
	}
	
	/**
	 * Include the state schemas from another specification
	 * @param s the specification whose definition of state is used
	 */
	public void nowIncludesTheStateSchemasOf(Specification s) {stateSchemas = s.stateSchemas;}
	
	private InitSchema initSchema = null;
	InitSchema initSchema() {return initSchema;}
	
	/**
	 * Include the definition of a schema in the specification
	 * @param s the parsed schema
	 */
	public void nowIncludesTheSchema(Schema s) {
		if (s instanceof StateSchema) stateSchemas.add((StateSchema)s);
		else if (s instanceof InitSchema) {
			assert initSchema == null;
			initSchema = (InitSchema)s;
		} else otherSchemas.add(s);
	}
	
	private List<Schema> otherSchemas = new LinkedList<Schema>();
	/**
	 * Obtain the Operation, Pre, Input and Output schemas of the specification
	 * @return the list of schemas
	 */
	public List<Schema> otherSchemas() {return otherSchemas;}
	
	/**
	 * Parse and store a parsable chunk for a named schema/state/operation declaration
	 * @param name			the name of the schema/state/operation
	 * @param terminator	the token that will terminate the parsable chunk
	 * @throws ZException
	 */
	private void parseNamedSchemaUpto(String name, TokenFor terminator) throws ZException {
		// Schemas are classified by their order in the source. The first named schema becomes the
		// state schema, the second the init schema, and later ones operations. A "pre" name whose
		// remainder is already known (say "preAdd" after "Add") is skipped as a PreSchema.
		if (stateSchemas.isEmpty()) stateSchemas.add(StateSchema.parseDeclarationUsing(name,terminator,dictionary));
		else if (initSchema == null) initSchema = InitSchema.parseDeclarationUsing(name,terminator,dictionary);
		else if (name.startsWith("pre")) {
			if (dictionary.containsAReferenceTo(name.substring(3))) otherSchemas.add(PreSchema.skipDeclarationUsing(name,terminator,dictionary));
			else otherSchemas.add(OperationSchema.parseDeclarationUsing(stateSchema(),name,terminator,dictionary));
		} else otherSchemas.add(OperationSchema.parseDeclarationUsing(stateSchema(),name,terminator,dictionary));
		Parser.accept(terminator);
	}
	
	private Set<SetType> counters = null;
	/**
	 * Flag that a counter variable is required in the SAL context build-up for a series of a specified type
	 * @param t the type of the series under consideration
	 */
	void needsACounterFor(SetType t) {
		// Null means no counter has been requested, and it is passed on to CountContext as it
		// stands.
		if (counters == null) counters = new HashSet<SetType>();
		else if (counters.contains(t)) return;	// no need to include a counter of this type for another of the same
		counters.add(t);	// needs a new counter including
	}
	
	/**
	 * To represent the limits of the numeric range of the SAL translation
	 */
	public class Limits {
		/** the upper limit */
		int upper; 
		/** the lower limit */
		int lower;
		/** whether limits are set */
		boolean set = false;
		
	    /**
	     * Negative values can only lower the lower limit and non-negative values can only raise
	     * the upper limit.
	     */
	    void mustAllow(int i) {
	    	if (set) return;	// limits cannot be changed once set
	    	if (i < 0) lower = Math.min(lower, i); else upper = Math.max(i,upper);
	    }
	    /**
	     * Call this only once. Each call widens the range by one more on each side, and set() is
	     * reached only from translate().
	     */
	    void set() {
	    	// These must go through mustAllow before set is raised, because mustAllow ignores
	    	// everything afterwards.
	    	mustAllow(ScalarType.biggest() - 1);
	    	NumericConstant.Bounds.extend(this);	// first include anything that may have come from parsing Ax Defs
	    	set = true;
	    	// With nothing else recorded, the defaults 0..1 become -1..2 in SAL.
	    	upper++;	// extends the range to ensure no anomoly in unsigned ranges being only half that of signed ranges - even for one bit ranges
	    	lower--;
	    	NumberType.setBoundsInSAL(lower,upper);
	    }
	    boolean areSet() {return set;}
	    Limits() {
	    	upper = 1;	// these are the defaults in the absence of more information - need something that includes zero in binary strings
	    	lower = 0;
	    }
	}
	/**
	 * Values of the limits prefered for this specification
	 */
	public Limits limits;
	
	private PredicateList elseClause;
	/**
	 * Set the else clause of the '[]' construct
	 * @param p the predicate calculated to deal with the state variables 
	 */
	public void setElseClause(PredicateTree p) {elseClause = PredicateList.from(p);}
	/**
	 * Obtain the else clause of the '[]' construct
	 * @return the parsed version of the else clause
	 */
	public PredicateList elseClause() {return elseClause;}
	
	/**
	 * Include a predicate as a new element of the constructed invariant
	 * @param p the predicate to be added to the invariant
	 */
	protected void invariantNowIncludesPredicate(PredicateTree p) {stateSchema().invariant().predicateNowIncludes(p);}
	
	/**
	 * Absorb the variables of another specification into this specification and also the context
	 * @param s the specification that provides the definitions
	 * @throws SALException	if any inconsistency is detected
	 */
	public void nowIncludesVariablesOf(Specification s) throws SALException {
		declarationsInSALMustIncludeThoseOf(s);
		// Only operation schemas are taken; pre and other schemas of s are left behind.
		for (Schema os : s.otherSchemas) if (os instanceof OperationSchema) otherSchemas.add(os);
		if (s.counters != null) {	// any counters needed in the new code need to be included
			if (counters == null) counters = new HashSet<SetType>();
			counters.addAll(s.counters);
		}
		dictionary.includeVariables(s.variables());
	}
	
	/**
	 * Collate an 'AntiBracketCount' - when it reaches zero it indicates a predicate should be next
	 * @param startingFrom	Incoming BracketCount
	 * @return				Outgoing BracketCount
	 * @throws ZException	If there is a bracketting issue
	 */
	private int bracketCount(int startingFrom) throws ZException {
		int endPoint = startingFrom;
		if (startingFrom == 0) while (Parser.acceptedTokenWas(TokenFor.LEFTBRACKET)) endPoint++;
		else {
			Parser.nextTokenMustBe(TokenFor.RIGHTBRACKET);
			while (endPoint > 0 && Parser.acceptedTokenWas(TokenFor.RIGHTBRACKET)) endPoint--;
		}
		return endPoint;
	}
	
	/**
	 * Parse a named constant definition after the == sign
	 * @param newName	the name of the definition
	 * @throws ZException
	 */
	private void readInDefinitionOf(String newName) throws ZException {
		Type t = null;
		Constant c = null;
		Parser.nextTokenMustBeOneOf(TokenFor.FREEDEF,TokenFor.COLON,TokenFor.MEANS);
		switch (Parser.nextToken()) {
		case FREEDEF : FreeType.parseDeclarationUsing(newName,dictionary);
		 break;	// done here
		case COLON :
			Parser.acceptToken();
			t = Type.parseDeclarationUsing(dictionary);
			if (t instanceof GivenType) ((GivenType)t).hasMemberCalledUsing(newName,dictionary);
			else if (t instanceof NumberType) dictionary.addEntry(newName,NumericConstant.of(t));
			else Parser.reportAnError("Constants can only be of Given or numeric types");
		break;
		case MEANS :
			Parser.acceptToken();
			dictionary.checkNextWord();
			switch (Parser.nextToken()) {
			case OPENSQUARE :
				Parser.acceptToken();
				parseNamedSchemaUpto(newName,TokenFor.ENDSQUARE);
				return;	// these have dealt with themselves 
			// After reporting, the schema name is handled like a constant name.
			case SCHEMANAME : Parser.reportAVersionProblem("constructed schemas");
			//$FALL-THROUGH$
			case CONSTANTNAME : case SOMENUMBER :	// these can be either Constants of a Type
			break;
			case TRUEVALUE : case FALSEVALUE :	// these can only be boolean Constants
				dictionary.addEntry(newName,BooleanConstant.parse());
				return;
			case LEFTBRACKET :
				// Starting from zero this consumes every leading "(" and counts it, so "((" yields
				// 2.
				int bracketCounter = bracketCount(0);	// is this a sequence {...}$T etc? Has to start a type - but what of a match?
				Parser.reportAnErrorUnless(Constant.isAboutToStart(),"This should have been a type or a schema expression");
				t = Type.parseDeclarationUsing(dictionary);	// a previously declared Type or match {}$Type 
				// Now at least one ")" must follow, and each one consumed lowers the count toward
				// zero.
				bracketCounter = bracketCount(bracketCounter);	// needed for a match as a Constant, or some bracketting round a predicate.
				while (bracketCounter > 0) {	// It is part of a subset or match expression, so parse that
					t = Type.parseDeclarationStartingWithSimpleTypeUsing(t,dictionary);
					bracketCounter = bracketCount(bracketCounter);
				}
				// The fall-through below still parses a named type declaration after this entry is
				// added.
				dictionary.addEntry(newName,t);
			//$FALL-THROUGH$
			default :	// this must be a definition to be parsed out later - after an $ say
				Type.parseDeclarationOfNamedTypeUsing(newName,dictionary);
				return;
			}
			c = Constant.parseUsing(dictionary);
			// A numeric constant followed by ".." starts a subrange, as in "1 .. 10", and is
			// stored as a type rather than as a constant.
			if (c.type() instanceof NumberType && Parser.nextTokenIs(TokenFor.UPTO)) dictionary.addEntry(newName,NumberType.parseSubrangeAfterFirstConstantUsing(c,dictionary));
			else dictionary.addEntry(newName,c);
		break;
		default : // nothing doing
		}
	}
	
	/**
	 * Parse an AxDef section including all its stuff
	 * @throws ZException
	 */
	private void readInAxDef() throws ZException {
		Parser.accept(TokenFor.BEGINAXDEF);
		GlobalVariable.parseDeclarationsUsing(dictionary);
		if (Parser.nextTokenIs(TokenFor.WHERE)) Parser.acceptToken();
		// Predicates from every AxDef section accumulate into one list.
		if (axDefPredicates == null) axDefPredicates = PredicateList.parseUptoUsing(TokenFor.ENDAXDEF,dictionary);
		else axDefPredicates.nowIncludes(PredicateList.parseUptoUsing(TokenFor.ENDAXDEF,dictionary));
		Parser.accept(TokenFor.ENDAXDEF);
	}
	
	/**
	 * Parse a schema section up to the ENDSCHEMA token
	 * @throws ZException
	 */
	private void readInSchema() throws ZException {
		Parser.accept(TokenFor.BEGINSCHEMA);
		parseNamedSchemaUpto(Schema.parseNewNameUsing(dictionary),TokenFor.ENDSCHEMA);
	}
	
	/**
	 * Parse a zedsection up to the ENDZED token
	 * @throws ZException
	 */
	private void readInZed() throws ZException {
		Parser.accept(TokenFor.BEGINZED);
		// The body runs at least once, so even an empty zed section must begin with "[", a new
		// word or a variable.
		do {
			dictionary.checkNextWord();
			Parser.nextTokenMustBeOneOf(TokenFor.OPENSQUARE,TokenFor.NEWWORD,TokenFor.VARIABLE);
			switch (Parser.nextToken()) {
			case OPENSQUARE : GivenType.parseDeclarationsUsing(dictionary);
			break;	// these are straightforward given type declarations 
			case NEWWORD :
				Parser.nextWordCannotHaveASuffix();
				readInDefinitionOf(Parser.acceptedWord());
			break;
			case VARIABLE :
				invariantNowIncludesPredicate(ComparisonPredicate.parseUsing(dictionary));
			break;
			default :
			}
			if (Parser.nextTokenIs(TokenFor.LINEBREAK)) Parser.acceptToken();
		} while (!Parser.acceptedTokenWas(TokenFor.ENDZED));
	}
	
	/**
	 * Parse an entire specification
	 * @throws ZException	if any element of the source is out of place
	 */
	public void readInZedSpec() throws ZException {
		Lexer.openZedSourceFile(source);
		// The first structural token decides whether the specification is wrapped in a document or
		// class, or runs to end of file.
		Parser.ignoreCommentaryUpto(TokenFor.BEGINAXDEF,TokenFor.BEGINDOCUMENT,TokenFor.BEGINCLASS,TokenFor.BEGINSCHEMA,TokenFor.BEGINZED,TokenFor.ENDOFFILE);
		TokenFor terminator;
		if (Parser.acceptedTokenWas(TokenFor.BEGINDOCUMENT)) terminator = TokenFor.ENDDOCUMENT;
		else if (Parser.acceptedTokenWas(TokenFor.BEGINCLASS)) terminator = TokenFor.ENDCLASS;
		else terminator = TokenFor.ENDOFFILE;
		if (terminator != TokenFor.ENDOFFILE) Parser.ignoreCommentaryUpto(TokenFor.BEGINAXDEF,TokenFor.BEGINSCHEMA,TokenFor.BEGINZED,TokenFor.ENDDOCUMENT,TokenFor.ENDOFFILE);
		// At least one section is parsed; a source with none reaches the error call in the default
		// branch.
		do {
			switch (Parser.nextToken()) {	// otherwise will have been caught by previous Parser.ignore
				case BEGINAXDEF : readInAxDef();break;
				case BEGINSCHEMA : readInSchema();break;
				case BEGINZED : readInZed();break;
				default : Parser.nextTokenMustBeOneOf(TokenFor.BEGINAXDEF,TokenFor.BEGINZED,TokenFor.BEGINSCHEMA,terminator);	// which will cause an error
			}
			Parser.ignoreCommentaryUpto(TokenFor.BEGINAXDEF,TokenFor.BEGINSCHEMA,TokenFor.BEGINZED,terminator);
		} while (!Parser.nextTokenIs(terminator));
		if (Parser.nextTokenIs(TokenFor.ENDDOCUMENT) || Parser.nextTokenIs(TokenFor.ENDCLASS)) Parser.ignoreCommentaryUpto(TokenFor.ENDOFFILE); 
		// Both the state and the init schema are required before the file is closed.
		Parser.reportAnErrorUnless(stateSchema()!=null,"There are no schemas");
		Parser.reportAnErrorUnless(initSchema!=null,"There is no initialisation schema");
		Lexer.closeZedSourceFile();
	}

	/**
	 * Convert the Z specification to SAL content
	 * @throws SALException	if any inconsistency is detected
	 */ 
	public void convertToSAL() throws SALException {
		// translate() sets the limits first, and numeric ranges below depend on them.
		assert limits.areSet();
		Set<GlobalVariable> globalVariables = new HashSet<GlobalVariable>();
		for (Variable v : variables()) if (v instanceof GlobalVariable) globalVariables.add((GlobalVariable)v);
		// Numeric globals get their limits before the AxDefs are simplified under them.
		for (GlobalVariable g : globalVariables) if (g instanceof NumericGlobalVariable) ((NumericGlobalVariable)g).setLimits(); 	// set all numeric ranges
		if (axDefPredicates != null) {
			boolean RESTRICTING_GLOBALS = true;
			while (axDefPredicates.simplified("Ax Defs",RESTRICTING_GLOBALS)) ;	// simplify the Ax Defs repeatedly until nothing more changes
			// AxDef predicates join the invariant of the first state schema only.
			stateSchema().invariant().predicateNowIncludes(axDefPredicates);
		}
		for (GlobalVariable g : globalVariables) g.transformToConstantIfPossibleUsing(dictionary);
		for (GlobalVariable g : globalVariables) invariantNowIncludesPredicate(g.restrictions());
		// Declarations added while converting are not in the copy, so this loop does not convert
		// them.
		Set<SyntacticElement> originalDeclarations = new HashSet<SyntacticElement>(dictionary.declarationsInOrder()); // ConcurrentModificationException if not a set in a copy
		for (SyntacticElement s : originalDeclarations) s.convertToSAL(this);
		for (StateSchema s : stateSchemas) s.convertToSAL(this);
		initSchema.convertToSAL(this); // just one of these 
		for (Schema s : otherSchemas) s.convertToSAL(this);
		// Global variables were handled above, so only the rest are converted here.
		for (Variable v : variables()) if (!(v instanceof GlobalVariable)) v.convertToSAL(this);
		stateSchema().addPredicateToInvariant();
		// This replaces any clause given earlier through setElseClause.
		elseClause = stateSchema().stateVariablesUnchanged();
	}
	
	/**
	 * Generate the SAL version
	 * @throws SALException	if any inconsistency is detected
	 */
	public void outputSAL() throws SALException {
		Generator.startSALOutput(source);
		Context.clearAllUsed();
		Generator.outputLineAsSAL(fileName() + " : CONTEXT = BEGIN");
		Generator.outputBlankLineInSAL();
		// Variables are declared inside the State module below, not in the context.
		for (SyntacticElement s : dictionary.declarationsInOrder()) if (!(s instanceof Variable)) s.outputDeclarationAsSAL();
		CountContext.outputDeclarationsInSAL(counters);
		Generator.outputLineAsSAL("State : MODULE =");
		Generator.increaseMarginOnSALOutput();
		Generator.outputLineAsSAL("BEGIN");
		Generator.increaseMarginOnSALOutput();
		for (Variable v : variables()) v.outputDeclarationAsSAL();
		Generator.decreaseMarginOnSALOutput();
		boolean usesAnInvariant = false;
		for (StateSchema s : stateSchemas) {
			s.invariant().outputVariableDeclarationInSAL();
			usesAnInvariant |= s.invariant().hasTest();
		}
		if (usesAnInvariant) Invariant.outputDefinition(stateSchemas);
		// An INITIALIZATION section appears only if there is an invariant test or a non-trivial
		// init predicate.
		if (usesAnInvariant || !initSchema.predicate().isTrue()) {
			Generator.increaseMarginOnSALOutput();
			Generator.outputWord("INITIALIZATION [");
			Generator.outputNewLineInSAL();
			Generator.increaseMarginOnSALOutput();
			Generator.increaseMarginOnSALOutput();
			// Initialisation refers to the current state, so primes stay off until reinstatement.
			Generator.suppressPrimes();
			boolean needsAnd = true;
			if (initSchema.predicate().isTrue()) needsAnd = false; else initSchema.outputAsSAL();
			for (StateSchema s : stateSchemas) {
				if (s.invariant().hasTest()) {
					// An AND is written only when a conjunct precedes this one.
					AndPredicate.outputOperatorInSALIf(needsAnd);
					s.invariant().outputTestInSAL();
					needsAnd = true;                                                 // after the first one
				}
			}
			Generator.reinstatePrimes();
			Generator.outputNewLineInSAL();
			Generator.decreaseMarginOnSALOutput();
			Generator.outputWord("-->");
			Generator.outputNewLineInSAL();
			Generator.decreaseMarginOnSALOutput();
			Generator.outputWord("]");
			Generator.outputNewLineInSAL();
			Generator.decreaseMarginOnSALOutput();
		}
		Generator.increaseMarginOnSALOutput();
		Generator.outputLineAsSAL("TRANSITION [");
		for (Schema s: otherSchemas) s.outputAsSAL();
		if (elseClause != null) {
			Generator.increaseMarginOnSALOutput();
			Generator.outputLineAsSAL("ELSE --> ");
			elseClause.outputInSALseparatedBySemicolons();
			Generator.decreaseMarginOnSALOutput();
		}
		Generator.SALSymbolFor.SQUAREBRACKETS.outputClosing();
		Generator.outputNewLineInSAL();
		Generator.decreaseMarginOnSALOutput();
		Generator.outputLineAsSAL("END;");
		Generator.decreaseMarginOnSALOutput();
		Generator.outputBlankLineInSAL();
		Generator.outputLineAsSAL("END");
		Context.reportAndExportAllUsed(source.getParentFile());
		Generator.finishSALOutput();
	}

	/**
	 * Create a new specification
	 * @param file					the Z source file
	 * @param lengthOfEnumeration	the prefered number of bits to be assigned to each index of an enumerated given type
	 * @param extending				allows for the possibility of extending the bit range of an existing specification
	 */
	public Specification(File file, int lengthOfEnumeration, Specification extending){
		source = file;
		// Only a fresh specification resets the static counters, bounds and biggest scalar. An
		// extending one keeps them.
		if (extending == null) {
			limits = new Limits();
			ArtificialIdentifier.resetLabelCounter();
			NumberType.reset();
			NumericConstant.Bounds.reset(limits);
			ScalarType.resetBiggest();
		} else limits = extending.limits;
		// This is a static value, so each construction changes it for every specification.
		GivenType.DEFAULT_LENGTH = lengthOfEnumeration;
		TransientVariable.initialize();		
	}
	
	/**
	 * Create a minimal specification for refining a choice
	 * @param original	the file that would normally be the source of the whole specification
	 * @param n			a string that distinguishes it 
	 */
	public Specification(File original, String n) {
		String originalFile = original.getName();
		// Takes the name up to the first dot, so "spec.zed" with "2" gives "spec2.sal". A name
		// without a dot throws.
		source = new File(original.getParent(), originalFile.substring(0,originalFile.indexOf(".")) + n + ".sal");
	}

	/**
	 * Do the whole conversion, output and report
	 * @throws ZException for a Z syntax/structure error
	 * @throws SALException for a SAL inconsistency detected
	 */
	public void translate() throws ZException, SALException{
		  // This order is required: limits before conversion, and conversion before output.
		  limits.set();
		  convertToSAL();
		  outputSAL();
	}
}
