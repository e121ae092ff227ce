/*
 * Parses, limits and formats bank amounts held as whole cents, and checks the text forms of
 * account and transfer ids. The three parse entry points share one parser and differ only in the
 * upper limit and in whether zero passes. formatCompact falls back to format below 1000 Coroas.
 */
package com.jalvoto.smartphones.data;

import java.util.Locale;

public final class BankCurrency {
    public static final String NAME = "Coroas";
    public static final String SYMBOL = "C$";
    public static final String PRIVATE_ACCOUNT_ID = "PRIVATE";
    public static final long MAX_BALANCE_CENTS = 99_999_999_999_999L;
    public static final long MAX_TRANSFER_CENTS = 9_999_999_999_999L;

    private BankCurrency() {}

    public static long parseCents(String value) {
        long cents = parse(value, MAX_TRANSFER_CENTS);
        if (cents <= 0L) throw new IllegalArgumentException("amount outside limits");
        return cents;
    }

    public static long parseCentsAllowZero(String value) {
        return parse(value, MAX_TRANSFER_CENTS);
    }

    public static long parseBalanceCents(String value) {
        return parse(value, MAX_BALANCE_CENTS);
    }

    private static long parse(String value, long maximumCents) {
        if (value == null) throw new IllegalArgumentException("missing amount");
        // Only the symbol and spaces are removed. After that the text must be at most 13 digits
        // with at most one comma or dot followed by one or two digits, so grouped text such as
        // 1.234,56 is rejected.
        String normalized = value.strip().replace("C$", "").replace(" ", "");
        if (!normalized.matches("\\d{1,13}(?:[.,]\\d{1,2})?")) {
            throw new IllegalArgumentException("invalid amount");
        }
        int separator = Math.max(normalized.lastIndexOf(','), normalized.lastIndexOf('.'));
        String wholePart = separator < 0 ? normalized : normalized.substring(0, separator);
        String fractionPart = separator < 0 ? "" : normalized.substring(separator + 1);
        long wholeCoroas = Long.parseLong(wholePart);
        // A single fraction digit means tenths: "C$ 12,5" gives 12 * 100 + 50 = 1250 cents, while
        // "12,05" gives 1205.
        long fraction = fractionPart.isEmpty() ? 0L : fractionPart.length() == 1
            ? Long.parseLong(fractionPart) * 10L : Long.parseLong(fractionPart);
        long cents = Math.addExact(Math.multiplyExact(wholeCoroas, 100L), fraction);
        if (cents < 0L || cents > maximumCents) {
            throw new IllegalArgumentException("amount outside limits");
        }
        return cents;
    }

    public static String format(long cents) {
        long safeCents = Math.max(0L, cents);
        long coroas = safeCents / 100L;
        long centsPart = safeCents % 100L;
        String digits = Long.toString(coroas);
        // A dot goes before each digit whose count of digits still to write is a multiple of
        // three. So 1234567 becomes 1.234.567, and 123456789 cents formats as C$ 1.234.567,89.
        StringBuilder grouped = new StringBuilder(digits.length() + digits.length() / 3);
        for (int index = 0; index < digits.length(); index++) {
            int remaining = digits.length() - index;
            if (index > 0 && remaining % 3 == 0) grouped.append('.');
            grouped.append(digits.charAt(index));
        }
        return SYMBOL + " " + grouped + "," + String.format(Locale.ROOT, "%02d", centsPart);
    }

    /**
     * Formata valores grandes de forma curta sem alterar os centavos internos.
     *
     * @param cents saldo em centavos.
     * @return valor exato para quantias menores que mil Coroas, ou valor aproximado maior que mil.
     */
    public static String formatCompact(long cents) {
        double value = Math.max(0L, cents) / 100.0D;
        if (value < 1_000.0D) return format(cents);
        if (value < 1_000_000.0D) return compact(value / 1_000.0D, "mil");
        if (value < 1_000_000_000.0D) return compact(value / 1_000_000.0D, "mi");
        return compact(value / 1_000_000_000.0D, "bi");
    }

    /**
     * Rounds half up and never returns less than 1, and quantities below 1 count as 1. A total of
     * 1000 over 3 gives (1000 + 1) / 3 = 333.
     */
    public static long unitPrice(long totalCents, int quantity) {
        int safeQuantity = Math.max(1, quantity);
        long safeTotal = Math.max(0L, totalCents);
        return Math.max(1L, (safeTotal + safeQuantity / 2L) / safeQuantity);
    }

    private static String compact(double value, String suffix) {
        // Values of 100 or more drop the decimal. Otherwise one decimal is kept and a trailing .0
        // is removed, so 12345.67 Coroas shows as C$ 12,3 mil and 2000 as C$ 2 mil.
        String number = String.format(Locale.ROOT, value >= 100.0D ? "%.0f" : "%.1f", value);
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return SYMBOL + " " + number.replace('.', ',') + " " + suffix;
    }

    public static String normalizeTransferId(String value) {
        if (value == null) return "";
        String normalized = value.strip();
        return normalized.matches("\\d{6}") ? normalized : "";
    }

    public static String normalizeStoredAccountId(String value) {
        if (value == null) return "";
        String normalized = value.strip().toUpperCase(Locale.ROOT);
        // The accepted stored forms are PRIVATE, six digits, or CR- followed by two groups of four
        // digits. The result is upper-cased, and anything else becomes an empty string.
        if (normalized.equals(PRIVATE_ACCOUNT_ID)
            || normalized.matches("\\d{6}")
            || normalized.matches("CR-\\d{4}-\\d{4}")) return normalized;
        return "";
    }
}
