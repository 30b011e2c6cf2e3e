/*
 * Checks the main screen's three tabs, the empty-list text, and that stored rows are listed newest
 * first.
 */
package velmetro.tool.qrfactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {
	@Test
	public void tabsShowEmptyTextThenStoredCodesNewestFirst() throws Exception {
		Activity main = launch();
		// The tab labels are the children of the pager indicator's first child.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.activity_qrfactory_pagerindicator)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("ALL", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("SCANNED", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("CREATED", ((TextView) tabs.getChildAt(2)).getText().toString());
		ListView all = tab(main, 0);
		assertEquals(0, all.getCount());
		assertEquals(View.VISIBLE, all.getEmptyView().getVisibility());
		assertEquals("Click buttons to start", ((TextView) all.getEmptyView()).getText().toString());

		store("SCANNED", "older", "first");
		store("CREATED", "newer", "second");
		// A fresh launch lists the rows stored after the first screen started.
		main = launch();
		all = tab(main, 0);
		assertEquals(2, all.getCount());
		// Row 0 is the newer row and row 1 the older one, titled first.
		assertEquals("newer", rowText(all, 0, R.id.qrcodelist_item_tv_content));
		assertEquals("first", rowText(all, 1, R.id.qrcodelist_item_tv_title));
	}
}
