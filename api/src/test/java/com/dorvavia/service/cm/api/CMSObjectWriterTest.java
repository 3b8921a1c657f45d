/*
 * Checks the byte layout that the static CMSObjectWriter methods produce for each api type. It
 * writes values into one in-memory DataOutputStream and reads them back field by field with
 * expect. Values.of builds the objects, so each getter gives one fixed value and unset ones give
 * 0, false or null. In these records a true second argument puts a presence boolean first, and a
 * null object then writes only false. Each record starts with its class version id, and unset
 * object fields inside a record show up as a lone false.
 */
package com.dorvavia.service.cm.api;

import static com.dorvavia.service.cm.api.CMSObjectWriter.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.dorvavia.service.cm.api.batch.BatchResult;
import com.dorvavia.service.cm.api.batch.ChangelistMetadata;
import com.dorvavia.service.cm.api.batch.ChangelistResult;
import com.dorvavia.service.cm.api.content.ContentDataRead;
import com.dorvavia.service.cm.api.content.ContentHistory;
import com.dorvavia.service.cm.api.content.ContentInfo;
import com.dorvavia.service.cm.api.content.ContentTransfer;
import com.dorvavia.service.cm.api.content.ContentTransferCommand;
import com.dorvavia.service.cm.api.content.ContentTransferFilter;
import com.dorvavia.service.cm.api.content.MajorInfo;
import com.dorvavia.service.cm.api.content.VersionInfo;
import com.dorvavia.service.cm.api.event.EventId;
import com.dorvavia.service.cm.api.event.EventInfo;
import com.dorvavia.service.cm.api.file.FileInfo;
import com.dorvavia.service.cm.api.lock.LockInfo;
import com.dorvavia.service.cm.api.view.ViewEntry;
import com.dorvavia.service.cm.api.view.ViewInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import org.junit.Test;

public class CMSObjectWriterTest {
    /**
     * All checks in a test share this stream. DataOutputStream keeps no buffer of its own, so
     * writes reach _bytes at once and expect can read them without a flush.
     */
    private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
    private final DataOutputStream _out = new DataOutputStream(_bytes);

    /**
     * Fixed ids whose expected records are built by cid() and rcid().
     */
    private static final ContentId CID = Values.of(ContentId.class, "getMajor", 1, "getMinor", 2);
    private static final RealContentId RCID =
        Values.of(RealContentId.class, "getMajor", 1, "getMinor", 2, "getCommitId", 3L);

    /**
     * A string as writeRawString writes it: its byte count, then its UTF-8 bytes.
     */
    private static final class Raw {
        final String _text;

        Raw(String text) {
            _text = text;
        }
    }

