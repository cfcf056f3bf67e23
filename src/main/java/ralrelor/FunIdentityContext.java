package ralrelor;

/**
 * The SAL context funidentity{T;}: \id T where a function is wanted.
 */
public class FunIdentityContext extends RelIdentityContext {

    FunIdentityContext(Type t) { super(t); }
}
