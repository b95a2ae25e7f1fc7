/*
 * Orders car logo entries by their sort-letter string, with the "@" and "#" markers pinned to the
 * two ends of the list.
 */
package com.altavio.handle;

import com.altavio.models.CarLogoModel;

import java.util.Comparator;

/**
 * @ClassName: PinyinComparator
 * @Description: 根据拼音来排列ListView里面的数据类
 *               说明：按首字母排，"@"排在最前，"#"放在了最后
 * 
 */
public class PinyinComparator implements Comparator {

	public int compare(Object o1, Object o2) {

		return compareCarLogos(((CarLogoModel) o1), ((CarLogoModel) o2));
	}

	public int compareCarLogos(CarLogoModel o1, CarLogoModel o2) {

		// Equality is tested first, so two "@" or two "#" entries compare as 0. Example: "@"
		// against "A" gives -1, "#" against "Z" gives 1, and "B" against "D" falls through to
		// String.compareTo.
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if ((o1.getSortLetters().equals("@")) || (o2.getSortLetters().equals("#")))

		{

			return -1;

		} else if ((o1.getSortLetters().equals("#")) || (o2.getSortLetters().equals("@"))) {

			return 1;

		} else {

			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}

	}

}
