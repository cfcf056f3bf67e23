package ralrelor;

/** A problem in combining the specifications of a refinement; its message follows the first colon of toString(). */
public class RefineException extends Exception {
    public RefineException(String message) { super(message); }
}
