/*
 * Exercises DBUtils' my-work table through the application's shared instance: inserting rows,
 * listing them a page at a time in insert order, updating and deleting by id, and leaving out rows
 * whose video file is missing.
 */
package com.sytelio.datebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sytelio.SyteLioApplication;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

	@Test
	public void myWorksAreAddedListedInPagesUpdatedAndDeleted() throws Exception {
		DBUtils db = SyteLioApplication.getInstance().getDbUtils();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		for (int i = 1; i <= 7; i++) {
			File video = new File(dir, i + ".mp4");
			// The file must exist on disk, because the list leaves out rows whose video path is
			// missing, as the second test shows.
			video.createNewFile();
			db.insertMyWork("film " + i, "desc " + i, video.getPath(), i + ".png");
		}
		ArrayList<MyWorkItem> page1 = db.getMyWorkList();
		// The seven rows fill the first page, and the second page holds only the two that remain.
		assertEquals(DBUtils.PAGE_SIZE, page1.size());
		assertEquals("film 1", page1.get(0).getName());
		assertEquals(2, db.getMyWorkList(2).size());

		int id = page1.get(1).getId();
		MyWorkItem updated = db.updateMyWork(id, "new name", "new desc");
		assertEquals("new name", updated.getName());
		assertEquals("new desc", db.getMyWork(id).getDescription());

		db.deleteMyWork(id);
		assertNull(db.getMyWork(id));
		// With film 2 deleted, index 1 now holds film 3, so the remaining rows keep their insert
		// order.
		assertEquals("film 3", db.getMyWorkList().get(1).getName());
	}

	@Test
	public void rowsWhoseVideoIsGoneAreDroppedFromTheList() {
		DBUtils db = SyteLioApplication.getInstance().getDbUtils();
		db.insertMyWork("lost", "", "/no/such/file.mp4", "x.png");
		// The row is stored, but its video path points to no file, so the list comes back empty.
		assertEquals(0, db.getMyWorkList().size());
		assertNull(db.getMyWork(1));
	}
}
