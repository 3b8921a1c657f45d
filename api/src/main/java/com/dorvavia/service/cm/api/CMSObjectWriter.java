/*
 * Serializes the content-management API's value objects, ids and exceptions to a DataOutput as a
 * tagged binary stream. Most writers share one pattern. When nullAllowed is true, a boolean
 * presence flag comes first and nothing more follows for null; otherwise an int class id is
 * written, then the object's fields in a fixed order. Composite objects call the sibling writers
 * for their parts, so a record's layout is the concatenation of its parts' layouts, and a reader
 * must consume fields in exactly this order. Strings go out either through DataOutput.writeUTF or
 * as a UTF-8 byte array with a byte-length prefix, and stream bodies go out as length-prefixed
 * blocks whose last length is negated.
 */
package com.dorvavia.service.cm.api;

import com.dorvavia.common.io.StreamUtil;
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

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Iterator;

public class CMSObjectWriter
{
    /**
     * Charset used by writeRawString to turn strings into bytes; the reading side must decode with
     * the same charset, so changing it changes the wire format.
     */
    public static String STRING_ENCODING = "UTF-8";

    /**
     * Each record begins with one of these ints so a reader can tell which type follows; the
     * values are part of the wire format and must stay equal to the ones the reader expects.
     */
    public static int CONTENTID_CLASS_VERSION_ID = -889323519;
    public static int REALCONTENTID_CLASS_VERSION_ID = -889323518;
    public static int CMSUBJECT_CLASS_VERSION_ID = -889323517;
    public static int CONTENTINFO_CLASS_VERSION_ID = -889323503;
    public static int VERSIONINFO_CLASS_VERSION_ID = -889323502;
    public static int CONTENTDATA_CLASS_VERSION_ID = -889323501;
    public static int CONTENTTRANSFER_CLASS_VERSION_ID = -889323500;
    public static int CONTENTTRANSFERCMD_CLASS_VERSION_ID = -889323499;
    public static int CONTENTHISTORY_CLASS_VERSION_ID = -889323498;
    public static int CONTENTTRANSFERFILTER_CLASS_VERSION_ID = -889323497;
    public static int BATCHRESULT_CLASS_VERSION_ID = -889323231;
    public static int VIEWENTRY_CLASS_VERSION_ID = -889323471;
    public static int VIEWINFO_CLASS_VERSION_ID = -889323470;
    public static int FILEINFO_CLASS_VERSION_OLD_ID = -889323439;
    public static int EXTENDED_FILEINFO_CLASS_VERSION_OLD_ID = -889323438;
    public static int FILEINFO_CLASS_VERSION_ID = -889323437;
    public static int EXTENDED_FILEINFO_CLASS_VERSION_ID = -889323436;
    public static int MAJORINFO_CLASS_VERSION_ID = -889323423;
    public static int LOCKINFO_CLASS_VERSION_ID = -889323407;
    public static int EVENTID_CLASS_VERSION_ID = -889323392;
    public static int EVENTINFO_CLASS_VERSION_ID = -889323391;
    public static int CHANGELISTMETADATA_CLASS_VERSION_ID = -889323390;
    public static int CHANGELIST_RESULT_CLASS_VERSION_ID = -889323389;
    public static int CMSSERVEREXCEPTION_CLASS_VERSION_ID = -889290751;
    public static int CMSSECURITYEXCEPTION_CLASS_VERSION_ID = -889290750;
    public static int CMSNOTFOUNDEXCEPTION_CLASS_VERSION_ID = -889290749;
    public static int CMSCONFLICTEXCEPTION_CLASS_VERSION_ID = -889290748;
    public static int INTEGER_CLASS_VERSION_ID = -1091633151;
    public static int LONG_CLASS_VERSION_ID = -1091633150;
    public static int BOOLEAN_CLASS_VERSION_ID = -1091633149;
    public static int STRING_CLASS_VERSION_ID = -1091633148;
    public static int INPUTSTREAM_CLASS_VERSION_ID = -1091633147;
    public static int IOEXCEPTION_CLASS_VERSION_ID = -1091600383;

