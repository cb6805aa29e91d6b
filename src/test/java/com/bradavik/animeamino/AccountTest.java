/*
 * Drives login, password reset and the GIF report through the real screens. The report test goes
 * from the GIF list to the details, then to the report sheet, and checks the toast for empty text.
 * With no user logged in, submitting sends it to LoginActivity; after logging in there, it taps
 * the same still-open submit button so the report reaches the server with the user's id. The login
 * test checks validation order and the server's refusal. The forgot-password test covers a blank
 * address, a known one, an unknown one and no network.
 */
package com.bradavik.animeamino;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bradavik.AppTest;
import com.bradavik.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login, forgot password and the GIF report, as a user reaches them. */
public class AccountTest extends AppTest {

    /** Opens the GIF tab and returns its list once it shows a GIF. */
    public static RecyclerView gifList(MainActivity main) {
        navigate(homeShown(main), R.id.nav_gifs);
        // Waits for both the list view and its first bound holder, since the tab and its data
        // arrive asynchronously and an empty list would make tapGif fail.
        waitFor(() -> main.findViewById(R.id.rv_wall) != null
                && ((RecyclerView) main.findViewById(R.id.rv_wall)).findViewHolderForAdapterPosition(0) != null);
        return main.findViewById(R.id.rv_wall);
    }

    public static void tapGif(RecyclerView list, int position) {
        // The holder must already be bound at that position; otherwise
        // findViewHolderForAdapterPosition returns null and this throws.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.my_image_view).performClick();
    }

    private static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void reportNeedsTextThenLoginThenReachesTheServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapGif(gifList(main), 0);
        GIFsDetailsActivity gif = Robolectric.buildActivity(GIFsDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Read before reporting so the item_id sent to the server can be matched to the GIF that
        // was opened.
        String gifId = AppConfig.gifList.get(0).getId();

        gif.findViewById(R.id.fav_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View submit = sheet.findViewById(R.id.button_report_submit);
        // Empty text is refused locally with a toast, before any login check.
        submit.performClick();
        assertEquals(string(R.string.enter_report), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.et_report)).setText("Wrong tags");
        submit.performClick();
        // With text but no logged-in user, submit opens LoginActivity instead of sending anything.
        Intent toLogin = shadowOf(gif).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        View screen = login.getWindow().getDecorView();
        type(screen, R.id.et_login_email, "user@example.com");
        type(screen, R.id.et_login_password, "secret");
        screen.findViewById(R.id.button_login).performClick();
        // A successful login finishes the activity, so waiting for that ensures AppConfig.user is
        // set before it is read.
        waitFor(login::isFinishing);
        assertEquals("1", AppConfig.user.getId());
        assertEquals("user@example.com", AppConfig.user.getEmail());

        // Counting first means only the report from this tap is checked, whatever the server
        // already held.
        int before = server.reports().size();
        // This is still the sheet opened before the login, so the same submit now sends with the
        // user that was just set.
        submit.performClick();
        waitFor(() -> !sheet.isShowing());
        List<Map<String, String>> reports = server.reports();
        assertEquals(before + 1, reports.size());
        Map<String, String> report = reports.get(before);
        assertEquals("Wrong tags", report.get("report"));
        assertEquals(gifId, report.get("item_id"));
        assertEquals("1", report.get("user_id"));
        assertEquals("gif", report.get("report_type"));
        assertEquals("Thanks, your report has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginNeedsBothFieldsAndShowsTheServersRefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView();
        View button = screen.findViewById(R.id.button_login);
        // The email is checked before the password, and neither refusal opens a dialog.
        button.performClick();
        assertEquals(string(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_login_email, "user@example.com");
        button.performClick();
        assertEquals(string(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        type(screen, R.id.et_login_password, "wrong");
        button.performClick();
        // The refusal comes back asynchronously, so the toast is polled instead of being read
        // once.
        waitFor(() -> "Email or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login must leave no user and must not set isRated.
        assertNull(AppConfig.user);
        assertFalse(AppConfig.isRated);

        screen.findViewById(R.id.tv_login_forgot).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordAnswersEachCase() {
        View screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get().getWindow().getDecorView();
        View send = screen.findViewById(R.id.button_forgot_send);
        // A single space is treated as no email and gets the same toast as an empty field.
        type(screen, R.id.et_forgot_email, " ");
        send.performClick();
        assertEquals(string(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        type(screen, R.id.et_forgot_email, "user@example.com");
        send.performClick();
        // A known address gets the new-password message; the unknown one below gets the not-found
        // message.
        waitFor(() -> string(R.string.email_newpass).equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.et_forgot_email, "nobody@example.com");
        send.performClick();
        waitFor(() -> string(R.string.email_notfound).equals(ShadowToast.getTextOfLatestToast()));

        // Offline, the refusal is immediate, so the toast is read without waiting; the field still
        // holds the unknown address.
        goOffline();
        send.performClick();
        assertEquals(string(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());
    }
}
