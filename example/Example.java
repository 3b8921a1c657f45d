/*
 * Walks one id through the library. It parses a three-part string into a real content id, builds a
 * URI from that id plus a file path, and parses the URI back with the same factory into an id and
 * path. Separately, an adapter external id goes to its string form and back, and the real id is
 * written into an in-memory stream whose byte count is printed.
 */
import com.dorvavia.cm.AdapterExternalContentId;
import com.dorvavia.ejb.cm.ServiceLegacyUtil;
import com.dorvavia.ejb.cm.file.ContentFileIdentifier;
import com.dorvavia.service.cm.api.CMSObjectWriter;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.standard.StdIdFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URI;

/**
 * Shows the library in use: a real content id, its file URI and back, an adapter external id,
 * and the bytes that CMSObjectWriter writes for the id.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        StdIdFactory idFactory = new StdIdFactory();

        // The cast is needed because createContentId returns ContentId, and a string with three
        // dot-separated parts yields a real id.
        RealContentId rcid = (RealContentId) idFactory.createContentId("7.12345.3");
        System.out.println("id:            " + idFactory.createStringRepresentation(rcid));

        URI uri = ServiceLegacyUtil.createURI(rcid, "/images/logo.png");
        System.out.println("file URI:      " + uri);

        ContentFileIdentifier cfi = ServiceLegacyUtil.parseURI(idFactory, uri);
        System.out.println("parsed back:   "
            + idFactory.createStringRepresentation(cfi.getRealContentId()) + " " + cfi.getPath());

        // The id 7 and the key string are what the round trip below should recover.
        AdapterExternalContentId external = new AdapterExternalContentId(7, "feed:item:42");
        AdapterExternalContentId parsed =
            AdapterExternalContentId.fromExternalId(external.getExternalId());
        System.out.println("external id:   " + external.getExternalId() + " -> "
            + parsed.getAdapterContentId());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output goes to a byte array, so the stream needs no closing and only its size is shown.
        CMSObjectWriter.writeRealContentId(new DataOutputStream(bytes), false, rcid);
        System.out.println("written bytes: " + bytes.size());
    }
}
