/*
 * Tests the profile editor that is opened from MainActivity's Me tab. It covers the photo sheet's
 * permission, camera, crop and library intents, the number-picker dialogs, and the child editors
 * that fill the form. Each child screen (ChangeProfileActivity, ChangeBioActivity,
 * ChangeTagActivity) is built from the exact intent the editor started. Its result code and intent
 * are then fed back with receiveResult, so every round trip runs as it would on a device. After
 * the title bar's done button is tapped, the saved values are read back from the server through
 * call, and the tasks test also checks the coin total.
 */
package com.valbelix.addme.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.kevin.crop.UCrop;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AppTestCase;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.lib.utils.Cache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.kaede.tagview.TagView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditUserTest extends AppTestCase {

    @Test
    public void photoSheetStartsTheCameraOrTheLibrary() {
        EditUserActivity edit = openEditor("emma@example.com");
        // without the storage permission a choice only asks for it
        choose(edit, "Take Photo");
        // Robolectric records the runtime permission request as an activity started for a result,
        // with the REQUEST_PERMISSIONS action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);

        // Granting the permission to the application and registering Media under the MediaStore
        // authority are both needed before the second choice reaches the camera.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers Media under the MediaStore authority, so calls to that authority during the
        // camera path are answered by Media.call.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        choose(edit, "Take Photo");
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera answers without data; the file it wrote goes to the crop
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Only the end of the crop input path is checked: it must be temp.jpg, the file handed on
        // after the camera returned.
        assertTrue(crop.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI).getPath().endsWith("/temp.jpg"));

        // No new grant is needed here, because the permission granted to the app above still
        // holds.
        choose(edit, "From Library");
        ShadowActivity.IntentForResult library = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, library.intent.getAction());
        assertEquals("image/*", library.intent.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, library.intent.getData());
    }

    @Test
    public void pickersAndUsernameChangeTheFormAndDoneSavesIt() throws Exception {
        EditUserActivity edit = openEditor("emma@example.com");
        edit.findViewById(R.id.edit_user_age).performClick();
        // pick sets the picker's raw index, not the age. Index 17 shows as 30, an offset of 13,
        // which the age-range picks below also follow.
        pick(17);
        assertEquals("30", text(edit, R.id.edit_user_age_text));
        edit.findViewById(R.id.edit_user_gender).performClick();
        // Index 0 shows male, which the save later sends as gender 1.
        pick(0);
        assertEquals("male", text(edit, R.id.edit_user_gender_text));
        edit.findViewById(R.id.edit_user_interestedin).performClick();
        // Index 2 shows everyone, stored by the server as interested_in 0.
        pick(2);
        assertEquals("everyone", text(edit, R.id.edit_user_interestedin_text));
        // Choosing the guys row ticks it and clears the everyone tick; the save reports it as
        // show_to_gender 1.
        edit.findViewById(R.id.edit_user_showtoguys).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_user_showtoguys_select).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.edit_user_showtoeveryone_select).getVisibility());
        // a range whose minimum is above its maximum is dropped
        edit.findViewById(R.id.edit_user_agerange).performClick();
        // With the offset of 13, indexes 27 and 7 mean 40 and 20, so the text stays at the default
        // 13 - 99.
        pick(27, 7);
        assertEquals("13 - 99", text(edit, R.id.edit_user_agerange_text));
        edit.findViewById(R.id.edit_user_agerange).performClick();
        // Indexes 5 and 17 become ages 18 and 30.
        pick(5, 17);
        assertEquals("18 - 30", text(edit, R.id.edit_user_agerange_text));

        edit.findViewById(R.id.edit_user_snapchat).performClick();
        // The Snapchat row starts ChangeProfileActivity for a result. Building that activity from
        // the same intent gives it the extras the editor passed, which is how the field is
        // prefilled with the current username.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        ChangeProfileActivity sc = Robolectric.buildActivity(ChangeProfileActivity.class, request.intent)
                .setup().get();
        EditText field = sc.findViewById(R.id.change_profile_et);
        assertEquals("emma.snaps", field.getText().toString());
        field.setText("emma.new");
        done(sc);
        // The child's result code and intent go back through receiveResult, as Android would
        // deliver them to the editor's onActivityResult.
        shadowOf(edit).receiveResult(request.intent, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
        assertEquals("emma.new", text(edit, R.id.edit_user_snapchat_text));

        done(edit);
        // The save is treated as finished once the editor starts an activity carrying isEdit true.
        waitFor("the save", () -> {
            Intent next = shadowOf(edit).peekNextStartedActivity();
            return next != null && next.getBooleanExtra("isEdit", false);
        });
        // Logging in again through the server returns the stored profile, so these asserts check
        // what the save sent, not what the screen shows.
        JSONObject saved = call("POST", "/v1/account/login", null, "email=emma%40example.com&password=secret1")
                .getJSONObject("data");
        assertEquals(30, saved.getInt("age"));
        assertEquals(1, saved.getInt("gender"));
        assertEquals(0, saved.getInt("interested_in"));
        assertEquals(1, saved.getInt("show_to_gender"));
        assertEquals(18, saved.getInt("show_to_age_min"));
        assertEquals(30, saved.getInt("show_to_age_max"));
        assertEquals("emma.new", saved.getString("snapchat_username"));
    }

    @Test
    public void bioAndTagsAreSavedAndEarnTheirCoins() throws Exception {
        // A newly registered account is used so the coin count can be traced from sign-up.
        JSONObject me = call("POST", "/v1/account/register", null, "email=new%40example.com&password=secret1"
                + "&age=20&gender=1&name=New&snapchat_username=new.sc").getJSONObject("data");
        // The auth string is the access token and the user id joined by a dash, the same form used
        // for call throughout these tests.
        String auth = me.getString("access_token") + "-" + me.getInt("id");
        // checked in already today, so the app's own check-in adds nothing
        call("POST", "/v1/tasks/sign-ins", auth, "");
        EditUserActivity edit = openEditor("new@example.com");
        // the open tasks show their reward; the server's recommended tags are kept for the tag editor
        waitFor("the tasks and the recommended tags", () -> "+5".equals(text(edit, R.id.tv_edit_user_bio_coin))
                && !Cache.getInstance(app).getPrefString("recommended", "").isEmpty());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_user_tags_coin).getVisibility());

        edit.findViewById(R.id.edit_user_bio).performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        // Built from the editor's own intent, like the Snapchat editor above, so the result round
        // trip matches the device.
        ChangeBioActivity bio = Robolectric.buildActivity(ChangeBioActivity.class, request.intent).setup().get();
        ((EditText) bio.findViewById(R.id.change_bio_et)).setText("Hello there");
        done(bio);
        shadowOf(edit).receiveResult(request.intent, shadowOf(bio).getResultCode(), shadowOf(bio).getResultIntent());
        assertEquals("Hello there", text(edit, R.id.edit_user_bio_text));

        edit.findViewById(R.id.edit_user_tags).performClick();
        request = shadowOf(edit).getNextStartedActivityForResult();
        ChangeTagActivity tags = Robolectric.buildActivity(ChangeTagActivity.class, request.intent).setup().get();
        TagView recommended = tags.findViewById(R.id.tagview);
        TagView chosen = tags.findViewById(R.id.tagview2);
        // Recommended tags are labelled with a leading plus and the hashtag.
        assertEquals("+ #music", text(recommended.getChildAt(0)));
        recommended.getChildAt(0).performClick();
        // a chosen recommendation can't be added twice
        recommended.getChildAt(0).performClick();
        // Chosen tags are appended in tap order, so child 2 adds #travel before child 1 adds #fun.
        recommended.getChildAt(2).performClick();
        recommended.getChildAt(1).performClick();
        assertEquals(Arrays.asList("#music \u00d7", "#travel \u00d7", "#fun \u00d7"), texts(chosen));
        // Tapping chosen child 1 removes #travel, leaving #music and #fun.
        chosen.getChildAt(1).performClick();
        // typed tags lose spaces and '#', and are lowercased
        EditText typed = tags.findViewById(R.id.change_tag_ev);
        typed.setText("Road #Trip");
        // Enter commits the typed text, so 'Road #Trip' is added as #roadtrip at the end.
        typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("#music \u00d7", "#fun \u00d7", "#roadtrip \u00d7"), texts(chosen));
        assertEquals("You can add 3 more tags", text(tags, R.id.change_tag_tv));
        done(tags);
        shadowOf(edit).receiveResult(request.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The editor joins the returned tags with spaces, and each keeps its '#'.
        assertEquals("#music #fun #roadtrip", text(edit, R.id.edit_user_tags_text));

        done(edit);
        // 50 on sign-up, 10 for today's check-in, 5 for the bio and 5 for the tags
        waitFor("the save and the coins", () -> CoinManager.getInstance(app).getCoins() == 70);
        JSONObject saved = call("GET", "/v1/users/me", auth, null).getJSONObject("data");
        assertEquals("Hello there", saved.getString("bio"));
        // The server stores tag names without the '#', in the order they were chosen.
        assertEquals("[{\"name\":\"music\"},{\"name\":\"fun\"},{\"name\":\"roadtrip\"}]",
                saved.getJSONArray("tags").toString());
        assertEquals(70, saved.getInt("coins"));
    }

    /**
     * Stands in for the device's media provider, which hands the camera a content URI for the
     * file URI of an app that targets an old SDK.
     */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call, whatever the method or argument, answers with the same content URI under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as created. The remaining overrides answer nothing: null for
            // queries, types and inserts, and 0 rows for deletes and updates.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logs in, then opens the editor from the Me tab's edit button. */
    private EditUserActivity openEditor(String email) {
        // The editor is reached the way a user reaches it, so its intent carries whatever extras
        // MainActivity puts there.
        login(email, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radiobutton_me).performClick();
        // The edit button only exists once the Me tab's view is built, hence the wait before
        // clicking it.
        waitFor("the Me tab", () -> main.findViewById(R.id.btn_me_edit) != null);
        main.findViewById(R.id.btn_me_edit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
    }

    private static void choose(EditUserActivity edit, String choice) {
        // Tapping the photo area opens the sheet. The newest dialog is taken to be that sheet, and
        // the choice is found by its text.
        edit.findViewById(R.id.edit_user_photo_bg).performClick();
        click(ShadowDialog.getLatestDialog(), choice);
    }

    /** Sets the shown picker's columns to these indexes and confirms. */
    private static void pick(int... indexes) {
        // Works on the most recent dialog, so it must be called right after the click that opens a
        // picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = new ArrayList<>();
        // Pickers are gathered depth-first in layout order, so indexes[0] goes to the first picker
        // in the dialog's view tree.
        collect(dialog.getWindow().getDecorView(), columns);
        for (int i = 0; i < indexes.length; i++) {
            // Throws IndexOutOfBoundsException if more indexes are given than the dialog has
            // pickers.
            columns.get(i).setValue(indexes[i]);
        }
        click(dialog, "Confirm");
    }

    private static void collect(View view, List<NumberPicker> pickers) {
        // NumberPicker is itself a ViewGroup, so it is tested first; otherwise the search would
        // descend into its inner views and miss it.
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    private static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first matching view and throws IndexOutOfBoundsException when nothing
        // matches.
        found.get(0).performClick();
    }

    private static void done(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.title_rightview)).getChildAt(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // Throws ClassCastException for a view that is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Children are read in order, so the list shows the tags as they are laid out.
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(text(group.getChildAt(i)));
        }
        return texts;
    }
}
