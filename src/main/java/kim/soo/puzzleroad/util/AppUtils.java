/*
 * Static helpers shared across the app: cursor reads and integer parsing that tolerate nulls,
 * display size lookup, ad request building, toasts, alert dialogs and formatted logging. The
 * cursor and parse helpers turn any failure into an empty string or a fallback number instead of
 * throwing. The three dialog builders inflate the same dialog_alert layout and differ in their
 * buttons and callbacks. The Html variants convert plain text with newlines into Spanned before
 * handing it to them. currentToast and debugEnabled are static state read by showToast and
 * logDebug.
 */
package kim.soo.puzzleroad.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import java.util.Formatter;
import java.util.Locale;

import kim.soo.puzzleroad.R;

public class AppUtils {
  /**
   * When false, logDebug does nothing; logError ignores this flag.
   */
  public static boolean debugEnabled = false;
  public static int currentScreen;
  /**
   * Remembers the last toast so showToast can cancel it before showing the next one; shared by all
   * callers.
   */
  static Toast currentToast = null;

  /**
   * Returns the column's text, or an empty string when the value is null or the read throws.
   */
  public static String getStringOrEmpty(Cursor cursor, int columnIndex) {
    String s = "";
    try {
      s = cursor.getString(columnIndex);
    } catch(Exception ex) { }

    if (s == null) {
      return "";
    } else {
      return s;
    }
  }

  /**
   * An unknown name makes getColumnIndex return -1; if reading that index throws, the result is an
   * empty string.
   */
  public static String getStringOrEmpty(Cursor cursor, String columnName) {
    return getStringOrEmpty(
      cursor,
      cursor.getColumnIndex(columnName)
    );
  }	  

  /**
   * getRealSize reports the full display in pixels, without subtracting system bars.
   */
  public static int getScreenWidth(Context context) {
    WindowManager wm = 
      (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getRealSize(size);
    return size.x;
  }


  public static int getScreenHeight(Context context) {
    WindowManager wm = 
      (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getRealSize(size);
    return size.y;
  }
  /**
   * Any exception during the read yields 0, so a stored 0 cannot be told apart from a failed read.
   */
  public static int getIntOrZero(Cursor cursor, int columnIndex) {
    int i = 0;
    try {
      i = cursor.getInt(columnIndex);
    } catch(Exception ex) { }

    return i;
  }

  public static int getIntOrZero(Cursor cursor, String columnName) {
    return getIntOrZero(
      cursor,
      cursor.getColumnIndex(columnName)
    );
  }	  

  /**
   * For example "42" gives 42, while "4x", "" or null all give defValue, because each makes
   * parseInt throw.
   */
  public static int parseIntOrDefault(String s, int defValue) {
    int retVal = defValue;
    try {
      retVal = Integer.parseInt(s);
    } catch (Exception e) { }
    return retVal;
  }

  // Ad request with the test devices registered
  public static AdRequest buildAdRequest() {
    return new AdRequest.Builder()
            .addTestDevice("1D6738E581CE1D5359C46FC4960E64EE")
            .addTestDevice("5F9D86C3EE2A244F2DBFC857EB5534DF")
            .addTestDevice("0B0D2A4190BCC1F57C813A2C7C7C0AEA")
            .addTestDevice("AB476DC646180A4B805EBCF77254D5FC")
            .addTestDevice("FA06136D2428DE90F4B244345C9556A1")
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .build();
  }

  public static void showToast(Context context, String message) {
    // Cancelling first makes a new message replace the current one at once instead of waiting in
    // the toast queue.
    if (currentToast != null) {
      try {
        currentToast.cancel();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    currentToast = Toast.makeText(
            context,
            message,
            Toast.LENGTH_SHORT
    );
    currentToast.show();
  }

  /**
   * Shows the title and message in the dialog_alert layout with one confirm button that only
   * dismisses. If inflation throws, nothing is shown and no error reaches the caller.
   */
  public static void showDialog(Context context, String title, Spanned message) {
    View dialogView = null;
    try {
      dialogView = LayoutInflater.from(context).inflate(
              R.layout.dialog_alert, null);
    } catch (Exception e) { }	

    if (dialogView != null) {
      TextView titleView =
        dialogView.findViewById(R.id.title);
      titleView.setTextSize(20);
      titleView.setText(title);

      TextView messageView =
        dialogView.findViewById(R.id.message);
      messageView.setTextSize(12);

      messageView.setText(message);	

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setView(dialogView);
      builder.setPositiveButton(R.string.confirm,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog,
            int id) {
            dialog.dismiss();
          }
      });
      builder.show();	
    }
  }

  /**
   * Uses the same layout as showDialog, but the confirm button dismisses first and then runs
   * action if one was given.
   */
  public static void showDialogWithAction(
    Context context, 
    String title, 
    Spanned message,
    final Runnable action
  ) {
    View dialogView = null;
    try {
      dialogView = LayoutInflater.from(context).inflate(
              R.layout.dialog_alert, null);
    } catch (Exception e) { }	

    if (dialogView != null) {
      TextView titleView =
        dialogView.findViewById(R.id.title);
      titleView.setTextSize(20);
      titleView.setText(title);

      TextView messageView =
        dialogView.findViewById(R.id.message);
      messageView.setTextSize(12);

      messageView.setText(message);	

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setView(dialogView);
      builder.setPositiveButton(R.string.confirm,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog,
            int id) {
            dialog.dismiss();
            if (action != null) {
              action.run();
            }
          }
      });
      builder.show();	
    }
  }

