/*
 * Robolectric tests of file helpers. They check that Storage maps message types, media types and
 * tags to folders under the app's files directory and rejects names that would escape them. They
 * also cover the media download URL, DataUtils mime and file-type lookups by extension, null
 * results for files that cannot be read as video or bytes, and copyFile creating parent folders
 * and overwriting.
 */
package team.uplink.app.model.util;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import team.uplink.app.AppReset;
import team.uplink.app.MyApplication;
import team.uplink.app.model.manager.db.DbTagsManager;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.model.objects.enums.MediaType;
import team.uplink.app.model.util.DataUtils.FileType;
import team.uplink.app.model.util.MediaUtils.Storage;
import team.uplink.app.mqtt.objects.enums.MessageType;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    /**
     * The files directory after the reset, which every expected path starts with.
     */
    private String mFiles;

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        mFiles = MyApplication.getContext().getFilesDir().toString();
    }

    @Test
    public void storagePathsStayInTheirTypesFolder() {
        assertEquals(mFiles + "/images/a.jpg", Storage.getStoragePath(MessageType.IMAGE, "a.jpg"));
        // ATTACHMENT goes to the videos folder, the same folder as MediaType.VIDEO.
        assertEquals(mFiles + "/videos/v1", Storage.getStoragePath(MessageType.ATTACHMENT, "v1"));
        assertEquals(mFiles + "/documents/d.pdf", Storage.getStoragePath(MessageType.FILE, "d.pdf"));
        assertEquals(mFiles + "/videos/v.mp4", Storage.getStoragePath(MediaType.VIDEO, "v.mp4"));
        // A media message's path depends only on its type and file name; the last argument does
        // not change it.
        assertEquals(mFiles + "/documents/d.pdf", Storage.getMediaMessageStoragePath(
                MediaUtils.getMediaMessage("d.pdf", MessageType.FILE, "chat/1", "Doc")));
        assertEquals(mFiles + "/images/p.jpg", Storage.getMediaMessageStoragePath(
                MediaUtils.getMediaMessage("p.jpg", MessageType.IMAGE, "chat/1", "")));
        DbTagsManager.insertTag(new Tag("tag1", "My Team"), true);
        // With a tag id the file goes under documents, into a folder named after the stored tag's
        // name with the space turned into an underscore: "My Team" becomes "My_Team".
        assertEquals(mFiles + "/documents/My_Team/f.txt", Storage.getStoragePath("f.txt", "tag1"));

        // Names that resolve outside the type folder throw IllegalArgumentException. "a/../../x"
        // also throws, because it climbs two levels from a single folder.
        assertThrows(IllegalArgumentException.class, () -> Storage.getStoragePath(MessageType.IMAGE, "../x"));
        assertThrows(IllegalArgumentException.class, () -> Storage.getStoragePath(MediaType.FILE, "a/../../x"));
        assertThrows(IllegalArgumentException.class, () -> Storage.getMediaMessageStoragePath(
                MediaUtils.getMediaMessage("../../x", MessageType.VIDEO, "chat/1", "")));
        DbTagsManager.insertTag(new Tag("tag2", ".."), true);
        // A tag named ".." would point the folder at documents' parent, so it throws as well.
        assertThrows(IllegalArgumentException.class, () -> Storage.getStoragePath("f.txt", "tag2"));
    }

    @Test
    public void mediaGetUrlCarriesItsId() {
        assertEquals("https://broker.example:8042/v1/f?x=abc", MediaUtils.getMediaGetUrl("abc"));
    }

    @Test
    public void mimeAndFileTypes() {
        assertEquals("application/pdf", DataUtils.getMimeType("a.pdf"));
        assertEquals("image/jpeg", DataUtils.getMimeType("a.jpg"));
        assertEquals("application/apk", DataUtils.getMimeType("app.apk"));
        assertEquals("*/*", DataUtils.getMimeType("noext"));

        // Extension matching ignores case and the leading path. A name ending in a dot has an
        // empty extension and gives UNKNOWN.
        assertEquals(FileType.EXCEL, DataUtils.getFileType("/x/sheet.XLSX"));
        assertEquals(FileType.VIDEO, DataUtils.getFileType("clip.mp4"));
        assertEquals(FileType.APK, DataUtils.getFileType("app.apk"));
        assertEquals(FileType.UNKNOWN, DataUtils.getFileType("archive.zip"));
        assertEquals(FileType.UNKNOWN, DataUtils.getFileType("name."));
        assertEquals(FileType.VIDEO, DataUtils.getFileTypeFromId("abc.mp4"));
        // A null id gives UNKNOWN instead of throwing.
        assertEquals(FileType.UNKNOWN, DataUtils.getFileTypeFromId(null));
    }

    @Test
    public void unreadableFilesGiveNoBytes() throws Exception {
        File text = new File(mFiles, "notes.txt");
        Files.write(text.toPath(), "no video".getBytes());
        // The text file cannot be read as video, so both the thumbnail and the preview come back
        // null rather than throwing.
        assertNull(MediaUtils.getVideoThumbnail(text.getPath(), 3));
        assertNull(MediaUtils.getVideoPreview(text.getPath()));
        // A folder can't be opened as a file
        assertNull(DataUtils.fileToBytes(new File(mFiles)));
    }

    @Test
    public void copyFileMakesFoldersAndOverwrites() throws Exception {
        byte[] big = new byte[3000];
        // Random bytes with seed 1, so the content is the same on every run.
        new Random(1).nextBytes(big);
        File from = new File(mFiles, "from.bin");
        Files.write(from.toPath(), big);
        // The parent folders new/dir do not exist yet, so copyFile has to create them.
        File to = new File(mFiles, "new/dir/to.bin");
        DataUtils.copyFile(from.toString(), to.toString());
        assertArrayEquals(big, Files.readAllBytes(to.toPath()));

        // The second source is shorter, so the target must end up exactly 2 bytes long with
        // nothing left of the older 3000.
        Files.write(from.toPath(), new byte[]{7, 8});
        DataUtils.copyFile(from.toString(), to.toString());
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(to.toPath()));
    }
}
