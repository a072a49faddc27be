/*
 * Checks three static rules using Robolectric. AppGlobal.timeOffset compares a server date string
 * with a number of seconds. AppGlobal.GetString reads an EditText by kind and may set an error on
 * it. CustomerBo.makeBo turns a customer into a form body. The helpers ago and check build the
 * date strings and the fields these assertions feed in.
 */
package com.meldenix.tuosheng.kai_hu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The rules the kai_hu screens rest on: the speed-up clock, the form checks and the form body. */
@RunWith(RobolectricTestRunner.class)
public class KaiHuRulesTest {

    @Test
    public void timeOffsetCountsSecondsSinceTheServerDate() {
        // ago(10830) against a limit of 10800 is 30 seconds past it and gives true; ago(10770) is
        // 30 seconds short and gives false.
        assertTrue(AppGlobal.timeOffset(ago(3 * 3600 + 30), 3 * 3600));
        assertFalse(AppGlobal.timeOffset(ago(3 * 3600 - 30), 3 * 3600));
        assertTrue(AppGlobal.timeOffset(ago(172800 + 30), 172800));
        // ago(-60) lies a minute ahead of now, so even a limit of 0 is not passed. An empty string
        // and a date without its time part give false rather than throwing.
        assertFalse(AppGlobal.timeOffset(ago(-60), 0));
        assertFalse(AppGlobal.timeOffset("", 0));
        assertFalse(AppGlobal.timeOffset("2025/05/01", 0));
    }

    @Test
    public void getStringChecksEachKindAndMarksTheField() {
        // Kind 1 hands back the trimmed text and leaves no error. Kind 3 refuses a blank field
        // with the required message before any number check.
        assertEquals("杭州新禾", check(" 杭州新禾 ", 1, 0));
        assertNull(check("  ", 3, R.string.error_field_required));
        assertEquals("0571-88000110", check("0571-88000110", 2, 0));
        assertNull(check("139000O1111", 2, R.string.error_invalid_phone));
        assertNull(check("12345", 2, R.string.error_invalid_phone));
        assertEquals("500", check("500", 3, 0));
        assertNull(check("-5", 3, R.string.error_invalid_number));
        assertNull(check("2.5", 3, R.string.error_invalid_number));
        // more digits than a long holds would make Long.parseLong in the forms throw
        assertNull(check("99999999999999999999", 3, R.string.error_invalid_number));
    }

    @Test
    public void makeBoLeavesOutEmptyFieldsAndKeepsAmpersandsOutOfTheForm() {
        CustomerBo bo = new CustomerBo();
        bo.setId(7);
        bo.setCompanyName("A&B");
        bo.setIndustry("");
        bo.setRegisterCapital(500L);
        bo.setIsSelf(false);
        bo.setComment("100%");
        // Fields never set and the empty industry are absent, and isSelf false becomes 0. The
        // ampersand and percent sign inside values are swapped for their full-width forms, so an
        // ampersand in a value is not read as a field separator.
        assertEquals("id=7&companyName=A＆B&registerCapital=500&isSelf=0&comment=100％", bo.makeBo());
    }

    static String ago(long seconds) {
        // A negative count gives a time ahead of now. The pattern is the one timeOffset accepts in
        // the true cases above.
        return LocalDateTime.now().minusSeconds(seconds).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** GetString on a field holding text; the error it leaves, or none for message 0. */
    static String check(String text, int kind, int message) {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText(text);
        String value = AppGlobal.GetString(edit, kind);
        // message 0 means the field must end with no error; otherwise its error text must equal
        // that string resource.
        assertEquals(message == 0 ? null : edit.getContext().getString(message),
                edit.getError() == null ? null : edit.getError().toString());
        return value;
    }
}
