package id.telkomsel.tbike.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Small formatting helpers.
 */
public class HelperUtil {

    /**
     * Groups thousands with dots, Rupiah style: 150000 becomes "150.000".
     */
    public static String thousandSeparator(int value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat("#,##0", symbols).format(value);
    }
}