    /**
     * Reads back what was written, item by item (Integer, Long, Boolean, a String as writeUTF
     * writes it, a Raw, raw bytes, or an Object[] of items), checks that nothing is left, and starts anew.
     */
    private void expect(Object... items) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(_bytes.toByteArray()));
        read(in, items);
        assertEquals("bytes left over", 0, in.available());
        // Clearing the buffer lets the next group of writes be checked alone, starting from
        // position zero.
        _bytes.reset();
    }

    /**
     * The Java type of each item picks how it is read, so 3 checks a four-byte int and 3L an
     * eight-byte long. A String is read with readUTF and its two-byte length, while a Raw carries
     * a four-byte length. Any other item is cast to Object[] and read in place as a nested record,
     * so an unexpected type fails with ClassCastException.
     */
    private static void read(DataInputStream in, Object[] items) throws IOException {
        for (Object item : items) {
            if (item instanceof Integer) {
                assertEquals(item, in.readInt());
            } else if (item instanceof Long) {
                assertEquals(item, in.readLong());
            } else if (item instanceof Boolean) {
                assertEquals(item, in.readBoolean());
            } else if (item instanceof String) {
                assertEquals(item, in.readUTF());
            } else if (item instanceof Raw) {
                byte[] text = new byte[in.readInt()];
                in.readFully(text);
                assertEquals(((Raw) item)._text, new String(text, StandardCharsets.UTF_8));
            } else if (item instanceof byte[]) {
                byte[] bytes = new byte[((byte[]) item).length];
                in.readFully(bytes);
                assertArrayEquals((byte[]) item, bytes);
            } else {
                read(in, (Object[]) item);
            }
        }
    }

    /**
     * The record of a real content id written without a presence flag: its class version id, then
     * major 1, minor 2 and commit id 3L as in RCID.
     */
    private static Object[] rcid() {
        return new Object[] {REALCONTENTID_CLASS_VERSION_ID, 1, 2, 3L};
    }

    /**
     * The same for CID, which has no commit id.
     */
    private static Object[] cid() {
        return new Object[] {CONTENTID_CLASS_VERSION_ID, 1, 2};
    }

    @Test
    public void writesIdsSubjectAndNullMarkers() throws IOException {
        // With the flag false, no presence boolean is written. With it true, a null writes only
        // false and a value writes true before its record.
        writeContentId(_out, false, CID);
        expect(cid());

        writeContentId(_out, true, null);
        expect(false);

        writeRealContentId(_out, true, RCID);
        expect(true, rcid());

        writeCMSubject(_out, false,
            Values.of(CMSubject.class, "getPrincipal", "user", "getClientId", "gateway"));
        // The principal and the client id each follow a true; the false between them stands for a
        // getter the proxy leaves null.
        expect(CMSUBJECT_CLASS_VERSION_ID, true, "user", false, true, "gateway");

        writeString(_out, true, "text");
        writeString(_out, true, null);
        writeString(_out, false, "plain");
        // A string value goes out as its class version id and a Raw, so its length takes four
        // bytes, unlike the writeUTF strings inside records.
        expect(true, STRING_CLASS_VERSION_ID, new Raw("text"), false, STRING_CLASS_VERSION_ID,
            new Raw("plain"));

        writeint(_out, true, 5);
        writelong(_out, true, 6L);
        writeboolean(_out, true, true);
        writeArrayHeader(_out, true, new int[3]);
        writeArrayHeader(_out, true, null);
        // For the primitive and array writers, a true flag writes the class version id first. An
        // array header then gives the length, 3 here, and a null array gives false alone.
        expect(INTEGER_CLASS_VERSION_ID, 5, LONG_CLASS_VERSION_ID, 6L, BOOLEAN_CLASS_VERSION_ID,
            true, true, ARRAY_HEADER_ID, 3, false);

        // Asking for a header of anything but an array is refused with an IOException.
        assertThrows(IOException.class, () -> writeArrayHeader(_out, false, "not an array"));
    }

    private static ContentInfo contentInfo() {
        return Values.of(ContentInfo.class, "getCreationTime", 100L, "isVersionedContent", true,
            "getExternalId", "ext", "getAclId", CID, "getContentId", CID);
    }

    /**
     * The creation time and versioned flag lead, and the external id follows its true. The two
     * falses stand for unset getters. Then one content id comes with a presence flag and the next
     * without one, and a last unset field gives false.
     */
    private static Object[] contentInfoRecord() {
        return new Object[] {CONTENTINFO_CLASS_VERSION_ID, 100L, true, true, "ext", false, false,
            true, cid(), cid(), false};
    }

    private static VersionInfo versionInfo() {
        return Values.of(VersionInfo.class, "getVersion", 4, "getCommittedTime", 200L,
            "getCommittedBy", "editor", "getRealContentId", RCID);
    }

    private static Object[] versionInfoRecord() {
        // Version 4 and time 200L come first, then the committer after its true, a false for an
        // unset field, and the real content id with no flag of its own.
        return new Object[] {VERSIONINFO_CLASS_VERSION_ID, 4, 200L, true, "editor", false, rcid()};
    }

    private static ContentDataRead contentData() {
        return Values.of(ContentDataRead.class,
            "getComponentGroupNames", new String[] {"text"},
            "getComponentNames", new String[] {"title"},
            "getComponent", "Hello",
            "getContentReferenceGroupNames", new String[] {"refs"},
            "getContentReferenceNames", new String[] {"real"},
            "getContentReference", RCID,
            "getFileGroupNames", new String[0]);
    }

    private static Object[] contentDataRecord() {
        // Each name list is a count and then the names, and the component value is a Raw. The file
        // groups count 0, and the final false is the unset real content id.
        return new Object[] {CONTENTDATA_CLASS_VERSION_ID, 1, "text", 1, "title", new Raw("Hello"),
            1, "refs", 1, "real", true, rcid(), 0, false};
    }

    @Test
    public void writesContentInfoVersionInfoDataAndTransfer() throws IOException {
        writeContentInfo(_out, false, contentInfo());
        expect(contentInfoRecord());

        writeVersionInfo(_out, false, versionInfo());
        expect(versionInfoRecord());

        writeContentDataRead(_out, false, contentData());
        expect(contentDataRecord());

        // Each getter answers the same whatever its arguments, so one group with one name is
        // enough to trace the nesting.
        ContentDataRead plainReference = Values.of(ContentDataRead.class,
            "getComponentGroupNames", new String[0], "getContentReferenceGroupNames",
            new String[] {"refs"}, "getContentReferenceNames", new String[] {"plain"},
            "getContentReference", CID, "getFileGroupNames", new String[] {"files"},
            "getFileNames", new String[] {"image"}, "getFile", "handle", "getRealContentId", RCID);
        writeContentDataRead(_out, false, plainReference);
        // Against contentDataRecord, a plain ContentId reference is marked false where a
        // RealContentId was marked true. The file value goes out with writeUTF, and the set real
        // content id now follows a true.
        expect(CONTENTDATA_CLASS_VERSION_ID, 0, 1, "refs", 1, "plain", false, cid(), 1, "files", 1,
            "image", "handle", true, rcid());

        writeContentTransfer(_out, true, Values.of(ContentTransfer.class, "getStatusCode",
            StatusCode.OK, "getRealContentId", RCID, "getVersionInfo", versionInfo()));
        // The status code comes first. The real content id and the version info each follow a
        // true, with a false for each of the two getters left unset.
        expect(true, CONTENTTRANSFER_CLASS_VERSION_ID, StatusCode.OK, true, rcid(), false, true,
            versionInfoRecord(), false);
    }

    @Test
    public void writesCommandHistoryAndBatchResult() throws IOException {
        writeContentTransferCommand(_out, false, Values.of(ContentTransferCommand.class,
            "getCommand", ContentTransferCommand.CMD_UPDATE, "getMajor", 1,
            "getMaxVersionInfoHistoryHint", 10, "getKeepLock", true, "isExternalIdSet", true,
            "getLatestCommittedId", RCID, "getExternalId", "ext", "getViewIds", new int[] {0, 7}));
        // After major 1 and hint 10 comes the keep-lock true. The latest committed id and the
        // external id each follow a true, and the view ids end the record as a count, 2, and then
        // each id.
        expect(CONTENTTRANSFERCMD_CLASS_VERSION_ID, 3, 1, 10, true, false, false, true, true,
            rcid(), false, false, false, true, "ext", false, 2, 0, 7);

        writeContentHistory(_out, false, Values.of(ContentHistory.class, "getCreationTime", 100L,
            "isVersionedContent", true, "getExternalId", "ext", "getAclId", CID, "getContentId", CID,
            "getVersionInfos", new VersionInfo[] {versionInfo()}));
        // A history holds the same fields as a content info record built from the same getters,
        // then a count and each version info record.
        expect(CONTENTHISTORY_CLASS_VERSION_ID, contentInfoRecord(), 1, versionInfoRecord());

        writeBatchResult(_out, false, Values.of(BatchResult.class, "getServerTimeStamp", 3L,
            "getFirstServerTimeStamp", 1L, "getLastServerTimeStamp", 2L, "size", 1,
            "getTransferObject", Values.of(ContentTransfer.class, "getStatusCode", 40400)));
        // The three time stamps come first, then the count from size() and that many transfer
        // records, all from the one transfer object the proxy returns. With only a status code
        // set, its four object fields are each a false.
        expect(BATCHRESULT_CLASS_VERSION_ID, 3L, 1L, 2L, 1, CONTENTTRANSFER_CLASS_VERSION_ID, 40400,
            false, false, false, false);
    }

    @Test
    public void writesViewEventChangelistFileMajorLockAndFilter() throws IOException {
        writeViewEntry(_out, false, Values.of(ViewEntry.class, "getViewTime", 5L,
            "getRealContentId", RCID));
        writeViewInfo(_out, false, Values.of(ViewInfo.class, "getId", 7, "getName", "web"));
        expect(VIEWENTRY_CLASS_VERSION_ID, 5L, false, rcid(), VIEWINFO_CLASS_VERSION_ID, 7, "web");

        EventId eventId = Values.of(EventId.class, "getId", 42L);
        EventInfo event = Values.of(EventInfo.class, "getId", eventId, "getEventType",
            EventInfo.UPDATED, "getView", EventInfo.ALL_VIEWS, "getContentId", CID, "getVersion",
            3L, "getTimestamp", 9L);
        // The event id follows a true and carries its own class version id; the event type, view,
        // content id, version and time stamp follow it.
        Object[] eventRecord = {EVENTINFO_CLASS_VERSION_ID, true, EVENTID_CLASS_VERSION_ID, 42L, 1,
            -2, cid(), 3L, 9L};
        writeEventInfo(_out, false, event);
        expect(eventRecord);

        writeChangelistMetadata(_out, false, Values.of(ChangelistMetadata.class,
            "getHandledBucketSizes", new int[] {10, 100}, "getFirstEventId", eventId));
        // Bucket sizes go out as a count and each size. The first event id carries no flag, and
        // the unset getter after it gives false.
        expect(CHANGELISTMETADATA_CLASS_VERSION_ID, 2, 10, 100, EVENTID_CLASS_VERSION_ID, 42L, false);

        // One iterator is made, and the proxy hands back that same object on every call, so the
        // record can hold only the one event it yields.
        Iterator<EventInfo> events = Arrays.asList(event).iterator();
        writeChangelistResult(_out, false, Values.of(ChangelistResult.class, "getNextEventId",
            eventId, "size", 1, "iterator", events));
        // An unset field gives false before the next event id's true, and the count from size() is
        // followed by the full event record.
        expect(CHANGELIST_RESULT_CLASS_VERSION_ID, false, true, EVENTID_CLASS_VERSION_ID, 42L, 1,
            eventRecord);

        writeFileInfo(_out, false, Values.of(FileInfo.class, "getURI", "pfs://id/1/c2/02/3/a",
            "getLength", 10L, "getCreationTime", 1L, "getModifiedTime", 2L, "getAccessTime", 3L,
            "getChecksum", new byte[] {9}));
        writeFileInfo(_out, false, Values.of(FileInfo.class, "getMimeType", "image/png",
            "getURI", "u"));
        // With no mime type, the first record starts with false, and the checksum follows its true
        // as its bytes. In the second, the mime type follows a true as a Raw, the four times are
        // 0L and the null checksum is a false.
        expect(FILEINFO_CLASS_VERSION_ID, false, "pfs://id/1/c2/02/3/a", 10L, 1L, 2L, 3L, true,
            new byte[] {9}, FILEINFO_CLASS_VERSION_ID, true, new Raw("image/png"), "u", 0L, 0L, 0L,
            0L, false);

        writeMajorInfo(_out, false, Values.of(MajorInfo.class, "getId", 1, "getName", "articles"));
        writeLockInfo(_out, false, Values.of(LockInfo.class, "getLockTimeoutTime", 8L,
            "getLocked", CID));
        // The lock record holds its timeout, then the locked id after a true, and false for the
        // unset locker.
        expect(MAJORINFO_CLASS_VERSION_ID, 1, "articles", LOCKINFO_CLASS_VERSION_ID, 8L, true,
            cid(), false);

        writeContentTransferFilter(_out, true, Values.of(ContentTransferFilter.class,
            "getIncludeContentInfo", true, "getIncludeContentData", true));
        writeContentTransferFilter(_out, true, null);
        writeContentTransferFilter(_out, false, Values.of(ContentTransferFilter.class,
            "getIncludeVersionInfo", true));
        // The include flags are packed into one int: content info and content data together give
        // 5, and version info alone gives 2. A null filter is false alone.
        expect(true, CONTENTTRANSFERFILTER_CLASS_VERSION_ID, 5, false,
            CONTENTTRANSFERFILTER_CLASS_VERSION_ID, 2);
    }

    @Test
    public void writesExceptionsAndStreamMarker() throws IOException {
        writeCMSServerException(_out, false, new CMSServerException(50000, "down"));
        writeCMSSecurityException(_out, true, new CMSSecurityException(40300, "no"));
        writeCMSNotFoundException(_out, true, null);
        writeCMSConflictException(_out, false, new CMSConflictException(40902, "locked"));
        // Each exception record is its class version id, the status code and the message as a Raw;
        // a null not-found exception writes only false.
        expect(CMSSERVEREXCEPTION_CLASS_VERSION_ID, 50000, new Raw("down"), true,
            CMSSECURITYEXCEPTION_CLASS_VERSION_ID, 40300, new Raw("no"), false,
            CMSCONFLICTEXCEPTION_CLASS_VERSION_ID, 40902, new Raw("locked"));
        // No not-found record is written above, so this checks that its id is not the one the
        // conflict record carries.
        assertNotEquals(CMSNOTFOUNDEXCEPTION_CLASS_VERSION_ID,
            CMSCONFLICTEXCEPTION_CLASS_VERSION_ID);

        writeIOException(_out, false, new IOException("broken"));
        writeIOException(_out, false, new IOException());
        // An IOException's message is optional: true and a Raw when there is one, false alone when
        // there is none.
        expect(IOEXCEPTION_CLASS_VERSION_ID, true, new Raw("broken"), IOEXCEPTION_CLASS_VERSION_ID,
            false);

        writeInputStream(_out, true, new ByteArrayInputStream(new byte[] {1}));
        writeInputStream(_out, true, null);
        writeInputStream(_out, false, new ByteArrayInputStream(new byte[0]));
        // Only the marker goes out. The first stream's one byte is not in the output, and expect
        // fails on leftover bytes, so this call does not write the content. A null stream gives
        // false, and an empty one with the flag false gives just the id.
        expect(true, INPUTSTREAM_CLASS_VERSION_ID, false, INPUTSTREAM_CLASS_VERSION_ID);
    }
}
