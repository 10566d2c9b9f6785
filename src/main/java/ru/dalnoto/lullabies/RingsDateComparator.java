/*
 * Orders RingItems by date descending, newest first, by negating the natural comparison.
 */
package ru.dalnoto.lullabies;

import java.util.Comparator;

public class RingsDateComparator implements Comparator<RingItem> {

	@Override
	public int compare(RingItem one, RingItem two) {
		int res = one.getDate().compareTo(two.getDate());
		return res * -1;
	}

}
