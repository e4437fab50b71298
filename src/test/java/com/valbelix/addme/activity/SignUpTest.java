/*
 * Walks the account screens: sign-up from the Me tab through username, cover, crop and edit
 * screens back home, the form's refusals, and a new photo for a logged-in user. Each next screen
 * is built with open from the intent the previous one started. Gallery and CropActivity results
 * are fed back by hand with receiveResult, so the order of started intents matters. Images come
 * from jpeg, and cropped output is read back with ImageIO.
 */
package com.valbelix.addme.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.kevin.crop.UCrop;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTestCase {

    /**
     * Logged out, the Me tab starts SignUpActivity. Home is paused and stopped as it would be
     * behind those screens, so it can later be restarted with the flow's closing intent.
     */
    @Test
    public void newUserSignsUpWithAPhotoAndLandsOnHome() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        GridView all = ((PullToRefreshGridViewWithHeader) main.findViewById(R.id.gridview)).getRefreshableView();
        waitFor("the All page", () -> all.getChildCount() > 1);
        main.findViewById(R.id.radiobutton_me).performClick();
        SignUpActivity signUp = open(SignUpActivity.class, started(main, SignUpActivity.class));
        home.pause().stop();

        fill(signUp, "new@example.com", "secret1", "20");
        signUp.findViewById(R.id.sign_up_button).performClick();
        UsernameActivity username = open(UsernameActivity.class, started(signUp, UsernameActivity.class));

        ((EditText) username.findViewById(R.id.et_username_sc)).setText("new.snaps");
        // The right title button accepts the username and moves on to the cover choice.
        titleRight(username).performClick();
        ChooseCoverActivity cover = open(ChooseCoverActivity.class,
                started(username, ChooseCoverActivity.class));

        // the gallery answers with a wide photo, which the crop must cut to 3:4 within 299x400
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the read permission granted, the button starts the gallery pick directly; the pick
        // is answered with a 1200x600 JPEG.
        cover.findViewById(R.id.btn_cover_from).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(cover).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(jpeg(1200, 600)));

        // The picked image makes the cover screen start CropActivity for a result, writing to the
        // URI in UCrop.EXTRA_OUTPUT_URI.
        ShadowActivity.IntentForResult crop = shadowOf(cover).getNextStartedActivityForResult();
        CropActivity cropper = open(CropActivity.class, crop.intent);
        titleRight(cropper).performClick();
        assertTrue(cropper.isFinishing());
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        BufferedImage cropped = ImageIO.read(new File(output.getPath()));
        // The bounds allow rounding. For example, 299x400 passes because 299*4 = 1196 and 400*3 =
        // 1200 differ by 4, within 8; a width of at least 290 rules out a much smaller crop.
        assertTrue(cropped.getWidth() + "x" + cropped.getHeight(), cropped.getWidth() <= 299
                && cropped.getHeight() <= 400 && cropped.getWidth() >= 290
                && Math.abs(cropped.getWidth() * 4 - cropped.getHeight() * 3) <= 8);
        // The crop's code and intent go back to the cover screen, which then starts
        // EditUserActivity.
        shadowOf(cover).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        EditUserActivity edit = open(EditUserActivity.class, started(cover, EditUserActivity.class));

        titleRight(edit).performClick();
        // Saving returns to MainActivity with isRegister set. Delivering it to the stopped home
        // starts BuyVipActivity and leaves the Home tab selected.
        Intent back = started(edit, MainActivity.class);
        assertTrue(back.getBooleanExtra("isRegister", false));
        home.newIntent(back).restart().resume();
        assertEquals(BuyVipActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) main.findViewById(R.id.radiobutton_home)).isChecked());

        UserModel user = AccountManager.getInstance(app).userModel;
        // the All page is reloaded for the new user: their own tile, and the others without them
        waitForTile("the new user's tile", all, R.id.feature_sign);
        assertEquals("FEATURE ME", ((TextView) all.getChildAt(0).findViewById(R.id.user_feature_me_text)).getText());
        for (int i = 1; i < all.getAdapter().getCount(); i++) {
            assertNotEquals(user.userId, ((UserModel) all.getAdapter().getItem(i)).userId);
        }
        assertTrue(AccountManager.getInstance(app).isLogin());
        assertEquals("new.snaps", user.scUsername);
        assertEquals(20, user.age);
        // the multipart photo part is what the server now serves (its size is Robolectric's:
        // legacy graphics decode MediaStore bitmaps at 100x100)
        assertNotNull(ImageIO.read(new URL(user.photoURL)));
    }

    @Test
    public void mistakesAreRefusedWithTheirMessage() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String[][] cases = {
                {"new@example", "secret1", "20", "Please enter a valid email address."},
                {"new@example.com", "12345", "20", "Password must be 6 to 17 characters."},
                {"new@example.com", "secret1", "12", "Please enter an age from 13 to 99."},
        };
        for (String[] c : cases) {
            fill(signUp, c[0], c[1], c[2]);
            signUp.findViewById(R.id.sign_up_button).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // a taken email passes the form and is refused by the server with its message
        fill(signUp, "emma@example.com", "secret1", "20");
        signUp.findViewById(R.id.sign_up_button).performClick();
        waitFor("the server's refusal",
                () -> "This email is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no next screen has been started.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void profilePhotoIsCroppedAndSaved() throws Exception {
        login("olivia@example.com", "secret1");
        String before = AccountManager.getInstance(app).userModel.photoURL;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radiobutton_me).performClick();
        waitFor("the Me tab", () -> main.findViewById(R.id.btn_me_edit) != null);
        main.findViewById(R.id.btn_me_edit).performClick();
        EditUserActivity edit = open(EditUserActivity.class, started(main, EditUserActivity.class));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri picked = jpeg(600, 1200);
        for (boolean done : new boolean[]{false, true}) {
            edit.findViewById(R.id.edit_user_photo_bg).performClick();
            ArrayList<View> choice = new ArrayList<>();
            // The choice is found by its visible text in the latest dialog's window.
            ShadowDialog.getLatestDialog().getWindow().getDecorView()
                    .findViewsWithText(choice, "From Library", View.FIND_VIEWS_WITH_TEXT);
            choice.get(0).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
            // The same 600x1200 file answers both picks.
            shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
            CropActivity cropper = open(CropActivity.class, crop.intent);
            // the first time the user backs out of the crop, then crops
            if (done) {
                titleRight(cropper).performClick();
            } else {
                cropper.onBackPressed();
                assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
            }
            assertTrue(cropper.isFinishing());
            // Both outcomes reach the edit screen, so a cancelled crop must leave it ready for
            // another pick.
            shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                    shadowOf(cropper).getResultIntent());
        }

        titleRight(edit).performClick();
        assertTrue(started(edit, MainActivity.class).getBooleanExtra("isEdit", false));
        String after = AccountManager.getInstance(app).userModel.photoURL;
        assertNotEquals(before, after);
        assertNotNull(ImageIO.read(new URL(after)));
    }

    /**
     * Fills the three fields and always picks the female option, so the cases differ only in the
     * values given.
     */
    private static void fill(SignUpActivity signUp, String email, String password, String age) {
        ((EditText) signUp.findViewById(R.id.sign_up_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.sign_up_password)).setText(password);
        ((EditText) signUp.findViewById(R.id.sign_up_age)).setText(age);
        signUp.findViewById(R.id.sign_up_female).performClick();
    }

    /** A JPEG in the app's cache dir, as the gallery would hand it over. */
    private Uri jpeg(int width, int height) throws Exception {
        // A fixed file name, so each call replaces the previous image; the image is blank, and
        // only its size matters.
        File file = new File(app.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }
}
