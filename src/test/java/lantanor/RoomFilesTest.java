/*
 * Checks file transfer and shared documents in the conference room, with Ann in the room and one
 * other participant acting as a plain protocol client. File tests open the transfer dialog from
 * the "more" view, upload through the chooser popup or receive offers the other participant sends
 * after uploading content to the server, then follow each row's FileUploadAndDownload record and
 * the files written to the app's external files directory. Shared-document tests upload small page
 * images, announce the document, and read back the document tab's expandable list and the document
 * window's image, title and label views. Every helper is stateless and reaches the room through
 * its views and Robolectric shadows.
 */
package lantanor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v2conf.Participant.Join;
import static v2conf.Participant.Until;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.phone.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import v2conf.Participant;
import v2conf.V2Application;
import v2conf.message.Messages;
import v2conf.message.MsgFileTransMessage;
import v2conf.message.MsgSharedDocChange;
import v2conf.message.MsgSharedDocEnd;
import v2conf.message.MsgSharedDocLabel;
import v2conf.message.MsgTransferFile;
import v2conf.shareddoc.SharedDoc;

/** The room's files and shared documents; the other participant is a plain client. */
@RunWith(RobolectricTestRunner.class)
public class RoomFilesTest {
	/**
	 * Conference created fresh for each test and dropped in tearDown.
	 */
	private String mConf;

	@Before
	public void setUp() throws Exception {
		mConf = Participant.NewConf("Files", "");
	}

	@After
	public void tearDown() throws Exception {
		Participant.CloseAll();
		Participant.DropConf(mConf);
	}

	/**
	 * Waits for two users, Ann and the one participant each test joins before entering.
	 */
	private static ConfRoomActivity Enter(String conf) throws Exception {
		ConfRoomActivity room = Participant.EnterRoom(conf, "", "Ann");
		Until(() -> V2Application.GetApplication().GetUsers().size() == 2);
		return room;
	}

	// "more" -> file transfer
	private static Dialog Transfers(ConfRoomActivity room) {
		// linearLayout_03 in the "more" view opens the transfer dialog, taken as the latest
		// dialog.
		Participant.More(room).findViewById(R.id.linearLayout_03).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static ListView Rows(Dialog d) {
		return d.findViewById(R.id.file_down_list);
	}

	/**
	 * Rows are the adapter's FileUploadAndDownload records, whose isDownload, mDesc, mFromUser and
	 * downloadStatic the tests read.
	 */
	private static ConfRoomActivity.FileUploadAndDownload Row(Dialog d, int i) {
		return (ConfRoomActivity.FileUploadAndDownload) Rows(d).getAdapter().getItem(i);
	}

	// the row's download button
	private static void Take(Dialog d, int i) {
		Rows(d).getAdapter().getView(i, null, Rows(d)).findViewById(R.id.file_item_take).performClick();
	}

	// "upload" in the transfer dialog, then the file picked in the chooser; gives the chooser
	private static View Choose(ConfRoomActivity room, File f) {
		// The chooser is the latest popup after "upload"; the file row is clicked only when the
		// adapter item equals the File, so a missing file leaves nothing chosen.
		Transfers(room).findViewById(R.id.uploading).performClick();
		View chooser = shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		ListView files = chooser.findViewById(R.id.listFiles);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (f.equals(files.getAdapter().getItem(i))) {
				shadowOf(files).performItemClick(i);
			}
		}
		return chooser;
	}

	private static File StoredFile(String name, String text) throws Exception {
		// Files to upload are written under external storage, where the chooser lists them.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	// another participant offers a file to everyone
	private static void Offer(Participant p, String name, String text) throws Exception {
		MsgTransferFile t = new MsgTransferFile();
		t.mFileJid = p.Upload(text.getBytes("UTF-8"));
		// mTo empty offers the file to everyone; mFileSize is the text's char count, equal to its
		// UTF-8 byte count for ASCII text.
		t.mFilePath = "/sdcard/" + name;
		t.mFileSize = text.length();
		t.mTo = "";
		p.Send(Messages.Msg_TransferFile, t);
	}

	private static String Downloaded(String name) throws Exception {
		// Downloads are read back from the app's external files directory under the offered name.
		File f = new File(V2Application.GetApplication().getExternalFilesDir(null), name);
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	// another participant shares a document with page images in the server's store
	private static void Share(Participant p, String jid, String name, int pages) throws Exception {
		SharedDoc doc = new SharedDoc();
		doc.mSharedDocJid = jid;
		doc.mSharedFileName = name;
		doc.mFilePageSum = pages;
		for (int i = 0; i < pages; i++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Each page is a blank 8x8 PNG; its uploaded id, prefixed with the room's file URL,
			// becomes the page name.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			doc.mPageNames.add(p.mRoom.mFileURL + p.Upload(png.toByteArray()));
		}
		p.Send(Messages.Msg_SharedDocUpdate, doc);
	}

	// the document tab's list: group titles, each with its pages' titles
	private static List<String> DocList(ConfRoomActivity room) {
		ExpandableListAdapter a = ((ExpandableListView) room.findViewById(R.id.sharedoc_list)).getExpandableListAdapter();
		List<String> l = new ArrayList<String>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Groups and children are maps whose "TITLE" value is shown; a document with two pages
			// gives three entries: its name, then page 1 and page 2.
			l.add((String) ((Map<?, ?>) a.getGroup(g)).get("TITLE"));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				l.add((String) ((Map<?, ?>) a.getChild(g, c)).get("TITLE"));
			}
		}
		return l;
	}

