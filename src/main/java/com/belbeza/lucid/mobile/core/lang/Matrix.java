/*
 * Keeps a sparse table of int counters addressed by a row and a column, where any cell never
 * written reads as 0. increment, decrement and put create the row's inner map on demand. remove
 * and removeCol delete cells but leave emptied rows in place, so hasRow, getRowCount and size
 * still count them.
 */
package com.belbeza.lucid.mobile.core.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Matrix<ROW, COL> {

	private Map<ROW, Map<COL, Integer>> rowMap = new HashMap<ROW, Map<COL, Integer>>();

	public void clear() {

		List<ROW> rows = new ArrayList<ROW>(this.rowMap.keySet());

		for (ROW row : rows) {

			this.rowMap.get(row).clear();
		}

		this.rowMap.clear();
	}

	public int decrement(ROW row, COL col) {

		int value = get(row, col);

		// The count stops at 0, yet the cell is still written: decrementing an absent cell stores
		// 0 and creates its row.
		if (value > 0) {

			value--;
		}

		put(row, col, value);

		return value;
	}

	public int get(ROW row, COL col) {

		if (this.rowMap.containsKey(row)) {

			Map<COL, Integer> colMap = this.rowMap.get(row);

			if (colMap.containsKey(col)) {

				return colMap.get(col);
			}
		}

		return 0;
	}

	public boolean hasRow(ROW row) {

		return this.rowMap.containsKey(row);
	}

	public int increment(ROW row, COL col) {

		int value = get(row, col) + 1;

		put(row, col, value);

		return value;
	}

	public void remove(ROW row, COL col) {

		if (this.rowMap.containsKey(row)) {

			Map<COL, Integer> colMap = this.rowMap.get(row);

			colMap.remove(col);
		}
	}

	public void removeCol(COL col) {

		for (ROW row : this.rowMap.keySet()) {

			Map<COL, Integer> colMap = this.rowMap.get(row);

			if (colMap.containsKey(col)) {

				colMap.remove(col);
			}
		}
	}

	public void removeRow(ROW row) {

		if (this.rowMap.containsKey(row)) {

			this.rowMap.get(row).clear();

			this.rowMap.remove(row);
		}
	}

	public void put(ROW row, COL col, int value) {

		if (!this.rowMap.containsKey(row)) {

			this.rowMap.put(row, new HashMap<COL, Integer>());
		}

		Map<COL, Integer> colMap = this.rowMap.get(row);

		colMap.put(col, value);
	}

	public int getColCount(ROW row) {

		return (this.rowMap.containsKey(row)) ? this.rowMap.get(row).size() : 0;
	}

	public int getRowCount() {

		return this.rowMap.size();
	}

	public List<ROW> getRows() {

		return new ArrayList<ROW>(this.rowMap.keySet());
	}

	public List<ROW> getRowsSortedByCol(final COL col) {

		List<ROW> rows = new ArrayList<ROW>(this.rowMap.keySet());

		// Sorts ascending by the column's count, treating absent cells as 0. Rows with counts 3,
		// absent and 1 come out absent, 1, 3. Ties keep the map's iteration order, since the sort
		// is stable.
		Collections.sort(rows, new Comparator<ROW>() {

			@Override
			public int compare(ROW rowA, ROW rowB) {

				Integer valueA = get(rowA, col);

				return valueA.compareTo(get(rowB, col));
			}
		});

		return rows;
	}

	public int size() {

		return this.rowMap.size();
	}
}
