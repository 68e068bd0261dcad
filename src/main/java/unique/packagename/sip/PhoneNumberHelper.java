/*
 * Normalizes and formats phone number strings, all through static methods. toDialable keeps only
 * digits, '*', '#' and one leading '+'. The prefix helpers remove '+', "00", "011" or a leading
 * '0' and put a country code in front. The format and lookup helpers hand a '+'-prefixed form to
 * libphonenumber. normalizeNumber takes a separate path when the given code equals
 * defaultCountryCode.
 */
package unique.packagename.sip;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalvatra.log.Log2;

public final class PhoneNumberHelper {
    private static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    /**
     * Code for which normalizeNumber uses the areaCodes rule instead of applyCountryCode; public
     * and not final.
     */
    public static String defaultCountryCode = "55";
    private static String[] areaCodes = new String[]{"12", "13", "14", "15", "16", "17", "18", "19", "21", "23", "24",
            "25", "26", "27", "28", "29", "31", "32", "34", "35", "36", "38", "41", "42", "43", "45", "46", "47", "48",
            "49", "51", "52", "53", "54", "56", "57", "58", "61", "62", "63", "64", "65", "67", "69", "71", "72", "75",
            "81", "84", "85", "89", "91", "95", "96", "98"};

    public static String normalizeNumber(String str, String countryCode) {
        if (str == null) {
            return "";
        }

        // An "int" marker is removed before cleanup and put back in front of the result, so
        // "int+48 123" with code "48" ends as "int48123".
        final boolean intl = str.startsWith("int");
        str = toDialable(!intl ? str : str.replace("int", ""));

        if (countryCode.equals(defaultCountryCode)) {
            // With the default code a '+' or "00" is only stripped, so "+5511987" becomes
            // "5511987" with no code added again.
            if (str.startsWith("+")) {
                str = str.substring(1);
            } else if (str.startsWith("00")) {
                str = str.substring(2);
            } else if (str.startsWith("0")) {
                str = str.substring(1);

                boolean found = false;
                for (String areaCode : areaCodes) {
                    if (str.startsWith(areaCode)) {
                        found = true;
                        break;
                    }
                }

                // A leading '0' followed by one of areaCodes drops those two digits too:
                // "02198765432" becomes "5598765432", while "0998765" becomes "55998765".
                str = countryCode + (!found ? str : str.substring(2));
            } else if (!str.startsWith(countryCode)) {
                str = countryCode + str;
            }
        } else {
            str = applyCountryCode(str, countryCode);
        }

        if (intl) {
            str = "int" + str;
        }

        return str;
    }

    public static String stripPrefixes(String phone, String countryCode) {
        // The steps run one after another, so "+00..." loses both prefixes. A leading '0' is
        // swapped for countryCode, which the last step removes again: "0123" with "48" gives
        // "123", and so does "+48123".
        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        }

        if (phone.startsWith("00")) {
            phone = phone.substring(2);
        }

        if (phone.startsWith("011")) {
            phone = phone.substring(3);
        }

        if (phone.startsWith("0")) {
            phone = phone.substring(1);
            phone = countryCode + phone;
        }

        if (phone.startsWith(countryCode)) {
            phone = phone.replaceFirst(countryCode, "");
        }

        return phone;
    }

    public static String toDialable(String str) {
        // A '+' anywhere keeps one leading '+': "(+48) 12-3" becomes "+48123".
        if (str.contains("+")) {
            return "+" + str.replaceAll("[^0-9*#]", "");
        }

        return str.replaceAll("[^0-9*#]", "");
    }

    private static String applyCountryCode(String str, String countryCode) {
        // Numbers with '*' are left as they are. '+', "00" and "011" are only stripped, while a
        // leading '0' is replaced by countryCode, so "0123" with "48" gives "48123". With an empty
        // countryCode nothing is added.
        if (!str.contains("*")) {
            if (str.startsWith("+")) {
                str = str.substring(1);
            } else if (str.startsWith("00")) {
                str = str.substring(2);
            } else if (str.startsWith("011")) {
                str = str.substring(3);
            } else if (str.startsWith("0")) {
                str = str.substring(1);
                str = countryCode + str;
            } else if (!str.startsWith(countryCode)) {
                str = countryCode + str;
            }
        }
        return str;
    }

    public static String withPrefix(String str, String countryCode, String prefix) {
        str = toDialable(str);
        // Callers that pass an empty countryCode always take this branch, so "+48 123" with prefix
        // "+" gives "+48123".
        if (str.startsWith(countryCode)) {
            return prefix + countryCode + applyCountryCode(str, countryCode);
        }
        return prefix + applyCountryCode(str, countryCode);
    }

    public static String getInternationalPrefix(String str) {
        // Checked in this order; a number with none of these prefixes gives an empty string.
        if (str.startsWith("+")) {
            return "+";
        }

        if (str.startsWith("00")) {
            return "00";
        }

        if (str.startsWith("011")) {
            return "011";
        }

        return "";
    }

    public static String formatInternational(String str, String countryCode) {
        // Empty input, input with '*' and input libphonenumber cannot parse come back unchanged.
        if (!TextUtils.isEmpty(str) && !str.contains("*")) {
            try {
                final String intlPrefix = getInternationalPrefix(str);
                // Without an international prefix the number is formatted under countryCode and
                // the leading '+' and code digits are cut off. With one, the original prefix ("+",
                // "00" or "011") replaces the '+' of the formatted result.
                if (intlPrefix.isEmpty()) {
                    final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(withPrefix(str, countryCode, "+"), "");
                    str = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    str = str.substring(countryCode.length() + 1).replace("*", "");
                } else {
                    final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(withPrefix(str, "", "+"), "PL");
                    str = intlPrefix + phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).substring(1).replace("*", "");
                }

            } catch (NumberParseException e) {
                new StringBuilder("PhoneNumberVippie falied parsing number:").append(e.getMessage());
                Log2.warning();
            }
        }
        return str;
    }

    public static String getRegionCode(String str, String countryCode) {
        String result = null;
        final String phoneStr = withPrefix(str, countryCode, "+");
        try {
            // Two zeros are appended before parsing. If no region fits the number, the main region
            // for its country code is used, and any exception gives null.
            final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phoneStr + "00", "");
            result = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);

            new StringBuilder("PhoneNumberVippie countryCode ").append(phoneNumber.toString()).append(" iso ").append(result);
            Log2.debug();

            if (result == null) {
                result = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());

                Log2.debug();
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String getNationalNumber2(String str) {
        // Returns the national number digits, or the '+'-prefixed dialable string when parsing
        // fails.
        final String phoneStr = withPrefix(str, "", "+");
        String result = phoneStr;
        try {
            final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phoneStr, "");
            long number = phoneNumber.getNationalNumber();
            Log2.debug();
            result = String.valueOf(number);

        } catch (Exception e) {
        }

        return result;
    }

    public static String getCountryCode2(String str) {
        String countryCodeStr = null;
        try {
            final String intlPrefix = getInternationalPrefix(str);
            // Only numbers starting with '+', "00" or "011" are parsed; others and parse failures
            // give null.
            if (!intlPrefix.isEmpty()) {
                final String phoneStr = withPrefix(str, "", "+");
                final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phoneStr, "");
                int countryCode = phoneNumber.getCountryCode();
                Log2.debug();
                countryCodeStr = String.valueOf(countryCode);
            }

        } catch (Exception ignored) {
        }

        return countryCodeStr;
    }
}
