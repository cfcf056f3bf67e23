package ralrelor;

/** A syntax or type error in the Z source; its message follows the first colon of toString(). */
public class ZException extends Exception {
    public ZException(String message) { super(message); }
}
