/*
 * Validates a password pair, a username or an email address against fixed patterns, chosen by an
 * int type constant; any other type yields false.
 */
package co.evdalix.android.utils;

import java.util.regex.Pattern;

public class RegExConst {
    public static final int VALIDATION_TYPE_PASS = 0, VALIDATION_TYPE_USER = 1,
    VALIDATION_TYPE_EMAIL = 2;
    /**
     * Usernames take 3 to 20 ASCII letters, "_" or "-" and no digits; emails need non-space text,
     * "@", non-space text, a dot and non-space text; passwords take 6 to 30 characters of any
     * kind.
     */
    private static final Pattern
            USER_RE = Pattern.compile("^[a-zA-Z_-]{3,20}$"),
            EMAIL_RE = Pattern.compile("^[\\S]+@[\\S]+\\.[\\S]+$"),
            PASS_RE = Pattern.compile("^.{6,30}$");

    /**
     * Type: 0 = Password, 1 = Username, 2 = Email
     */
    public static boolean valid_user_input(String value, int type, String retype){
        boolean test_result = false;
        // value must be non-null; it is trimmed and must then be non-empty, and for passwords
        // retype is trimmed too, so "secret1" and " secret1 " match.
        value = value.trim();
        if(value != null && !value.isEmpty()){
            switch(type){
                case VALIDATION_TYPE_PASS:
                    if(retype != null){
                        retype = retype.trim();
                        if(!retype.isEmpty() && PASS_RE.matcher(retype).matches() &&
                                PASS_RE.matcher(value).matches() && value.equals(retype)){
                            test_result = true;
                        }
                    }
                    break;
                case VALIDATION_TYPE_USER:
                    if(USER_RE.matcher(value).matches()){
                        test_result = true;
                    }
                    break;
                case VALIDATION_TYPE_EMAIL:
                    if(EMAIL_RE.matcher(value).matches()){
                        test_result = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return test_result;
    }
}
