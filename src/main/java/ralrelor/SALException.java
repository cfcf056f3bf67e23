package ralrelor;

/** An inconsistency found while generating SAL; its message follows the first colon of toString(). */
public class SALException extends Exception {
    public SALException(String message) { super(message); }
}
