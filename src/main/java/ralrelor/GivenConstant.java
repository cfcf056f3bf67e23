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

    @Override
    Object value() { return null; }

    @Override
    public void outputDeclarationAsSAL() {}
}
