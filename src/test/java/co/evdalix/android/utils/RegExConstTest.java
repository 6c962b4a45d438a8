/*
 * Checks RegExConst.valid_user_input for its password, name and email types. The third argument is
 * the retype for passwords and null for the other types.
 */
package co.evdalix.android.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegExConstTest {

    @Test
    public void passwordsNeedSixToThirtyCharactersAndAMatchingRetype() {
        // The padded " secret1 " is accepted against "secret1", so surrounding spaces are not
        // counted.
        assertTrue(RegExConst.valid_user_input(" secret1 ", RegExConst.VALIDATION_TYPE_PASS, "secret1"));
        // "short" has five characters, one below the minimum.
        assertFalse(RegExConst.valid_user_input("short", RegExConst.VALIDATION_TYPE_PASS, "short"));
        assertFalse(RegExConst.valid_user_input("secret1", RegExConst.VALIDATION_TYPE_PASS, "secret2"));
        // A null retype is refused even for a valid password.
        assertFalse(RegExConst.valid_user_input("secret1", RegExConst.VALIDATION_TYPE_PASS, null));
    }

    @Test
    public void namesAreThreeToTwentyLetters() {
        // A hyphen is allowed in names, but a digit is not, as the "R2D2" case shows.
        assertTrue(RegExConst.valid_user_input("Mary-Ann", RegExConst.VALIDATION_TYPE_USER, null));
        assertFalse(RegExConst.valid_user_input("Al", RegExConst.VALIDATION_TYPE_USER, null));
        assertFalse(RegExConst.valid_user_input("R2D2", RegExConst.VALIDATION_TYPE_USER, null));
    }

    @Test
    public void emailsNeedAnAtAndADot() {
        assertTrue(RegExConst.valid_user_input("ann@mail.example", RegExConst.VALIDATION_TYPE_EMAIL, null));
        // There is no dot after the "@", so the email is refused.
        assertFalse(RegExConst.valid_user_input("ann@mail", RegExConst.VALIDATION_TYPE_EMAIL, null));
        // Spaces alone are refused.
        assertFalse(RegExConst.valid_user_input("   ", RegExConst.VALIDATION_TYPE_EMAIL, null));
    }
}
