package ralrelor;

import java.util.EnumSet;

/**
 *
 * The parser takes a token from the lexer when it wants to and reports
 * errors at the current token.
 */
public class Parser {
    
    //============================================================================
    // Generic Expectations
    //============================================================================
    
    /**
     * The current token should be <code>theToken</code>
     *
     * @throws ZException if not
     */
    public static void accept(TokenFor theToken) throws ZException 
    {
        // Only a matching token is consumed; on a mismatch the error is reported at the current
        // token, which stays unconsumed.
        if ( nextTokenIs( theToken ) )
        {   Lexer.currentTokenHasBeenAccepted();
        } else
        {
            // Messages starting "This should" are the ones reportAnError can swap for a version
            // message at a not-implemented token.
            reportAnError( "This should have been " + theToken.inWords() );
        }   
    }
    
    /** 
     * The current token has been accepted. Move on to the next
     * 
     * @throws ZException because the Lexer can
     */
    public static void acceptToken() throws ZException   
    {
        Lexer.currentTokenHasBeenAccepted();
    }
    /**
     * If the current token is <code>t</code> then accept it and return true,
     * else do nothing and return false.
     *
     * @throws ZException
     */
    public static boolean acceptedTokenWas(TokenFor t) throws ZException
    {
        if ( nextTokenIs( t ) )
        {   Lexer.currentTokenHasBeenAccepted();
            return true;
        } else
        {   return false;
        }
    }
    
    /**
     * @return The current token, and move on.
     */
    public static TokenFor acceptedToken() throws ZException   
    {
        // The token has to be read before accepting it, because accepting moves the Lexer on to
        // the next token.
        TokenFor t = nextToken();
        Lexer.currentTokenHasBeenAccepted();
        return t;
    }
    
    /**
     * Accept tokens until the next one is in <code>tokens</code>.
     */
    public static void ignoreCommentaryUpto(TokenFor ... tokens) throws ZException 
    {
        // The only way out is meeting one of the listed tokens. Refinement includes ENDOFFILE in
        // every call it makes here.
        while ( true )
        {
            if ( nextTokenIsOneOf( tokens ) ) 
                break;
            Lexer.currentTokenHasBeenAccepted();
        }
    }
    
    /**
     * @return The current word, and move on.
     */
    public static String acceptedWord() throws ZException   
    {
        // The word has to be read before it is accepted, or the following token's word would be
        // returned.
        String w = Lexer.currentWord();
        Lexer.currentTokenHasBeenAccepted();
        return w;
    }
    
    
    /**
     * Return the current number.
     * 
     * Do not accept it.    
     * @throws ZException because the Lexer can
     */
    public static int nextNumber()throws ZException
    {
        // The number stays current, so the caller must still accept the SOMENUMBER token itself,
        // as Schema.parseNewNameUsing does.
        return Lexer.currentNumber();
    }
    
    /**
     * Return the current token without accepting it. This
     * cannot cause a problem.
     */
    public static TokenFor nextToken()
    {
        return Lexer.currentToken();
    }
    
    /**
     * The current word should have no suffix.
     * @throws ZException if it has one
     */
    public static void nextWordCannotHaveASuffix()throws ZException
    {
        if ( nextTokenHasNoSuffix() ) return; //Fine!
        reportAnError( "An identifier with a suffix cannot be used here");
    }
    
    /**
     * @return True if the current word has no suffix
     */
    public static boolean nextTokenHasNoSuffix() throws ZException 
    {
        // This is checked only when assertions are enabled. The current token must be NEWWORD or
        // VARIABLE for the suffix question to apply.
        assert nextTokenIsOneOf( TokenFor.NEWWORD, 
            TokenFor.VARIABLE );
        return ! Lexer.currentWordHasSuffix();
    }
    
    /**
     * 
     * @param token This is the token you are looking for
     * @return True if the current token is <code>token</code>
     */
    public static boolean nextTokenIs( TokenFor token )
    {
        return Lexer.currentToken() == token;
    }
    
    /**
     * 
     * @param tokens These are the tokens you are looking for
     * @return True if the current token is one of <code>tokens</code>
     */
    public static boolean nextTokenIsOneOf( TokenFor ... tokens )
    {
        // An empty list of tokens gives false.
        for ( TokenFor t : tokens )
            if ( Lexer.currentToken() == t ) return true;
        return false;
    }
    
