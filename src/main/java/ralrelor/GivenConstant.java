package ralrelor;

/**
 * A member of a given or free type, declared in SAL with its type.
 */
public class GivenConstant extends Constant {

    static GivenConstant newOneOfType(GivenType t) {
        GivenConstant c = new GivenConstant();
        c.setType(t);
        return c;
    }

    /** @return the members of its type, so that members of types that can be combined are equal */
    @Override
    Object value() { return ((GivenType) type()).values(); }

    /**
     * Nothing is written here, since each member is declared in SAL along with its type.
     */
    @Override
    public void outputDeclarationAsSAL() {}
}
