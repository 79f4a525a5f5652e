/*
 * Parses a column spec array into a column name, method, view name and value type. The defaults
 * are setText, the column name as the view name, and String.
 */
package com.ez08.support.data;

public final class ColumnSpec {
	public String columnName;
	public String viewName;
	public String methodName;
	public Class valueType;
	private String flag;

	/**
	 * 格式：列名[:方法名[:视图名[:类型]]]，视图名以"$"加一个标记字符开头时取出该标记
	 */
	public ColumnSpec(String[] column) {
		this.columnName = column[0];

		this.methodName = "setText";
		this.viewName = column[0];
		this.valueType = String.class;

		// The fall-through fills fields from the last part downwards; a type class that cannot be
		// found falls back to String.
		switch (column.length) {
		case 4:
			try {
				this.valueType = Class.forName(column[3]);
			} catch (ClassNotFoundException e) {
				this.valueType = String.class;
				e.printStackTrace();
			}
		case 3:
			this.viewName = column[2];
		case 2:
			this.methodName = column[1];
		}
		// A view name like "$Stitle" yields the flag "S" and the view name "title"; the is* checks
		// compare the flag case-insensitively.
		if(this.viewName.startsWith("$")){
			this.flag = this.viewName.substring(1,2);
			this.viewName = this.viewName.substring(2);
		}
	}
	
	public final boolean isSingle(){
		return "S".equalsIgnoreCase(this.flag);
	}

	public final boolean isPlain(){
		return "P".equalsIgnoreCase(this.flag);
	}
	
	public final boolean isIndexed(){
		return "I".equalsIgnoreCase(this.flag);
	}
}