    /**
     * Written by writeArrayHeader just before the array's length.
     */
    public static int ARRAY_HEADER_ID = -892469248;
    /**
     * Block size used by the two-argument writeBlockByteStream; each full block then occupies 1024
     * bytes on the wire, 4 for the length prefix and 1020 of data.
     */
    public static int DEFAULT_BLOCK_SIZE = 1020;

    /**
     * Writes the INTEGER id and the value with no presence flag, so this record is always 8 bytes.
     */
    public static void writeint(DataOutput dataOutput, boolean nullAllowed, int value)
        throws IOException
    {
        dataOutput.writeInt(CMSObjectWriter.INTEGER_CLASS_VERSION_ID);
        dataOutput.writeInt(value);
    }

    /**
     * Writes the LONG id and the 8-byte value with no presence flag, 12 bytes in all.
     */
    public static void writelong(DataOutput dataOutput, boolean nullAllowed, long value)
        throws IOException
    {
        dataOutput.writeInt(CMSObjectWriter.LONG_CLASS_VERSION_ID);
        dataOutput.writeLong(value);
    }

    /**
     * Writes the BOOLEAN id followed by a single byte, with no presence flag.
     */
    public static void writeboolean(DataOutput dataOutput, boolean nullAllowed, boolean value)
        throws IOException
    {
        dataOutput.writeInt(CMSObjectWriter.BOOLEAN_CLASS_VERSION_ID);
        dataOutput.writeBoolean(value);
    }

