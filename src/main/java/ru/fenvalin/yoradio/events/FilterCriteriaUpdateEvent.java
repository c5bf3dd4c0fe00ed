/*
 * Holds a final FilterCriteria reference, assigned directly with no copy or null check.
 */
package ru.fenvalin.yoradio.events;

import ru.fenvalin.yoradio.data.FilterCriteria;

public class FilterCriteriaUpdateEvent {
	public final FilterCriteria criteria;

	public FilterCriteriaUpdateEvent(FilterCriteria criteria) {
		this.criteria = criteria;
	}
}