	// the document window's page image (0), title (1) and labels (2)
	private static View Win(ConfRoomActivity room, int i) {
		// Index 0 is the page ImageView, 1 the title TextView, 2 the label TextView, all inside
		// the first child of docmode_layout.
		return ((ViewGroup) room.docmode_layout.getChildAt(0)).getChildAt(i);
	}

	private static String Title(ConfRoomActivity room) {
		return ((TextView) Win(room, 1)).getText().toString();
	}

	private static void Close(Participant p, String jid) throws Exception {
		MsgSharedDocEnd e = new MsgSharedDocEnd();
		e.mFileJid = jid;
		p.Send(Messages.Msg_SharedDocEnd, e);
	}

	// ---- files: send to all, offer, download ----
	@Test
	public void sentFileIsOfferedAndAnOfferedFileIsDownloaded() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Enter(mConf);
		File f = StoredFile("agenda.txt", "1. budget");
		Choose(room, f).findViewById(R.id.btn_save).performClick();
		Dialog d = Transfers(room);
		Until(() -> Rows(d).getAdapter().getCount() == 1);
		// Ann's own upload appears as a non-download row named by the file's name, and Bob
		// receives a FileTransMessage from Ann.
		assertTrue(!Row(d, 0).isDownload && Row(d, 0).mDesc.equals("agenda.txt"));
		MsgFileTransMessage offer = (MsgFileTransMessage) bob.ReadUntil(Messages.Msg_FileTransMessage);
		assertEquals("Ann", offer.mFromUser);
		assertEquals("agenda.txt", offer.mDesc);

		Offer(bob, "minutes.txt", "all agreed");
		Until(() -> Rows(d).getAdapter().getCount() == 2);
		assertEquals("Bob", Row(d, 1).mFromUser);
		Take(d, 1);
		Until(() -> room.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
		// downloadStatic 3 marks a finished download.
		assertEquals(3, Row(d, 1).downloadStatic);
		assertEquals("all agreed", Downloaded("minutes.txt"));
	}

	// ---- rules: the chair's ban, a failed upload or download ----
	@Test
	public void chairBanStopsSendingAndAFailedTransferIsToasted() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Enter(mConf);
		bob.TakeChair();
		// While the chair forbids transfers, "upload" only toasts the ban.
		bob.Send(Messages.Msg_FileTransForbid, true);
		Until(() -> V2Application.GetApplication().isTransferFileForbid());
		Dialog d = Transfers(room);
		d.findViewById(R.id.uploading).performClick();
		assertEquals(room.getString(R.string.file_transfer_forb_by_boss), ShadowToast.getTextOfLatestToast());

		bob.Send(Messages.Msg_FileTransForbid, false);
		Until(() -> !V2Application.GetApplication().isTransferFileForbid());
		File f = StoredFile("gone.txt", "x");
		View chooser = Choose(room, f);
		// Deleting the chosen file before saving makes the upload fail with a toast and adds no
		// row.
		f.delete();
		chooser.findViewById(R.id.btn_save).performClick();
		Until(() -> room.getString(R.string.trans_file_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Rows(d).getAdapter().getCount());

		// a download that can't be written goes back to waiting
		new File(V2Application.GetApplication().getExternalFilesDir(null), "busy.txt").mkdirs();
		Offer(bob, "busy.txt", "x");
		Until(() -> Rows(d).getAdapter().getCount() == 1);
		// Clearing toasts proves the failure toast comes from this download; downloadStatic 0
		// means back to waiting.
		ShadowToast.reset();
		Take(d, 0);
		Until(() -> Row(d, 0).downloadStatic == 0);
		assertEquals(room.getString(R.string.trans_file_failed), ShadowToast.getTextOfLatestToast());
	}

