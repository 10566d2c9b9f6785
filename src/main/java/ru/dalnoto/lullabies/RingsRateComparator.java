/*
 * Orders items by rating from highest to lowest; ratings 5 and 3 give -1, so 5 comes first.
 */
package ru.dalnoto.lullabies;

import java.util.Comparator;

public class RingsRateComparator implements Comparator<RingItem> {

	@Override
	public int compare(RingItem one, RingItem two) {
		int res = 1;
		if (one.getRating() < two.getRating())
			res = 1;
		else if (one.getRating() == two.getRating())
				res = 0;
			 else if (one.getRating() > two.getRating())
				 	res = -1;
		
		return res;
	}

}