    /**
     * 
     * @param tokens These are the tokens you are looking for
     * @return True if the current token is one of <code>tokens</code>
     */
    public static boolean nextTokenIsOneOf( EnumSet<TokenFor> tokens )
    {
        return tokens.contains( Lexer.currentToken() );
    }
    
    /**
     * @return The current word, do not move on.
     */
    public static String nextWord() throws ZException   
    {
        return Lexer.currentWord();
    }
    
    
    /**
     * If the next token is <code>token</code> then nothing happens.
     * 
     * @param token The token expected
     * @throws ZException if it isn't there
     */
    public static void nextTokenMustBe( TokenFor token ) throws ZException
    {
        if ( nextTokenIs( token ) ) return;
        reportAnError( "This should have been " + token.inWords() );
    }
    
    /**
     * If the next token is not one of those in this list then an error
     * is reported
     * @param tokens 
     */
    public static void nextTokenMustBeOneOf( TokenFor ... tokens ) throws ZException
    {
        if ( nextTokenIsOneOf( tokens ) ) return;
        // Example for tokens A, B, C: " or A", then ", A or B", then ", A, B or C". The leading
        // comma then becomes "This should have been", giving "This should have been A, B or C".
        String message = "";
        for ( TokenFor t : tokens )
            message = message.replaceFirst( " or", "," ) + " or " + t.inWords();
        reportAnError( message.replaceFirst( ",", "This should have been" ) );
    }
    
    /**
     * Report <code>theMessage</code> before the current token.
     * @param theMessage The error message
     * 
     */
    static void reportAnEarlierError( String theMessage ) throws ZException
    {
        // Used when the offending token has already been accepted, so the error points just before
        // the current position.
        Lexer.reportAnErrorBeforeCurrentToken( theMessage );
    }
    
    /**
     * Report <code>theMessage</code> if <code>test</code> succeeds
     * @param test
     * @param theMessage 
     */
    static void reportAnEarlierErrorIf(  boolean test, String theMessage ) throws ZException
    {
        if ( ! test ) return;
        reportAnEarlierError( theMessage );
    }
    
    /**
     * Report <code>theMessage</code> if <code>test</code> fails.
     * @param test The test to be made
     * @param theMessage The message to be reported 
     */
    static void reportAnEarlierErrorUnless(  boolean test, String theMessage ) throws ZException
    {
        if ( test ) return;
        reportAnEarlierError( theMessage );
    }
    
     /**
     * Report <code>errorMessage</code>.
     *
     * <p>NB If the error is that this should be a certain token then
     * remember that it is meant to be the next token.
     * @param errorMessage The error message
     */
    static void reportAnError( String errorMessage ) throws ZException
    {
        // Only "This should..." messages are replaced, and only at a not-implemented token. The
        // reader then learns the construct is unsupported rather than that another token was
        // expected.
        if ( errorMessage.startsWith( "This should" )
                && nextTokenIs( TokenFor.NOTIMPLEMENTED_REAL ) )
        {
            reportAVersionProblem( "Real and there are no plans to include it" );
        } else if ( errorMessage.startsWith( "This should" )
                &&  nextTokenIs( TokenFor.NOTIMPLEMENTED_GEN_SET ) )
        {
            reportAVersionProblem( "Generalized Union or Generalized Intersection" );
        } else
        {
            Lexer.reportAnErrorAtCurrentToken( errorMessage );
        }
    }

    /**
     * This goes straight to the Lexer, so it never gets the not-implemented substitution that
     * reportAnError makes.
     */
    static void reportAnErrorIf(  boolean test, String errorMessage ) throws ZException
    {
        if ( ! test ) return;
        Lexer.reportAnErrorAtCurrentToken( errorMessage );
    }
    
    static void reportAnErrorUnless(  boolean test, String errorMessage ) throws ZException
    {
        if ( test ) return;
        Lexer.reportAnErrorAtCurrentToken( errorMessage );
    }
    
    static void reportAVersionProblem(  String errorMessage ) throws ZException
    {
        // Every version problem names RalreLor.VERSION, so the reader sees which release lacks the
        // construct.
        Lexer.reportAnErrorAtCurrentToken( "The released version (" + RalreLor.VERSION + ") of the Z to SAL parser " +
                "does not support " + errorMessage );
    }
    
    static void reportAVersionProblemIf(  boolean test, String errorMessage ) throws ZException
    {
        if ( test )
        {
            reportAVersionProblem( errorMessage );
        }
    }
    
}// class Parser
