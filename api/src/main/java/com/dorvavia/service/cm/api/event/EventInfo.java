/*
 * Describes a single content event: its identifier, type code, view, content, version and
 * timestamp.
 */
package com.dorvavia.service.cm.api.event;

import com.dorvavia.service.cm.api.ContentId;

public interface EventInfo {
	/**
	 * Special negative version values.
	 */
	public static final int META_VERSION = -1;
	public static final int ALL_VERSIONS_VERSION = -2;

	public static final int ALL_VIEWS = -2;

	/**
	 * Event type codes that getEventType may return.
	 */
	public static final int DELETED = 0;
	public static final int UPDATED = 1;
	public static final int CREATED = 2;
	public static final int WORKFLOW = 3;

	EventId getId();

	int getEventType();

	int getView();

	ContentId getContentId();

	long getVersion();

	long getTimestamp();

	@Override
	int hashCode();
}
