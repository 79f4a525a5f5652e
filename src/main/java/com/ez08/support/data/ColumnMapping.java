/*
 * Parses one map entry of the form column[:viewId[:method[:type]]] for ListCursorAdapter.
 */
package com.ez08.support.data;

final class ColumnMapping {
	int columnIndex;
	final ListCursorAdapter owner;
	String column;
	String viewId;
	String methodName;
	String valueType;

	public ColumnMapping(ListCursorAdapter owner, String[] column) {
		this.owner = owner;
		this.column = column[0];

		this.viewId = this.column;
		this.methodName = "setText";
		this.valueType = String.class.getName();

		// The cases fall through, so four parts set all three fields. A single part keeps the
		// defaults: view id equal to the column, setText, and String.
		switch (column.length) {
		case 4:
			this.valueType = column[3];
		case 3:
			this.methodName = column[2];
		case 2:
			this.viewId = column[1];
		}
	}
}
