package ir.garrarix.futsalcasa.util;

public class NumberValidator {

    /**
     * Accepts whatever Double.parseDouble does, such as "1e3", "NaN" or " 5 "; null throws
     * NullPointerException.
     */
    public static boolean isNumeric(String number) {
        try {
            Double.parseDouble(number);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
}
