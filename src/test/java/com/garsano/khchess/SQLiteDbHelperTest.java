/*
 * Tests SQLiteDbHelper against the Robolectric application's database. Recents come back newest
 * first and are renamed in place. The file list follows the order numbers given to updateAll and
 * keeps its thumbnail bytes and size text. A page's last view is stored in tblfilespa, and
 * upgrading from version 1 to 2 leaves the file list empty.
 */
package com.garsano.khchess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDbHelperTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own helper.
     */
    private final SQLiteDbHelper db = new SQLiteDbHelper(RuntimeEnvironment.getApplication());

    /**
     * All dates fall in the same month, so the day decides which file is newer; the day also sets
     * the size text.
     */
    private static FileModel file(String name, int day) {
        return new FileModel(new GregorianCalendar(2024, Calendar.MARCH, day), name, "/files/" + name, day + " KB");
    }

    @Test
    public void recentsComeNewestFirstAndCanBeRenamedAndDeleted() throws Exception {
        db.addRecent(file("a.pdf", 1));
        db.addRecent(file("b.pdf", 2));
        // Renaming a.pdf keeps its date and path change, so c.pdf, dated day 1, still comes after
        // b.pdf.
        db.updateRecent("a.pdf", "c.pdf", "/files/c.pdf");
        List<FileModel> recents = db.getRecents();
        assertEquals(2, recents.size());
        assertEquals("b.pdf", recents.get(0).getFilename());
        assertEquals("c.pdf", recents.get(1).getFilename());
        assertEquals("/files/c.pdf", recents.get(1).getFilepath());
        assertEquals(1, recents.get(1).getCalendar().get(Calendar.DAY_OF_MONTH));

        // deleteRecent returns the number of rows removed, 1 here.
        assertEquals(1, db.deleteRecent("b.pdf"));
        assertFalse(db.isExistRecent("b.pdf"));
        assertTrue(db.isExistRecent("c.pdf"));
    }

    @Test
    public void fileListFollowsUpdateAllOrderAndKeepsThumbnail() throws Exception {
        FileModel first = file("x.pdf", 3);
        first.setThumbnail(new byte[]{1, 2, 3});
        db.addFile(first);
        db.addFile(file("y.pdf", 4));
        // y.pdf, given 1, comes before x.pdf, given 2, even though x.pdf was added first.
        db.updateAll("x.pdf", 2);
        db.updateAll("y.pdf", 1);
        List<FileModel> files = db.getFAAll();
        assertEquals("y.pdf", files.get(0).getFilename());
        assertEquals("x.pdf", files.get(1).getFilename());
        assertArrayEquals(new byte[]{1, 2, 3}, files.get(1).getThumbnail());
        assertEquals("3 KB", files.get(1).getFsize());

        assertEquals(1, db.deleteFile("x.pdf"));
        assertFalse(db.isExistList("x.pdf"));

        // After the upgrade from 1 to 2 the file list reads back empty.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getFAAll().isEmpty());
    }

    @Test
    public void pageKeepsItsLastViewAfterUpdatePage() {
        db.addPage("x.pdf", 0);
        db.updatePage("x.pdf", 7);
        SQLiteDatabase read = db.getReadableDatabase();
        // Reads the lpv column directly to check that updatePage overwrote the 0 stored by
        // addPage.
        try (Cursor c = read.query("tblfilespa", new String[]{"lpv"}, "filename=?", new String[]{"x.pdf"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(0));
        }
    }
}
