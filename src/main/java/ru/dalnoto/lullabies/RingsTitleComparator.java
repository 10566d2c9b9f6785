/*
 * Orders items by title alphabetically, lowercasing both titles so that case is ignored.
 */
package ru.dalnoto.lullabies;

import java.util.Comparator;

public class RingsTitleComparator implements Comparator<RingItem> {

	@Override
	public int compare(RingItem one, RingItem two) {
		return one.getTitle().toLowerCase().compareTo(two.getTitle().toLowerCase());
	}

}
