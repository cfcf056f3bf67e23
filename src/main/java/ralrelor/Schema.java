package ralrelor;

/**
 * A general schema together with its predicate.
 */
public abstract class Schema extends SyntacticElement {
    
    /**
     * Parse the name of an existing schema and accept it.
     *
     * @return the schema that is named
     * @throws ZException because the Lexer can
     **/
    protected static Schema parseSchemaNameUsing( Dictionary dictionary ) throws ZException
    {   dictionary.checkNextWord();
        // The cast to Schema relies on every SCHEMANAME word mapping to a Schema entry.
        Parser.nextTokenMustBe( TokenFor.SCHEMANAME );
        return (Schema) dictionary.entryForAcceptedWord();
    }
    
    /**
     * Return the name of a new schema, written in curly brackets
     * starting from the current position of the Lexer.
     *
     * <p>The name is either \Delta followed by the name of the state schema,
     * or a new word optionally followed by a subscript in curly brackets.
     *
     * @return the name of the new schema
     * @throws ZException because the Lexer can
     */
    public static  String parseNewNameUsing( Dictionary dictionary ) throws ZException 
    {
        Parser.accept( TokenFor.LEFTCURLYBRACKET );
        dictionary.checkNextWord();
        // An existing schema name cannot be reused as a new name.
        if ( Parser.nextTokenIs( TokenFor.SCHEMANAME ) )
        {   Parser.reportAnError(
            "Schemas can only be called by unique names or \\Delta and the name of the state schema" );
        }
        Parser.nextTokenMustBeOneOf( TokenFor.DELTA, TokenFor.NEWWORD );
        String name = null;
        if ( Parser.acceptedTokenWas( TokenFor.DELTA ) )
        {   //Get the full state schema name first
            // The name comes from the state schema that \Delta refers to, so it can exist only
            // once.
            StateSchema s = StateSchema.parseNameUsing( dictionary );
            //Now construct the name
            name= ArtificialIdentifier.whichConcatenates( "Delta", s.identifier() );
            Parser.reportAnErrorIf( dictionary.containsAReferenceTo( name ), "You can only have one schema called " + name );
        } else
        {   name = Parser.acceptedWord();
            // After a plain new word, either the closing bracket or an opening subscript bracket
            // is allowed.
            Parser.nextTokenMustBeOneOf( TokenFor.LEFTCURLYBRACKET, TokenFor.RIGHTCURLYBRACKET );
            if ( Parser.acceptedTokenWas( TokenFor.LEFTCURLYBRACKET ) )
            {
                //Suffix specified
                Parser.reportAnErrorUnless(
                    Parser.nextTokenIsOneOf( TokenFor.AWORD, TokenFor.SOMENUMBER, TokenFor.DELTA )
                    , "You can only use a variable or number here" );
                String subscript;
                switch ( Parser.nextToken() )
                {
                    case AWORD:
                    {   subscript = Parser.acceptedWord();
                        break;
                    }
                    // A number may be followed directly by a word. For example {Op{2a}} gives the
                    // subscript "2a", joined onto "Op".
                    case SOMENUMBER:
                    {   subscript = String.valueOf( Parser.nextNumber() );
                        Parser.accept( TokenFor.SOMENUMBER );
                        if ( Parser.nextTokenIs( TokenFor.AWORD ) )
                        {   subscript += Parser.acceptedWord();
                        }
                        break;
                    }
                    case DELTA:
                    {   subscript = "Delta";
                        Parser.accept( TokenFor.DELTA );
                        break;
                    }
                    default:
                    {   subscript = "" ;
                    }
                }
                name = ArtificialIdentifier.whichConcatenates( name, subscript );
                Parser.reportAnErrorIf( dictionary.containsAReferenceTo( name ), 
                    "This schema name has been used twice " );
                Parser.accept( TokenFor.RIGHTCURLYBRACKET );  
           }
        }
        // This closes the outer bracket that was opened at the start.
        Parser.accept( TokenFor.RIGHTCURLYBRACKET );
        return name;
    }
    
    /** 
     * @return BAR if the terminator is ENDSQUARE, otherwise WHERE */
    protected static TokenFor schemaSeparatorFor( TokenFor terminator )
    {
        // A schema ended by ENDSQUARE separates its predicate with BAR; all others use WHERE.
        if ( terminator == TokenFor.ENDSQUARE ) return TokenFor.BAR;
        return TokenFor.WHERE;
    }
    
    //The predicate in the schema.
    private PredicateList predicate = new PredicateList();
    
    public boolean hasNoPredicate()
    {   return predicate == null || predicate.isTrue();
    }
    
    /**
     * @return The predicate for the schema
     */
    public PredicateList predicate()
    {
        return predicate;
    }
    
     /**
     * @return The predicate for the schema as a Tree
     */
    public PredicateTree predicateAsTree()
    {
        return predicate.toPredicateTree();
    }     
    
    public void outputPredicateAsSAL() throws SALException
    {
        predicate.outputInSAL();
    }
    
    public void parsePredicateUptoUsing( TokenFor terminator, Dictionary d ) throws ZException
    {
        Parser.nextTokenMustBeOneOf( schemaSeparatorFor( terminator ), terminator );
        // With an empty predicate the terminator follows at once. The terminator itself is never
        // consumed here.
        if ( Parser.nextTokenIs( terminator ) ) return;
        Parser.accept( schemaSeparatorFor( terminator ) );
        predicate.nowIncludes( PredicateList.parseUptoUsing( terminator, d ) );
    }
    
    /** Add <code>p</code> to the predicate.
     */
    public void predicateNowIncludes( PredicateTree p ) 
    {
        predicate.nowIncludes( p );
    }
    
    /** Append the predicate from <code>s</code>
     */
    public void predicateNowIncludesPredicateOf( Schema s )
    {
        predicate.nowIncludes( s.predicate );
    }
    
    protected void setPredicate( PredicateList p )
    {
        predicate=p;
    }
    
    protected void setPredicate( PredicateTree p )
    {
        // This replaces any existing predicate with a single-element list; it does not append.
        predicate=PredicateList.singleton( p );
    }
  
    /**
     * Simplify the predicate and create the declarations it needs.
     */
    @Override
    public void convertToSAL( Specification s )
        throws SALException
    {
        // A predicate that is true needs neither simplifying nor any declarations.
        if ( predicate.isTrue() ) return; 
        boolean NOT_RESTRICTING_GLOBALS = false;
        // It is simplified before the declarations it needs are worked out.
        predicate.simplified( identifier(), NOT_RESTRICTING_GLOBALS );
        predicate.createEssentialDeclarations( s );
    }

    public abstract void outputAsSAL() throws SALException;
    
    @Override
    public void outputDeclarationAsSAL() throws SALException 
    {}
    
    @Override
    public void outputDefinitionAsSAL() throws SALException 
    {}
    
}
