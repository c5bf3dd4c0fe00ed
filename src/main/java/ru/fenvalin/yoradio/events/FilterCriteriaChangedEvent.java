/*
 * Wraps one FilterCriteria reference in a final field, stored exactly as passed in.
 */
package ru.fenvalin.yoradio.events;

import ru.fenvalin.yoradio.data.FilterCriteria;

public class FilterCriteriaChangedEvent {
	public final FilterCriteria criteria;

	public FilterCriteriaChangedEvent(FilterCriteria criteria) {
		this.criteria = criteria;
	}
}
