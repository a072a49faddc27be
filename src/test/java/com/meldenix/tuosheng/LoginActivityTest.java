/*
 * Checks that tapping login with an empty account marks the account field with the required-field
 * error and starts no background request.
 */
package com.meldenix.tuosheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

    /**
     * The click goes through performClick directly, not through tap, so no background wait runs; a
     * null getTask() then shows that no login task was created.
     */
    @Test
    public void emptyAccountShowsRequiredErrorAndSendsNothing() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = start(LoginActivity.class, launch);
        type(login, R.id.password, "123456");

        login.findViewById(R.id.btnLogin).performClick();

        EditText account = login.findViewById(R.id.account);
        assertEquals(login.getString(R.string.error_field_required), account.getError().toString());
        assertNull("no request is sent", login.getTask());
        assertNotNull(login.findViewById(R.id.password));
    }
}
