/*
 * Checks that AccountAlertDialog, built with chained setters on a plain Robolectric activity, puts
 * the given title, message and button labels into its layout views. It also checks that each
 * button's click reaches only its own listener, with that button's DialogInterface constant as
 * `which`. With no title or button texts set, the title view is GONE and the buttons fall back to
 * the continue and exit string resources.
 */
package com.evmerel.account.oauth.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.accountoauthlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountAlertDialogTest {
    /**
     * The field initializer runs for each test instance, so every test gets its own set-up
     * activity to host the dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsTextsAndEachButtonCallsItsOwnListener() {
        // Each listener appends its `which`, so the list shows both which listener ran and in what
        // order.
        List<Integer> clicks = new ArrayList<>();
        // Each setter returns the dialog itself, which is what allows building it in one chain.
        AccountAlertDialog dialog = new AccountAlertDialog(activity).setTitle("Warning").setMessage("Bad certificate")
                .setPositiveButton("Go on", (d, which) -> clicks.add(which))
                .setNegativeButton("Leave", (d, which) -> clicks.add(which));
        // All view lookups below happen after show().
        dialog.show();
        TextView title = dialog.findViewById(R.id.tv_account_dialog_title);
        assertEquals("Warning", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Bad certificate", ((TextView) dialog.findViewById(R.id.tv_account_dialog_message)).getText().toString());
        Button positive = dialog.findViewById(R.id.btn_account_dialog_positive);
        Button negative = dialog.findViewById(R.id.btn_account_dialog_negative);
        assertEquals("Go on", positive.getText().toString());
        assertEquals("Leave", negative.getText().toString());
        positive.performClick();
        negative.performClick();
        // The positive click must reach only the positive listener with BUTTON_POSITIVE (-1), then
        // the negative click only the negative listener with BUTTON_NEGATIVE (-2). Swapped
        // listeners or constants would reorder or change this list.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void withoutTitleOrButtonTextsHidesTitleAndUsesStringResources() {
        // Only the message is set, so the title and both button labels take their defaults.
        AccountAlertDialog dialog = new AccountAlertDialog(activity).setMessage("m");
        dialog.show();
        // GONE rather than merely empty, so the unused title takes no space.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_account_dialog_title).getVisibility());
        // The expected label comes from the same activity's resources, so the check does not
        // depend on the text of any locale.
        assertEquals(activity.getString(R.string.vivo_account_web_ssl_error_continue),
                ((Button) dialog.findViewById(R.id.btn_account_dialog_positive)).getText().toString());
        assertEquals(activity.getString(R.string.vivo_account_web_ssl_error_exit),
                ((Button) dialog.findViewById(R.id.btn_account_dialog_negative)).getText().toString());
    }
}
