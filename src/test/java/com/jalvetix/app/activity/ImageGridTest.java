/*
 * Covers ImageGrid's photo strip, its refresh from PhotoStorage, sharing, the service buttons and
 * the round trip through the photo editor. Photos come from TestSupport.savePhoto, which writes
 * real files. The reset before each test drops PhotoStorage's statics, so every grid starts from
 * disk. Work that finishes later, such as image loading and storage notifications, is awaited with
 * waitFor.
 */
package com.jalvetix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.aviary.android.feather.FeatherActivity;
import com.jalvetix.app.App;
import com.jalvetix.app.PhotoStorage;
import com.jalvetix.app.R;
import com.jalvetix.app.widget.ServiceButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageGridTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void stripShowsSavedPhotosNewestSelectedAndATapSelectsAnother() throws Exception {
        String older = TestSupport.savePhoto(), newer = TestSupport.savePhoto();
        final ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        assertEquals(2, grid.gridView.getCount());
        assertEquals(newer, grid.selectedPhotoId);
        // The main image loads in the background, so the test polls for it.
        TestSupport.waitFor(() -> grid.main_image.getDrawable() != null);

        // Position 1 is the older photo because the strip lists the newest first.
        grid.gridView.performItemClick(null, 1, 1);
        assertEquals(older, grid.selectedPhotoId);
        // Cell backgrounds change only on a later redraw, so the selected cell's color is polled
        // for and the other cell is checked afterwards.
        TestSupport.waitFor(() -> background(grid, 1) == 0x99FFFFFF);
        assertEquals(0, background(grid, 0));

        // The app starting again reads the same files.
        TestSupport.reset();
        // Both files are found again after the statics are cleared, the newer still first.
        assertEquals(2, PhotoStorage.all().size());
        assertEquals(newer, PhotoStorage.all().get(0).filePath);
    }

    static int background(ImageGrid grid, int position) {
        // getChildAt counts only the cells on screen, so the adapter position is shifted by the
        // first visible one; e.g. position 1 with first visible 0 is child 1.
        return ((ColorDrawable) grid.gridView.getChildAt(position - grid.gridView.getFirstVisiblePosition()).getBackground()).getColor();
    }

    @Test
    public void storageChangesRefreshTheStrip() throws Exception {
        String path = TestSupport.savePhoto();
        ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        final AtomicInteger refreshes = new AtomicInteger();
        grid.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes.incrementAndGet();
            }
        });
        // Pushing an unchanged photo still counts as one change for the adapter's observers.
        PhotoStorage.getInstance().push(PhotoStorage.getInstance().get(path));
        TestSupport.waitFor(() -> refreshes.get() == 1);
        // Removing from the list that PhotoStorage.all() returns notifies as well, and the grid
        // ends up empty.
        PhotoStorage.all().removeById(path);
        TestSupport.waitFor(() -> refreshes.get() == 2);
        assertEquals(0, grid.gridView.getCount());
    }

    @Test
    public void shareWithNoServiceOnOpensTheSystemChooser() throws Exception {
        String path = TestSupport.savePhoto();
        ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        // No service button is on, so sharing goes to the system chooser instead of UploadService.
        grid.shareButton.performClick();
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("file://" + path), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unconnectedServiceLogsInAndIsOnBackInTheGalleryThenToggles() {
        ActivityController<ImageGrid> controller = Robolectric.buildActivity(ImageGrid.class).setup();
        ImageGrid grid = controller.get();
        ServiceButton obvitro = grid.findViewById(R.id.ee_button);
        obvitro.performClick();
        // With no token, the button starts ObvitroLogin and stays off.
        assertEquals(ObvitroLogin.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertFalse(obvitro.enabled);

        App.the.saveObvitroToken("a-token");
        // Pausing and resuming makes the grid read the saved token again and turn the button on.
        controller.pause().resume();
        assertTrue(obvitro.enabled);
        assertTrue(grid.enabledServices.contains("obvitro"));

        obvitro.performClick();
        assertFalse(obvitro.enabled);
        assertFalse(grid.enabledServices.contains("obvitro"));
    }

    @Test
    public void enhanceEditsTheSelectedPhotoAndPutsTheResultInItsPlace() throws Exception {
        // With no photo there is nothing to edit.
        ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        grid.findViewById(R.id.enhance_button).performClick();
        assertNull(shadowOf(grid).getNextStartedActivityForResult());

        String path = TestSupport.savePhoto();
        grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        grid.findViewById(R.id.enhance_button).performClick();
        ShadowActivity.IntentForResult editing = shadowOf(grid).getNextStartedActivityForResult();
        // The grid must start the editor with 1337 as its request code; the result comes back
        // later with the same intent.
        assertEquals(1337, editing.requestCode);
        assertEquals(path, editing.intent.getData().getPath());
        // The output file sits beside the input with .processed before the extension, e.g.
        // cat_1.jpeg becomes cat_1.processed.jpeg.
        String output = path.replace(".jpeg", ".processed.jpeg");
        assertEquals(output, ((Uri) editing.intent.getParcelableExtra("output")).getPath());

        // The editor activity itself runs under Robolectric and is expected to write the output
        // and set RESULT_OK.
        ShadowActivity editor = shadowOf(Robolectric.buildActivity(FeatherActivity.class, editing.intent).setup().get());
        assertEquals(Activity.RESULT_OK, editor.getResultCode());
        assertTrue(new File(output).length() > 0);
        shadowOf(grid).receiveResult(editing.intent, editor.getResultCode(), editor.getResultIntent());
        // The edited file takes the original entry's place instead of being added, leaving one
        // photo.
        assertEquals(1, PhotoStorage.all().size());
        assertEquals(output, PhotoStorage.all().get(0).filePath);

        // A photo named .jpg is edited into a file of its own too.
        PhotoStorage.Photo jpg = new PhotoStorage.Photo();
        jpg.filePath = path.replace(".jpeg", ".jpg");
        // The entry goes in at index 0 so the new grid selects it; no file is written, because
        // only the intent is checked.
        PhotoStorage.all().add(0, jpg);
        grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        grid.findViewById(R.id.enhance_button).performClick();
        editing = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(path.replace(".jpeg", ".processed.jpg"), ((Uri) editing.intent.getParcelableExtra("output")).getPath());
    }
}
