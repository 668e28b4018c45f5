/*
 * Moves one list element by removing it at from and reinserting it at to.
 */
package com.garlanex.app.util.system;

import java.util.List;

public class ListUtils {

	public static void moveItem(List list, int from, int to) {
		if (list == null || (from < 0 || to >= list.size())) {
			return;
		}

		if (from >= 0 && from < list.size()) {
			// to indexes the already shortened list: [a,b,c] with from 0 and to 2 gives [b,c,a].
			list.add(to, list.remove(from));
		}
	}
}