  /**
   * Both labels are uppercased, so positiveText and negativeText must be non-null; a null one
   * throws before the dialog appears. The button callbacks do not dismiss explicitly and rely on
   * AlertDialog closing itself after a button press.
   */
  public static void showConfirmDialog(
    Context context, 
    String title,
    Spanned message,
    String positiveText,
    String negativeText,
    final Runnable positiveAction, 
    final Runnable negativeAction
  ) {
    View dialogView = null;
    try {
      dialogView = LayoutInflater.from(context).inflate(
              R.layout.dialog_alert, null);
    } catch (Exception e) { }

    if (dialogView != null) {

      TextView titleView =
        dialogView.findViewById(R.id.title);
      titleView.setTextSize(20);
      titleView.setText(title);

      TextView messageView =
        dialogView.findViewById(R.id.message);
      messageView.setTextSize(15);

      messageView.setText(message);	

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setView(dialogView);
      builder.setPositiveButton(positiveText.toUpperCase(),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog,
            int id) {
            if (positiveAction != null) {
              positiveAction.run();
            }
          }
      });
      builder.setNegativeButton(negativeText.toUpperCase(),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog,
            int id) {
            if (negativeAction != null) {
              negativeAction.run();
            }
          }
      });
      // After showing, tries to shrink the dialog's built-in message view. If none is found or
      // anything throws, the failure is ignored and the custom messageView keeps size 15.
      AlertDialog alertDialog = builder.show();	
      try {
        TextView messageTextView = 
          alertDialog.findViewById(android.R.id.message);
        messageTextView.setTextSize(10);
      } catch (Exception e) { }
    }
  }

  /**
   * Newlines become <br> because Html.fromHtml treats a newline as ordinary whitespace, so "a\nb"
   * shows on two lines. Any exception, including one from a null message, is swallowed.
   */
  public static void showHtmlDialog(
    Context context, 
    String title, 
    String message
  ) {
    try {
      showDialog(
              context,
              title,
              Html.fromHtml(message.replace("\n", "<br>"))
      );
    } catch (Exception e) { }	
  }

  public static void showHtmlDialogWithAction(
    Context context, 
    String title, 
    String message,
    Runnable action
  ) {
    try {
      showDialogWithAction(
              context,
              title,
              Html.fromHtml(message.replace("\n", "<br>")),
              action
      );
    } catch (Exception e) { }	
  }

  /**
   * Unlike the two Html helpers above, this one catches nothing, so a null message or label throws
   * to the caller.
   */
  public static void showHtmlConfirmDialog(
          Context context,
          String title,
          String message,
          String positiveText,
          String negativeText,
          final Runnable positiveAction,
          final Runnable negativeAction

  ) {
    showConfirmDialog(context, title,
            Html.fromHtml(message.replace("\n", "<br>")),
            positiveText, negativeText, positiveAction, negativeAction);
  }

  /**
   * Formats with the device's default locale and sends the result to Log.d under the given tag,
   * only when debugEnabled is set.
   */
  public static void logDebug(String tag, String format, Object... args) {
    if (debugEnabled) {
      StackTraceElement traceElement = Thread.currentThread().getStackTrace()[2];
      String className = traceElement.getClassName();
      className = className.substring(className.lastIndexOf(".") + 1);
      String methodName = traceElement.getMethodName();
      int lineNumber = traceElement.getLineNumber();

      // The capacity is only a starting size of the format length plus 10 per argument, so "x=%d"
      // with one argument starts at 14 and grows if needed.
      final StringBuilder sb = new StringBuilder(
              format.length() + (args == null ? 0 : args.length * 10)
      );
      final Formatter formatter = new Formatter(sb, Locale.getDefault());
      Log.d(tag, formatter.format(format, args).toString());
    }
  }

  /**
   * Always logs, whatever debugEnabled says, so the GameDatabase open and close messages appear
   * even when debug logging is off.
   */
  public static void logError(String tag, String format, Object... args) {
    final StringBuilder sb = new StringBuilder(
            format.length() + (args == null ? 0 : args.length * 10)
    );
    final Formatter formatter = new Formatter(sb, Locale.getDefault());
    Log.e(tag, formatter.format(format, args).toString());
  }
}
