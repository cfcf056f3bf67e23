package ralrelor;

import java.util.ArrayList;
import java.util.List;

/**
 * A range of numbers, [low..high] in SAL, where the naturals and integers take the
 * missing bounds from the limits of the specification.
 */
public class NumberType extends ScalarType {

    private static int lowerInSAL = 0, upperInSAL = 1;
    static NumberType NATURAL, NATURAL1, INTEGER;

    private NumericConstant low, high;	// null stands for the limit in SAL

    private NumberType(NumericConstant low, NumericConstant high) {
        this.low = low;
        this.high = high;
    }

    /** Make new \nat, \nat_1 and \num for a new specification */
    static void reset() {
        NATURAL = new NumberType(new NumericConstant(0), null);
        NATURAL1 = new NumberType(new NumericConstant(1), null);
        INTEGER = new NumberType(null, null);
    }

    static void setBoundsInSAL(int lower, int upper) {
        lowerInSAL = lower;
        upperInSAL = upper;
    }

    /**
     * Parse the rest of first .. last
     * @param first the constant that has been parsed
     */
    static NumberType parseSubrangeAfterFirstConstantUsing(Constant first, Dictionary dictionary) throws ZException {
        Parser.reportAnEarlierErrorUnless(first instanceof NumericConstant, "This should have been a number");
        Parser.accept(TokenFor.UPTO);
        Constant last = Constant.parseUsing(dictionary);
        Parser.reportAnEarlierErrorUnless(last instanceof NumericConstant, "This should have been a number");
        return new NumberType((NumericConstant) first, (NumericConstant) last);
    }

    /** @return the range with both bounds given by the limits where they are missing */
    NumberType withinLimits() {
        return new NumberType(new NumericConstant(lowest()), new NumericConstant(highest()));
    }

    private static int valueOf(NumericConstant bound, int otherwise) {
        return bound == null || bound.value() == null ? otherwise : (Integer) bound.value();
    }

    int lowest() { return valueOf(low, lowerInSAL); }

    int highest() { return valueOf(high, upperInSAL); }

    @Override
    List<String> values() {
        List<String> values = new ArrayList<String>();
        for (int i = lowest(); i <= highest(); i++) values.add(String.valueOf(i));
        return values;
    }

    @Override
    public boolean isCompatibleWith(Type t) { return t instanceof NumberType; }

    @Override
    public void willBeUsedInSALVersionOf(Specification s) {
        for (NumericConstant bound : new NumericConstant[] {low, high})
            if (bound != null && bound.identifier() != null) s.dictionary().addDeclaration(bound);
        super.willBeUsedInSALVersionOf(s);
    }

    @Override
    public Expression someValue() { return ConstantExpression.of(low == null ? new NumericConstant(lowerInSAL) : low); }

    private void outputBound(NumericConstant bound, int otherwise) throws SALException {
        if (bound == null) Generator.outputAsSAL(otherwise); else bound.outputInSAL();
    }

    @Override
    public void outputDefinitionAsSAL() throws SALException {
        Generator.SALSymbolFor.SQUAREBRACKETS.outputOpening();
        outputBound(low, lowerInSAL);
        Generator.output(Generator.SALSymbolFor.ELIPSE);
        outputBound(high, upperInSAL);
        Generator.SALSymbolFor.SQUAREBRACKETS.outputClosing();
    }
}
