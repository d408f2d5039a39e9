/*
 * Launches First under Robolectric through Host, so the Loading dialog has already resolved, then
 * prints what the user would see. The layout tree under the content view comes first, then the top
 * dialog if it is still showing, then the latest toast text. print() walks depth-first with two
 * more spaces per level and writes one line per visible view: class name, resource name when the
 * view has an id, its text, and its image's source and size.
 */
package us.QuameDor.VirtualGirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README's start command), not a test: launches First under Robolectric, waits for the
 * start-up promo as a user would, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        First first = Host.startFirst().get();
        System.out.println("== First (entry screen)");
        // android.R.id.content holds the activity's own layout and leaves out the window
        // decoration around it.
        print(first.getWindow().getDecorView().findViewById(android.R.id.content), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever shown, and a dismissed Loading dialog is
        // skipped by isShowing.
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("== dialog on top");
            print(dialog.getWindow().getDecorView(), "");
        }
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent)
    {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        // Views without an id are printed without a name, since a resource name cannot be looked
        // up for NO_ID.
        if (view.getId() != View.NO_ID) line += " " + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
        if (view instanceof ImageView) line += image((ImageView) view);
        System.out.println(line);
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static String image(ImageView view)
    {
        Drawable drawable = view.getDrawable();
        if (drawable == null) return "";
        int res = shadowOf(drawable).getCreatedFromResId();
        // Only resource drawables have an id above zero; a downloaded image prints as image with
        // its intrinsic size, such as " showing image 120x80".
        return " showing " + (res > 0 ? "drawable " + view.getResources().getResourceEntryName(res) + " " : "image ")
                + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }
}