	// ---- rule: taken files download one after another, in the order taken ----
	@Test
	public void downloadsRunInTheOrderTaken() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Enter(mConf);
		Offer(bob, "a.txt", "first");
		Offer(bob, "b.txt", "second");
		Dialog d = Transfers(room);
		Until(() -> Rows(d).getAdapter().getCount() == 2);
		ConfRoomActivity.FileUploadAndDownload a = Row(d, 0), b = Row(d, 1);
		// Row 1 is taken before row 0, so b must finish first.
		Take(d, 1);
		Take(d, 0);
		// Main-looper tasks run one at a time for up to 500 rounds of 10 ms, stopping as soon as
		// either download reaches 3, so the first finisher is caught before the second can
		// complete.
		for (int i = 0; i < 500 && a.downloadStatic != 3 && b.downloadStatic != 3; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).runOneTask();
		}
		assertEquals(3, b.downloadStatic);
		assertNotEquals(3, a.downloadStatic);
		Until(() -> a.downloadStatic == 3);
		assertEquals("first", Downloaded("a.txt"));
		assertEquals("second", Downloaded("b.txt"));
	}

	// ---- shared documents: list, page, label, close ----
	@Test
	public void sharedDocumentIsListedShownLabelledAndClosed() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Enter(mConf);
		Share(bob, "doc1", "/docs/plan.pdf", 2);
		Until(() -> V2Application.GetApplication().mSharedManager != null);
		room.findViewById(R.id.radio_document).performClick();
		String page = room.getString(R.string.page_num);
		// "/docs/plan.pdf" is listed by its file name, and page titles join page_num and the page
		// number.
		assertEquals(List.of("plan.pdf", page + ":1", page + ":2"), DocList(room));
		Until(() -> ((ImageView) Win(room, 0)).getDrawable() != null);
		// The title is "name  page/total" with two spaces.
		assertEquals("plan.pdf  1/2", Title(room));

		MsgSharedDocLabel label = new MsgSharedDocLabel();
		label.mFileJid = "doc1";
		label.mPage = 0;
		label.mText = "check Q3";
		bob.Send(Messages.Msg_SharedDocLabel, label);
		Until(() -> ((TextView) Win(room, 2)).getText().toString().equals("check Q3"));

		// the sharer turns to page 2: it is shown and its row marked, also when the tab is opened again
		MsgSharedDocChange turn = new MsgSharedDocChange();
		turn.mFileJid = "doc1";
		turn.mPage = 1;
		bob.Send(Messages.Msg_SharedDocChange, turn);
		// mPage is zero-based: page 1 is shown as "2/2" and mCurrentPageNum becomes 2.
		Until(() -> Title(room).equals("plan.pdf  2/2"));
		assertEquals(2, room.mCurrentPageNum);
		// Switching tabs away and back must keep the turned page rather than reset to the first.
		room.findViewById(R.id.radio_userlist).performClick();
		room.findViewById(R.id.radio_document).performClick();
		assertEquals("plan.pdf  2/2", Title(room));

		Close(bob, "doc1");
		Until(() -> room.getString(R.string.server_close_shareddoc).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!V2Application.GetApplication().mSharedManager.HasSharedDoc());
		// nothing left to show: back to the participant list
		assertEquals(View.GONE, room.docmode_layout.getVisibility());
		assertTrue(room.findViewById(R.id.listview).isShown());
	}

	// ---- rule: closing one document keeps the others, and the remaining one is shown ----
	@Test
	public void closingADocumentRemovesOnlyIt() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Enter(mConf);
		// A whiteboard share with zero pages is listed under the white_board_share string with no
		// page rows.
		Share(bob, "wb1", "wbSharing", 0);
		Share(bob, "doc2", "/docs/notes.pdf", 1);
		Until(() -> V2Application.GetApplication().mSharedManager != null
				&& V2Application.GetApplication().mSharedManager.mDocList.size() == 2);
		room.findViewById(R.id.radio_document).performClick();
		String board = room.getString(R.string.white_board_share);
		assertEquals(List.of(board, "notes.pdf", room.getString(R.string.page_num) + ":1"), DocList(room));

		Until(() -> Title(room).equals("notes.pdf  1/1"));
		Close(bob, "doc2");
		Until(() -> DocList(room).equals(List.of(board)));
		assertEquals(View.VISIBLE, room.docmode_layout.getVisibility());
		// the remaining one takes the closed one's place, now and when the tab is opened again
		assertEquals(board + "  1/1", Title(room));
		room.findViewById(R.id.radio_userlist).performClick();
		room.findViewById(R.id.radio_document).performClick();
		assertEquals(board + "  1/1", Title(room));
	}
}
