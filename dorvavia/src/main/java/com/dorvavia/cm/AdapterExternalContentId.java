/*
 * Builds and parses adapter external ids of the form p.adapterId:major:id, passing the full string
 * to the ExternalContentId base while keeping the adapter-side id separately.
 */
package com.dorvavia.cm;

public class AdapterExternalContentId extends ExternalContentId {
    private static final long serialVersionUID = -2908316037972064362L;

    public static final String P_ADAPTER_ID_PREFIX = "p.adapterId:";

    private String _adapterContentId;

    public AdapterExternalContentId(int major, String adapterContentId) {
        super(createExternalId(major, adapterContentId));
        _adapterContentId = adapterContentId;
    }

    /**
     * For an external id of the form p.adapterId:[major]:[id].
     */
    public static AdapterExternalContentId fromExternalId(String externalId) {
        // The prefix is not checked, only skipped by its length; "p.adapterId:7:a:b" gives major 7
        // and id "a:b", because only the first colon after the major ends it.
        int prefixLength = P_ADAPTER_ID_PREFIX.length();

        int endOfMajor = externalId.indexOf(':', prefixLength);

        int major = Integer.parseInt(externalId.substring(prefixLength, endOfMajor));

        return new AdapterExternalContentId(major, externalId.substring(endOfMajor + 1));
    }

    private static String createExternalId(int major, String adapterContentId) {
        return P_ADAPTER_ID_PREFIX + major + ":" + adapterContentId;
    }

    public String getAdapterContentId() {
        return _adapterContentId;
    }
}
