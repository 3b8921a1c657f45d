/*
 * Abstract event identifier exposing a numeric id and bucket alignment.
 */
package com.dorvavia.service.cm.api.event;

public interface EventId {
	long getId();

	EventId alignToBucket(int bucketSize);

	@Override
	int hashCode();
}
