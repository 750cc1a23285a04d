/*
 * Covers choosing photos: the theme buttons, the folder grid with per-image counts, the strip of
 * chosen images, and the arrange screen with its removal, dragging and adding more. It also checks
 * that the counts stay in step across these screens. Photos are real files written under
 * Pictures/<folder> on external storage and are found through the MediaStoreProvider registered in
 * setUp. Grid thumbnails load asynchronously, so tap waits for one before clicking, and every cell
 * lookup idles the looper first so that holders exist. Each next screen is built by hand from the
 * intent the previous screen queued.
 */
package com.briraren.videomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briraren.videomaker.activity.*;
import com.briraren.videomaker.model.MediaItem;
import com.briraren.videomaker.util.AppState;
import com.exampleqwe.foldergallery.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickingTest {
    MyApplication app;

    @Before
    public void setUp() {
        TestSupport.registerMediaStore();
        app = MyApplication.getInstance();
    }

    /**
     * Writes a 40x30 solid image into a folder under Pictures, and that folder then appears in the
     * picker.
     */
    static File image(String folder, String name) throws Exception {
        return TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder + "/" + name), 40, 30, 0xFF3366CC);
    }

    static View cell(RecyclerView rv, int position) {
        // Idling first lets pending adapter updates lay out the holders.
        TestSupport.idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String tap(RecyclerView grid, int position) throws Exception {
        ImageView thumb = cell(grid, position).findViewById(R.id.imageView1);
        // Waits for the asynchronously loaded thumbnail before clicking; the label read back
        // afterwards is the number of times that image is now chosen.
        assertTrue(TestSupport.waitFor(() -> thumb.getDrawable() != null));
        cell(grid, position).findViewById(R.id.clickableView).performClick();
        return label(grid, position);
    }

    static String label(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.textView1)).getText().toString();
    }

    static Intent next(android.app.Activity a, Class<?> expected) {
        // Checks the most recently started activity and returns its intent, so the caller can
        // build that screen.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void themeTapOpensSelectionOnlyWithImages() throws Exception {
        SelectThemeActivity themes = Robolectric.setupActivity(SelectThemeActivity.class);
        // With no images on storage, the tap only shows a toast and starts nothing.
        themes.findViewById(R.id.ivLove).performClick();
        assertEquals("No images found in device\nPlease add images in sdCard", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(themes).getNextStartedActivity());

        // Clearing the flag means the check below proves that the second tap set it.
        AppState.loveTheme = 0;
        image("Holiday", "a.jpg");
        image("Holiday", "b.jpg");
        themes.findViewById(R.id.ivLove).performClick();
        next(themes, ImageSelectionActivity.class);
        assertEquals(1, AppState.loveTheme);
        // Back on the same screen, another theme replaces the first.
        themes.findViewById(R.id.ivBirthday).performClick();
        // Only one theme flag stays set: picking birthday clears love.
        assertEquals(0, AppState.loveTheme);
        assertEquals(1, AppState.birthdayTheme);
    }

    @Test
    public void gridTapsCountAndStripRemoves() throws Exception {
        image("Holiday", "a.jpg");
        image("Holiday", "b.jpg");
        // Three bytes that are not an image, placed in a second folder.
        File bad = new File(Environment.getExternalStorageDirectory(), "Pictures/Bad/x.jpg");
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        // With its modification time at zero, the test finds that folder at spinner position 1.
        bad.setLastModified(0);
        ImageSelectionActivity a = Robolectric.setupActivity(ImageSelectionActivity.class);
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.rvFolderImages);
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.rvSelectedImages);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The label counts how often this one image is chosen, not its position in the selection.
        assertEquals("1", tap(grid, 0));
        a.findViewById(R.id.btnDone).performClick();
        // Done is refused with fewer than two picks.
        assertEquals("Select at least 2 images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The same photo can be chosen twice, so its label climbs to 2.
        assertEquals("2", tap(grid, 0));
        tap(grid, 1);
        assertEquals("3 selected", ((TextView) a.findViewById(R.id.tvSelectedCount)).getText().toString());
        // Removing the strip's first entry lowers that image's grid count from 2 to 1.
        cell(strip, 0).findViewById(R.id.ivRemove).performClick();
        assertEquals("1", label(grid, 0));
        assertEquals(2, strip.getAdapter().getItemCount());
        a.findViewById(R.id.btnDone).performClick();
        next(a, ImageEditActivity.class);

        ((Spinner) a.findViewById(R.id.spFolders)).setSelection(1);
        TestSupport.idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        cell(grid, 0).findViewById(R.id.clickableView).performClick();
        // Tapping an unreadable file only shows a toast; the selection stays at two.
        assertEquals("Image currpted or not support.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.getSelectedImages().size());
    }

    @Test
    public void backFromArrangeShowsItsRemovals() throws Exception {
        image("Holiday", "a.jpg");
        image("Holiday", "b.jpg");
        ActivityController<ImageSelectionActivity> pick = Robolectric.buildActivity(ImageSelectionActivity.class).setup();
        RecyclerView grid = (RecyclerView) pick.get().findViewById(R.id.rvFolderImages);
        tap(grid, 0);
        tap(grid, 0);
        tap(grid, 1);
        pick.get().findViewById(R.id.btnDone).performClick();
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, next(pick.get(), ImageEditActivity.class)).setup().get();
        // Pausing and resuming the picker around the removal mirrors it sitting behind the arrange
        // screen; the asserts read it after resume.
        pick.pause();
        cell((RecyclerView) edit.findViewById(R.id.rvSelectedImages), 0).findViewById(R.id.ivRemove).performClick();
        pick.resume();
        // Three picks minus the one removed on the arrange screen.
        assertEquals("2 selected", ((TextView) pick.get().findViewById(R.id.tvSelectedCount)).getText().toString());
        assertEquals("1", label(grid, 0));
    }

    @Test
    public void arrangeTakesCameraFramesReordersAndAddsMore() throws Exception {
        AppState.frameFiles.add(image("Holiday", "a.jpg").getPath());
        AppState.frameFiles.add(image("Holiday", "b.jpg").getPath());
        // Opened from the camera notification, the arrange screen takes AppState.frameFiles as the
        // selection, in order.
        Intent intent = new Intent().putExtra("isFromCameraNotification", true);
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        assertEquals(AppState.frameFiles.get(0), app.getSelectedImages().get(0).imagePath);
        assertEquals(2, app.getSelectedImages().size());

        RecyclerView rv = (RecyclerView) edit.findViewById(R.id.rvSelectedImages);
        // Reaches the drag callback by reflection: the list's first item decoration is the
        // ItemTouchHelper, and its mCallback field holds the callback.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(((java.util.List<?>) ReflectionHelpers.getField(rv, "mItemDecorations")).get(0), "mCallback");
        // Holders must exist before they can be passed to onMove.
        TestSupport.idle();
        // Moving position 0 onto position 1 swaps the two entries in the app's selection.
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        assertEquals(AppState.frameFiles.get(1), app.getSelectedImages().get(0).imagePath);

        edit.findViewById(R.id.btnAddMore).performClick();
        // Add more switches the app to edit mode, so the picker returns to this screen instead of
        // continuing onward.
        assertTrue(MyApplication.isEditMode);
        ImageSelectionActivity pick = Robolectric.buildActivity(ImageSelectionActivity.class,
                next(edit, ImageSelectionActivity.class)).setup().get();
        RecyclerView grid = (RecyclerView) pick.findViewById(R.id.rvFolderImages);
        // The picker opens with each image already chosen counted once.
        assertEquals("1", label(grid, 0));
        assertEquals("1", label(grid, 1));
        pick.findViewById(R.id.btnDone).performClick();
        // In edit mode, Done finishes the picker rather than opening the arrange screen again.
        assertTrue(pick.isFinishing());

        edit.findViewById(R.id.btnDone).performClick();
        next(edit, PreviewActivity.class);
    }

    @Test
    public void selectionRules() {
        MediaItem item = new MediaItem();
        item.imagePath = "/none.jpg";
        // Adding the same object four times raises its count to 4.
        for (int i = 0; i < 4; i++) app.addSelectedImage(item);
        assertEquals(4, item.selectedCount);
        RecyclerView rv = (RecyclerView) Robolectric.setupActivity(ImageEditActivity.class).findViewById(R.id.rvSelectedImages);
        // Set beyond the list, so the removal below pulls it back to 2, the last index among the
        // three items left.
        app.currentIndex = 5;
        cell(rv, 3).findViewById(R.id.ivRemove).performClick();
        assertEquals(2, app.currentIndex);
        assertEquals(3, item.selectedCount);
        // With three items left, the remove icon still shows.
        assertEquals(View.VISIBLE, cell(rv, 2).findViewById(R.id.ivRemove).getVisibility());
        cell(rv, 0).findViewById(R.id.ivRemove).performClick();
        assertEquals(2, item.selectedCount);
        // With two items left, position 1 hides its remove icon.
        assertEquals(View.GONE, cell(rv, 1).findViewById(R.id.ivRemove).getVisibility());
    }
}
