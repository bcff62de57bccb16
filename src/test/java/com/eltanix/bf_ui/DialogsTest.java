/*
 * Shows each engine dialog through its static entry point and operates it as a user would. It then
 * checks the arguments the engine received, read through Ui.heard for that dialog's native
 * callback. Each answer ends with the request id passed to show, and cancellation or failure
 * arrives as a PlatformError whose code the helper reads. Ui.start() provides the main activity
 * that the dialogs use. The last test restarts without one and checks each dialog's answer there
 * and that no dialog is shown.
 */
package com.eltanix.bf_ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.error.PlatformError;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The engine's dialogs (alert, option dialog, text input, date picker, ratings prompt). */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
  private static int code(Object error) { return ((PlatformError) error).getCode(); }

  private static Dialog latest() { return ShadowDialog.getLatestDialog(); }

  @Test public void alertReportsTheButtonPressedOrCancel() {
    Ui.start();
    PlatformAlert.show("Title", "Three", "Yes", "No", "Later", true, 1);
    AlertDialog alert = (AlertDialog) latest();
    assertEquals("Three", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    // Pressing the neutral button must close the dialog and report NEUTRAL with no error.
    alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    Ui.idle();
    assertEquals(Arrays.asList(PlatformAlert.NEUTRAL, null, 1L), Ui.heard("PlatformAlert.nativeAlertDismissedCallback"));
    assertFalse(alert.isShowing());

    // An empty neutral label hides that button; null labels do the same for the negative and
    // neutral buttons below.
    PlatformAlert.show("Title", "Two", "Yes", "No", "", true, 2);
    alert = (AlertDialog) latest();
    assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Ui.idle();
    assertEquals(Arrays.asList(PlatformAlert.NEGATIVE, null, 2L), Ui.heard("PlatformAlert.nativeAlertDismissedCallback"));

    PlatformAlert.show("Title", "One", "Yes", null, null, true, 3);
    alert = (AlertDialog) latest();
    assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Ui.idle();
    assertEquals(Arrays.asList(PlatformAlert.POSITIVE, null, 3L), Ui.heard("PlatformAlert.nativeAlertDismissedCallback"));

    PlatformAlert.show("Title", "Cancel me", "Yes", null, null, true, 4);
    // Cancelling reports INVALID instead of a button, with a CANCELED error.
    latest().cancel();
    Ui.idle();
    List<Object> cancelled = Ui.heard("PlatformAlert.nativeAlertDismissedCallback");
    assertEquals(Arrays.asList(PlatformAlert.INVALID, 4L), Arrays.asList(cancelled.get(0), cancelled.get(2)));
    assertEquals(UIResponse.CANCELED, code(cancelled.get(1)));
  }

  @Test public void optionDialogReportsTheIndexOfTheButtonOrCancel() {
    Ui.start();
    PlatformDialog.show("Pick", "Which one?", new String[] {"Red", "Green", "Blue"}, 5);
    Dialog dialog = latest();
    assertEquals("Which one?", ((TextView) dialog.findViewById(R.id.messageView)).getText().toString());
    ListView list = dialog.findViewById(R.id.listView);
    assertEquals(3, list.getAdapter().getCount());
    // Each option is a Button built by the list adapter; clicking one reports its index, 1 for
    // Green, with no idle needed.
    Button green = (Button) list.getAdapter().getView(1, null, list);
    assertEquals("Green", green.getText().toString());
    green.performClick();
    assertEquals(Arrays.asList(1, null, 5L), Ui.heard("PlatformDialog.nativeDialogDismissedCallback"));
    assertFalse(dialog.isShowing());

    PlatformDialog.show("Pick", "Again", new String[] {"Red"}, 6);
    latest().cancel();
    Ui.idle();
    List<Object> cancelled = Ui.heard("PlatformDialog.nativeDialogDismissedCallback");
    assertEquals(6L, cancelled.get(2));
    assertEquals(UIResponse.CANCELED, code(cancelled.get(1)));
  }

  @Test public void textInputGivesTheTextCutTo31OrCancelled() {
    Ui.start();
    assertNull(TextInput.show("start", "Your name", "OK", "Cancel", 7));
    android.app.AlertDialog dialog = (android.app.AlertDialog) latest();
    EditText field = Ui.find(dialog.getWindow().getDecorView(), EditText.class, "start");
    assertEquals("Your name", field.getHint().toString());
    // 36 characters are typed; the answer keeps the first 31, which end at "01234".
    field.setText("abcdefghijklmnopqrstuvwxyz0123456789");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Ui.idle();
    // The first value is false for OK and true for the negative button and for cancel, which then
    // give null text.
    assertEquals(Arrays.asList(false, "abcdefghijklmnopqrstuvwxyz01234", 7L), Ui.heard("TextInput.nativeTextInputDismissed"));

    TextInput.show("", "", "OK", "Cancel", 8);
    ((android.app.AlertDialog) latest()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Ui.idle();
    assertEquals(Arrays.asList(true, null, 8L), Ui.heard("TextInput.nativeTextInputDismissed"));

    TextInput.show("", "", "OK", "Cancel", 9);
    latest().cancel();
    Ui.idle();
    assertEquals(Arrays.asList(true, null, 9L), Ui.heard("TextInput.nativeTextInputDismissed"));
  }

  /**
   * Calendar months count from 0, so (2020, 5, 15) is June 15; the time of day stays at the
   * current clock time.
   */
  private static double seconds(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    c.set(year, month, day);
    return c.getTimeInMillis() / 1000.0;
  }

  /**
   * Turns the returned seconds back into year-month-day with a 1-based month, so June 15 2020
   * prints as "2020-6-15".
   */
  private static String date(Object seconds) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis((long) ((Double) seconds * 1000));
    return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
  }

  @Test public void datePickerGivesTheChosenDateInSecondsKeptWithinItsBounds() {
    Ui.start();
    assertNull(DatePicker.showDatePicker(seconds(2000, 0, 1), seconds(2030, 11, 31), seconds(2020, 5, 15), "Done", 10));
    DatePicker picker = (DatePicker) latest();
    assertEquals(2020, ((NumberPicker) picker.findViewById(R.id.numberPickerYear)).getValue());
    // The month picker holds the same 0-based value 5 that was passed in.
    assertEquals(5, ((NumberPicker) picker.findViewById(R.id.numberPickerMonth)).getValue());
    assertEquals(15, ((NumberPicker) picker.findViewById(R.id.numberPickerDay)).getValue());
    Button done = picker.findViewById(R.id.done_button);
    assertEquals("Done", done.getText().toString());
    // A second picker while this one is open is refused with REQUEST_IN_FLIGHT.
    assertEquals(UIResponse.REQUEST_IN_FLIGHT, DatePicker.showDatePicker(0, 0, 0, "Done", 11).getCode());
    done.performClick();
    List<Object> chosen = Ui.heard("DatePicker.nativeDatePickerDismissed");
    assertEquals(Arrays.asList(false, 10L), Arrays.asList(chosen.get(0), chosen.get(2)));
    assertEquals("2020-6-15", date(chosen.get(1)));

    DatePicker.showDatePicker(seconds(2000, 0, 1), seconds(2030, 11, 31), seconds(2020, 5, 15), "Done", 12);
    picker = (DatePicker) latest();
    ((NumberPicker) picker.findViewById(R.id.numberPickerYear)).setValue(2045);
    picker.findViewById(R.id.done_button).performClick();
    assertEquals("2030-12-31", date(Ui.heard("DatePicker.nativeDatePickerDismissed").get(1)));

    // Cancelling reports true and 0.0 seconds rather than the shown date.
    DatePicker.showDatePicker(0, seconds(2030, 11, 31), seconds(2020, 5, 15), "Done", 13);
    latest().cancel();
    Ui.idle();
    assertEquals(Arrays.asList(true, 0.0, 13L), Ui.heard("DatePicker.nativeDatePickerDismissed"));
  }

  @Test public void ratingsPromptOpensTheStoreOnYesAndExpires() {
    Activity main = Ui.start();
    // The prompt is allowed 3 showings; null means it was shown.
    assertNull(RatingsDialog.show("Rate", "Like it?", "Sure", "Later", 3, "market://details?id=game", 14));
    // Later closes the prompt with false, and the next show is still allowed.
    Ui.find(latest().getWindow().getDecorView(), Button.class, "Later").performClick();
    assertEquals(Arrays.asList(false, 14L), Ui.heard("RatingsDialog.nativeRatingsDialogDismissed"));
    assertNull(RatingsDialog.show("Rate", "Like it?", "Sure", "Later", 3, "market://details?id=game", 15));
    Ui.find(latest().getWindow().getDecorView(), Button.class, "Sure").performClick();
    assertEquals(Arrays.asList(true, 15L), Ui.heard("RatingsDialog.nativeRatingsDialogDismissed"));
    // Sure starts an ACTION_VIEW activity for the store URL from the main activity.
    Intent store = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals(Uri.parse("market://details?id=game"), store.getData());
    // rated: no more prompts, though the count allows one more
    assertEquals(RatingsDialog.RATINGS_DIALOG_REPONSE_CODE_RATINGS_DIALOG_EXPIRED,
        RatingsDialog.show("Rate", "Like it?", "Sure", "Later", 3, "market://details?id=game", 16).getCode());
  }

  @Test public void ratingsPromptExpiresAfterItsCountEvenWhenCancelled() {
    Ui.start();
    // With a count of 1, a single cancelled showing uses the prompt up, and it is then reported as
    // expired.
    assertNull(RatingsDialog.show("Rate", "Like it?", "Sure", "Later", 1, "market://details?id=game", 17));
    latest().cancel();
    Ui.idle();
    assertEquals(Arrays.asList(false, 17L), Ui.heard("RatingsDialog.nativeRatingsDialogDismissed"));
    assertEquals(RatingsDialog.RATINGS_DIALOG_REPONSE_CODE_RATINGS_DIALOG_EXPIRED,
        RatingsDialog.show("Rate", "Like it?", "Sure", "Later", 1, "market://details?id=game", 18).getCode());
  }

  @Test public void withoutAMainActivityEachDialogAnswersAsItsCodeSays() {
    // Without Ui.start() there is no main activity.
    TestApp.restart();
    PlatformAlert.show("Title", "Message", "Yes", null, null, true, 19);
    List<Object> alert = Ui.heard("PlatformAlert.nativeAlertDismissedCallback");
    assertEquals(Arrays.asList(PlatformAlert.INVALID, 19L), Arrays.asList(alert.get(0), alert.get(2)));
    assertEquals(UIResponse.INTERNAL_ERROR, code(alert.get(1)));
    PlatformDialog.show("Pick", "Which?", new String[] {"Red"}, 20);
    // In this case the option dialog sends no answer at all.
    assertNull(Ui.heard("PlatformDialog.nativeDialogDismissedCallback"));
    assertEquals(TextInput.TEXT_INPUT_RESPONSE_CODE_MAIN_ACTIVITY_NULL, TextInput.show("", "", "OK", "Cancel", 21).getCode());
    assertEquals(UIResponse.INTERNAL_ERROR, DatePicker.showDatePicker(0, 0, 0, "Done", 22).getCode());
    assertEquals(RatingsDialog.RATINGS_DIALOG_REPONSE_CODE_MAIN_ACTIVITY_NULL,
        RatingsDialog.show("Rate", "Like it?", "Sure", "Later", 3, "market://details?id=game", 23).getCode());
    // After running pending work, no dialog has been created by any of the calls.
    Ui.idle();
    assertNull(ShadowDialog.getLatestDialog());
  }
}