    /**
     * With nullAllowed the presence flag comes first; the string then follows as the STRING id
     * plus a length-prefixed UTF-8 body, which carries no second flag because nullness is already
     * settled.
     */
    public static void writeString(DataOutput dataOutput, boolean nullAllowed, String string)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, string)) {
            dataOutput.writeInt(STRING_CLASS_VERSION_ID);
            writeRawString(dataOutput, false, string);
        }
    }

    /**
     * Writes only the header (id and length). Throws for a non-array so a scalar never gets an
     * array header; a null array with nullAllowed writes only the false presence flag.
     */
    public static void writeArrayHeader(
            DataOutput dataOutput, boolean nullAllowed, Object arrayObject)
        throws IOException
    {
        if (arrayObject != null && !arrayObject.getClass().isArray()) {
            throw new IOException("Can't write array header for non-array object " + arrayObject);
        }

        if (!nullAllowed || writeObjectStatus(dataOutput, arrayObject)) {
            // Array.getLength gives the element count for any array type, including primitive
            // arrays; the elements themselves are left to the caller to write after this header.
            int arrayLength = Array.getLength(arrayObject);

            dataOutput.writeInt(ARRAY_HEADER_ID);
            dataOutput.writeInt(arrayLength);
        }
    }

    /**
     * ContentId layout is the class id, the major int, then the minor int.
     */
    public static void writeContentId(DataOutput dataOutput, boolean nullAllowed, ContentId cId)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, cId)) {
            dataOutput.writeInt(CONTENTID_CLASS_VERSION_ID);

            dataOutput.writeInt(cId.getMajor());
            dataOutput.writeInt(cId.getMinor());
        }
    }

    /**
     * Same layout as a ContentId plus the commit id as a long; only the class id tells a reader
     * which of the two it is reading.
     */
    public static void writeRealContentId(DataOutput dataOutput, boolean nullAllowed,
            RealContentId realCId)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, realCId)) {
            dataOutput.writeInt(REALCONTENTID_CLASS_VERSION_ID);
            dataOutput.writeInt(realCId.getMajor());
            dataOutput.writeInt(realCId.getMinor());
            dataOutput.writeLong(realCId.getCommitId());
        }
    }

    public static void writeCMSubject(DataOutput dataOutput, boolean nullAllowed, CMSubject cms)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, cms)) {
            dataOutput.writeInt(CMSUBJECT_CLASS_VERSION_ID);
            // Each of the three strings is optional and carries its own presence flag.
            writeUTF(dataOutput, true, cms.getPrincipal());
            writeUTF(dataOutput, true, cms.getPublicCredentials());
            writeUTF(dataOutput, true, cms.getClientId());
        }
    }

    public static void writeContentInfo(DataOutput dataOutput, boolean nullAllowed,
            ContentInfo cInfo)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, cInfo)) {
            dataOutput.writeInt(CONTENTINFO_CLASS_VERSION_ID);
            // Field order is creation time, versioned flag, two optional strings, optional
            // security and ACL ids, a required content id, then an optional latest committed id.
            dataOutput.writeLong(cInfo.getCreationTime());
            dataOutput.writeBoolean(cInfo.isVersionedContent());
            writeUTF(dataOutput, true, cInfo.getExternalId());
            writeUTF(dataOutput, true, cInfo.getCreatedBy());
            writeContentId(dataOutput, true, cInfo.getSecurityId());
            writeContentId(dataOutput, true, cInfo.getAclId());
            // Written with nullAllowed false, so there is no presence flag and the content id must
            // be non-null.
            writeContentId(dataOutput, false, cInfo.getContentId());
            writeRealContentId(dataOutput, true, cInfo.getLatestCommittedId());
        }
    }

    public static void writeVersionInfo(DataOutput dataOutput, boolean nullAllowed,
            VersionInfo vInfo)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, vInfo)) {
            dataOutput.writeInt(VERSIONINFO_CLASS_VERSION_ID);
            dataOutput.writeInt(vInfo.getVersion());
            dataOutput.writeLong(vInfo.getCommittedTime());
            writeUTF(dataOutput, true, vInfo.getCommittedBy());
            writeRealContentId(dataOutput, true, vInfo.getPreviousVersion());
            // The real content id is required here, while the previous version above is optional.
            writeRealContentId(dataOutput, false, vInfo.getRealContentId());
        }
    }

    public static void writeViewEntry(DataOutput dataOutput, boolean nullAllowed,
        ViewEntry ve)
    throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, ve)) {
            dataOutput.writeInt(VIEWENTRY_CLASS_VERSION_ID);
            dataOutput.writeLong(ve.getViewTime());
            writeUTF(dataOutput, true, ve.getInsertedBy());
            writeRealContentId(dataOutput, false, ve.getRealContentId());
        }
    }

    public static void writeViewInfo(DataOutput dataOutput, boolean nullAllowed,
        ViewInfo vi)
    throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, vi)) {
            dataOutput.writeInt(VIEWINFO_CLASS_VERSION_ID);
            dataOutput.writeInt(vi.getId());
            // The view name goes through DataOutput.writeUTF directly, with no presence flag, so
            // it must be non-null and encode to at most 65535 bytes.
            dataOutput.writeUTF(vi.getName());
        }
    }

    public static void writeEventInfo(DataOutput dataOutput, boolean nullAllowed, EventInfo eInfo)
            throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, eInfo)) {
            dataOutput.writeInt(EVENTINFO_CLASS_VERSION_ID);
            // The event id is optional here, while the content id below is required.
            writeEventId(dataOutput, true, eInfo.getId());
            dataOutput.writeInt(eInfo.getEventType());
            dataOutput.writeInt(eInfo.getView());
            writeContentId(dataOutput, false, eInfo.getContentId());
            dataOutput.writeLong(eInfo.getVersion());
            dataOutput.writeLong(eInfo.getTimestamp());
        }
    }

    public static void writeEventId(DataOutput dataOutput, boolean nullAllowed, EventId eventId)
            throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, eventId)) {
            dataOutput.writeInt(EVENTID_CLASS_VERSION_ID);
            dataOutput.writeLong(eventId.getId());
        }
    }

    public static void writeChangelistMetadata(DataOutput dataOutput, boolean nullAllowed,
        ChangelistMetadata stdChangeListMetadata)
    throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, stdChangeListMetadata)) {
            dataOutput.writeInt(CHANGELISTMETADATA_CLASS_VERSION_ID);
            // The bucket sizes go out as the array length followed by each int, so an empty array
            // costs 4 bytes.
            dataOutput.writeInt(stdChangeListMetadata.getHandledBucketSizes().length);
            for (int bucketSize : stdChangeListMetadata.getHandledBucketSizes()) {
                dataOutput.writeInt(bucketSize);
            }
            // The first event id is required; the latest is optional.
            writeEventId(dataOutput, false, stdChangeListMetadata.getFirstEventId());
            writeEventId(dataOutput, true, stdChangeListMetadata.getLatestEventId());
        }
    }

    public static void writeChangelistResult(DataOutput dataOutput, boolean nullAllowed,
        ChangelistResult changelistResult)
            throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, changelistResult)) {
            dataOutput.writeInt(CHANGELIST_RESULT_CLASS_VERSION_ID);
            writeEventId(dataOutput, true, changelistResult.getPreviousEventId());
            writeEventId(dataOutput, true, changelistResult.getNextEventId());
            // The count from size() precedes the entries and the reader relies on it, so the
            // iterator must yield exactly that many events.
            dataOutput.writeInt(changelistResult.size());
            Iterator<EventInfo> it = changelistResult.iterator();
            while (it.hasNext()) {
                writeEventInfo(dataOutput, false, it.next());
            }
        }
    }

    public static void writeInputStream(DataOutput dataOutput, boolean nullAllowed,
            InputStream inputStream)
        throws IOException
    {
        // Only the presence flag and the class id are written; the stream's bytes are neither read
        // nor written here.
        if (!writeNullMarker(dataOutput, nullAllowed, inputStream)) {
            dataOutput.writeInt(INPUTSTREAM_CLASS_VERSION_ID);
        }
    }

    public static void writeBlockByteStream(InputStream inputStream,
            DataOutput dout)
    throws IOException
    {
        // Uses DEFAULT_BLOCK_SIZE with no size limit.
        writeBlockByteStream(inputStream, DEFAULT_BLOCK_SIZE, dout);
    }

    public static void writeBlockByteStream(InputStream inputStream, int blockSize, DataOutput dout)
        throws IOException
    {
        // Long.MAX_VALUE as the chunk size means copying goes on until a read comes back short of
        // a full block.
        writeBlockByteStream(inputStream,blockSize, Long.MAX_VALUE, dout);
    }

    /*
     * Writes at most chunkSize bytes as blocks, each prefixed by its length;
     * the last block is prefixed by its negated length to mark the end.
     */
    public static void writeBlockByteStream(InputStream inputStream, int blockSize,
            long chunkSize, DataOutput dout)
        throws IOException
    {
        // readBytes holds the count from the last read; totalRead is the number of bytes still
        // allowed to be written, not the number read so far.
        int readBytes = 0;
        long totalRead = chunkSize;

        // A limit below the block size shrinks the buffer to that limit. For example, chunkSize
        // 300 with blockSize 1020 gives a 300-byte buffer, and the loop below is skipped.
        if (totalRead < blockSize)
            blockSize = (int)totalRead;

        byte[] buffer = new byte[blockSize];

        // Full blocks go out only while more than one block's worth is still allowed and each read
        // fills the whole buffer; a short read ends the loop with its count kept in readBytes.
        while (totalRead > blockSize &&
               (readBytes = StreamUtil.readFully(inputStream, buffer)) == blockSize) {
            totalRead -= readBytes;
            // Resetting to 0 records that the loop ended on the limit rather than on a short read,
            // so the step after the loop knows one more read is needed.
            readBytes = 0;
            dout.writeInt(blockSize);
            dout.write(buffer);
        }

        // Example with chunkSize 2500 and blockSize 1020: two full blocks leave totalRead at 460,
        // the buffer shrinks to 460 and this read fetches the tail. With no limit and a 2500-byte
        // stream, the third loop read already returns 460, so this step is skipped.
        if (totalRead > 0 && readBytes == 0) {
            if (totalRead < buffer.length)
                buffer = new byte[(int)totalRead];
            readBytes = StreamUtil.readFully(inputStream, buffer);
        }

        // The final block's length is negated to mark the end. A final read of 0 bytes is written
        // as length 0, and a full final block as the negated block size; for example, chunkSize
        // 2040 with blockSize 1020 gives one block of 1020, then one of -1020.
        dout.writeInt(-readBytes);
        dout.write(buffer, 0, readBytes);
    }

    public static void writeContentDataRead(DataOutput dataOutput, boolean nullAllowed,
            ContentDataRead cd)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, cd)) {
            dataOutput.writeInt(CONTENTDATA_CLASS_VERSION_ID);

            // Three sections follow: components, content references and files. Each section is a
            // group count, then for each group its name, an entry count and name/value pairs.
            String[] cGroups = cd.getComponentGroupNames();
            dataOutput.writeInt(cGroups.length);

            for (int g = 0; g < cGroups.length; g++) {
                String[] cNames = cd.getComponentNames(cGroups[g]);
                dataOutput.writeUTF(cGroups[g]);
                dataOutput.writeInt(cNames.length);

                for (int c = 0; c < cNames.length; c++) {
                    dataOutput.writeUTF(cNames[c]);
                    String value = cd.getComponent(cGroups[g], cNames[c]);
                    // Component values use the raw form, whose int length allows values past the
                    // 65535-byte limit of writeUTF; group and entry names still go through
                    // writeUTF.
                    writeRawString(dataOutput, false, value);
                }
            }

            String[] rGroups = cd.getContentReferenceGroupNames();
            dataOutput.writeInt(rGroups.length);

            for (int g = 0; g < rGroups.length; g++) {
                String[] rNames = cd.getContentReferenceNames(rGroups[g]);
                dataOutput.writeUTF(rGroups[g]);
                dataOutput.writeInt(rNames.length);

                for (int c = 0; c < rNames.length; c++) {
                    dataOutput.writeUTF(rNames[c]);
                    ContentId cid = cd.getContentReference(rGroups[g], rNames[c]);
                    // This boolean tells the reader whether a commit id follows the major and
                    // minor, since both id kinds are written here without a presence flag.
                    if (cid instanceof RealContentId) {
                        dataOutput.writeBoolean(true);
                        writeRealContentId(dataOutput, false, (RealContentId)cid);
                    }
                    else {
                        dataOutput.writeBoolean(false);
                        writeContentId(dataOutput, false, cid);
                    }
                }
            }

            String[] fGroups = cd.getFileGroupNames();
            dataOutput.writeInt(fGroups.length);

            for (int g = 0; g < fGroups.length; g++) {
                String[] fNames = cd.getFileNames(fGroups[g]);
                dataOutput.writeUTF(fGroups[g]);
                dataOutput.writeInt(fNames.length);

                for (int c = 0; c < fNames.length; c++) {
                    dataOutput.writeUTF(fNames[c]);
                    // File values are non-null writeUTF strings with no presence flag.
                    dataOutput.writeUTF(cd.getFile(fGroups[g], fNames[c]));
                }
            }

            // An optional real content id closes the record.
            writeRealContentId(dataOutput, true, cd.getRealContentId());
        }
    }

    public static void writeContentTransfer(DataOutput dataOutput, boolean nullAllowed,
            ContentTransfer ct)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, ct)) {
            dataOutput.writeInt(CONTENTTRANSFER_CLASS_VERSION_ID);
            // The status code comes first, then four optional parts, each with its own presence
            // flag.
            dataOutput.writeInt(ct.getStatusCode());
            writeRealContentId(dataOutput, true, ct.getRealContentId());
            writeContentInfo(dataOutput, true, ct.getContentInfo());
            writeVersionInfo(dataOutput, true, ct.getVersionInfo());
            writeContentDataRead(dataOutput, true, ct.getContentData());
        }
    }

    public static void writeContentTransferCommand(DataOutput dataOutput, boolean nullAllowed,
            ContentTransferCommand ctc)
    throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, ctc)) {
            dataOutput.writeInt(CONTENTTRANSFERCMD_CLASS_VERSION_ID);
            dataOutput.writeInt(ctc.getCommand());
            dataOutput.writeInt(ctc.getMajor());
            dataOutput.writeInt(ctc.getMaxVersionInfoHistoryHint());
            dataOutput.writeBoolean(ctc.getKeepLock());
            // These three flags are written apart from the ACL id, security id and external id
            // values, which follow later with their own presence flags.
            dataOutput.writeBoolean(ctc.isAclIdSet());
            dataOutput.writeBoolean(ctc.isSecurityIdSet());
            dataOutput.writeBoolean(ctc.isExternalIdSet());
            writeRealContentId(dataOutput, true, ctc.getLatestCommittedId());
            writeRealContentId(dataOutput, true, ctc.getPreAllocatedId());
            writeContentId(dataOutput, true, ctc.getAclId());
            writeContentId(dataOutput, true, ctc.getSecurityId());
            writeUTF(dataOutput, true, ctc.getExternalId());
            writeContentDataRead(dataOutput, true, ctc.getContentData());
            // View ids go out as a count followed by each int.
            int[] viewIds = ctc.getViewIds();
            dataOutput.writeInt(viewIds.length);
            for (int i = 0; i < viewIds.length; i++) {
                dataOutput.writeInt(viewIds[i]);
            }
        }
    }

    public static void writeBatchResult(DataOutput dataOutput, boolean nullAllowed, BatchResult br)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, br)) {
            dataOutput.writeInt(BATCHRESULT_CLASS_VERSION_ID);
            dataOutput.writeLong(br.getServerTimeStamp());
            dataOutput.writeLong(br.getFirstServerTimeStamp());
            dataOutput.writeLong(br.getLastServerTimeStamp());
            // size() is read once, so the count written and the number of entries written always
            // agree.
            int size = br.size();
            dataOutput.writeInt(size);
            for (int b = 0; b < size; b++) {
                writeContentTransfer(dataOutput, false, br.getTransferObject(b));
            }
        }
    }

    public static void writeContentHistory(DataOutput dataOutput, boolean nullAllowed,
            ContentHistory cmd)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, cmd)) {
            dataOutput.writeInt(CONTENTHISTORY_CLASS_VERSION_ID);
            // The same object is written again as a full ContentInfo record, with its own class id
            // but no presence flag, before the version list.
            writeContentInfo(dataOutput, false, cmd);

            VersionInfo[] vmd = cmd.getVersionInfos();
            dataOutput.writeInt(vmd.length);
            for (int v = 0; v < vmd.length; v++) {
                writeVersionInfo(dataOutput, false, vmd[v]);
            }
        }
    }

    public static void writeFileInfo(DataOutput dataOutput, boolean nullAllowed, FileInfo fi)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, fi)) {
            dataOutput.writeInt(FILEINFO_CLASS_VERSION_ID);
            // The mime type is optional and raw-encoded; the URI below uses writeUTF and must be
            // non-null.
            writeRawString(dataOutput, true, fi.getMimeType());
            dataOutput.writeUTF(fi.getURI());
            dataOutput.writeLong(fi.getLength());
            dataOutput.writeLong(fi.getCreationTime());
            dataOutput.writeLong(fi.getModifiedTime());
            dataOutput.writeLong(fi.getAccessTime());
            byte[] checksum = fi.getChecksum();
            // Only a presence flag precedes the checksum bytes and no length is written, so the
            // reader has to know the checksum length in advance.
            if (CMSObjectWriter.writeObjectStatus(dataOutput, checksum)) {
                dataOutput.write(checksum);
            }
        }
    }

    public static void writeMajorInfo(DataOutput dataOutput, boolean nullAllowed, MajorInfo mi)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, mi)) {
            dataOutput.writeInt(MAJORINFO_CLASS_VERSION_ID);
            dataOutput.writeInt(mi.getId());
            // The name goes through writeUTF with no presence flag, so it must be non-null.
            dataOutput.writeUTF(mi.getName());
        }
    }

    public static void writeLockInfo(DataOutput dataOutput, boolean nullAllowed, LockInfo li)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, li)) {
            dataOutput.writeInt(LOCKINFO_CLASS_VERSION_ID);
            dataOutput.writeLong(li.getLockTimeoutTime());
            // The locked id and the locker are both optional, each with its own presence flag.
            writeContentId(dataOutput, true, li.getLocked());
            writeCMSubject(dataOutput, true, li.getLocker());
        }
    }

    public static int convertContentTransferFlagsToInt(boolean includeContentInfo,
            boolean includeVersionInfo, boolean includeContentData)
    {
        // Adds the mask of each flag that is set; all three false gives 0, and only the content
        // info flag gives INCLUDE_CONTENT_INFO_MASK.
        return (includeContentInfo ? ContentTransferFilter.INCLUDE_CONTENT_INFO_MASK : 0) +
            (includeVersionInfo ? ContentTransferFilter.INCLUDE_VERSION_INFO_MASK : 0) +
            (includeContentData ? ContentTransferFilter.INCLUDE_CONTENT_DATA_MASK : 0);
    }

    public static void writeContentTransferFilter(DataOutput dataOutput, boolean nullAllowed,
        ContentTransferFilter filter)
    throws IOException
    {
        // writeNullMarker returns true only when nulls are allowed and the filter is null; in
        // every other case the id and the packed flags follow.
        if (!writeNullMarker(dataOutput, nullAllowed, filter)) {
            // Class version id
            dataOutput.writeInt(CONTENTTRANSFERFILTER_CLASS_VERSION_ID);
            dataOutput.writeInt(
                convertContentTransferFlagsToInt(filter.getIncludeContentInfo(),
                    filter.getIncludeVersionInfo(), filter.getIncludeContentData()));
        }
    }

    /**
     * Shared by the four CMS exception writers, which differ only in the class id they pass. The
     * layout is the id, the status code, then the message as a raw string with no presence flag.
     */
    protected static void writeCMSExceptionInternal(
        DataOutput dataOutput, boolean nullAllowed, int classId, CMSException exception)
        throws IOException
    {
        if (!writeNullMarker(dataOutput, nullAllowed, exception)) {
            // Class version id
            dataOutput.writeInt(classId);

            // Status code
            dataOutput.writeInt(exception.getStatusCode());

            // Message
            writeRawString(dataOutput, false, exception.getMessage());
        }
    }

    public static void writeCMSServerException(
            DataOutput dataOutput, boolean nullAllowed, CMSServerException exception)
        throws IOException
    {
        writeCMSExceptionInternal(dataOutput, nullAllowed,
            CMSSERVEREXCEPTION_CLASS_VERSION_ID, exception);
    }

    public static void writeCMSSecurityException(
            DataOutput dataOutput, boolean nullAllowed, CMSSecurityException exception)
        throws IOException
    {
        writeCMSExceptionInternal(dataOutput, nullAllowed,
            CMSSECURITYEXCEPTION_CLASS_VERSION_ID, exception);
    }

    public static void writeCMSNotFoundException(
            DataOutput dataOutput, boolean nullAllowed, CMSNotFoundException exception)
        throws IOException
    {
        writeCMSExceptionInternal(dataOutput, nullAllowed,
            CMSNOTFOUNDEXCEPTION_CLASS_VERSION_ID, exception);
    }

    public static void writeCMSConflictException(
            DataOutput dataOutput, boolean nullAllowed, CMSConflictException exception)
        throws IOException
    {
        writeCMSExceptionInternal(dataOutput, nullAllowed,
            CMSCONFLICTEXCEPTION_CLASS_VERSION_ID, exception);
    }

    public static void writeIOException(DataOutput dataOutput, boolean nullAllowed,
            IOException exception)
        throws IOException
    {
        // Unlike the CMS exceptions, the message here is optional and carries its own presence
        // flag.
        if (!writeNullMarker(dataOutput, nullAllowed, exception)) {
            // Class version id
            dataOutput.writeInt(IOEXCEPTION_CLASS_VERSION_ID);

            // Message
            writeRawString(dataOutput, true, exception.getMessage());
        }
    }

    /**
     * Unlike writeString, no class id is written; the value is the optional flag plus DataOutput's
     * modified UTF-8 with a 2-byte length, which throws UTFDataFormatException past 65535 encoded
     * bytes.
     */
    protected static void writeUTF(DataOutput dataOutput, boolean nullAllowed, String string)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, string)) {
            dataOutput.writeUTF(string);
        }
    }

    public static void writeRawString(DataOutput dataOutput, boolean nullAllowed, String string)
        throws IOException
    {
        if (!nullAllowed || writeObjectStatus(dataOutput, string)) {
            // The length is the UTF-8 byte count, not the char count; for example, "é" has length
            // 1 but is written as the int 2 followed by 2 bytes.
            byte[] stringBuffer = string.getBytes(STRING_ENCODING);
            dataOutput.writeInt(stringBuffer.length);
            dataOutput.write(stringBuffer);
        }
    }

    /**
     * Writes true for a non-null object and false for null, and returns the same value so callers
     * write the body only when it is true.
     */
    protected static boolean writeObjectStatus(DataOutput dataOutput, Object object)
        throws IOException
    {
        boolean status = (object != null);
        dataOutput.writeBoolean(status);
        return status;
    }

    /**
     * A true result means the caller must stop; with nullAllowed false nothing is written and
     * false is returned, so the body follows without a flag.
     */
    protected static boolean writeNullMarker(DataOutput dataOutput, boolean nullAllowed,
            Object object)
        throws IOException
    {
        return nullAllowed && !writeObjectStatus(dataOutput, object);
    }
}
