/*
 * Builds and caches, for each entity class, its table name, its annotated columns and three SQL
 * templates, all read from the DatabaseTable and DatabaseField annotations. getTableProperty fills
 * a shared static map the first time a class is asked for and returns the same TableProperty
 * afterwards, so each class's annotations are scanned once. Column order in every statement
 * follows the order getFields returns.
 */
package com.bj.database;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**  
 * 表字段解析
 */
public class TablePropertyUtils {
	private final static String TAG = "TablePropertyUtils";
	/**
	 * Keyed by entity class; entries are only added, never removed.
	 */
	private static Map<Class, TableProperty> tableProperties = new HashMap<Class, TableProperty>();

	/**  
	 * 获取表名   
	 */
	private static String getTableName(Class clazz) {
		// Requires DatabaseTable to be the first annotation getAnnotations returns: with no
		// annotations the index fails, and with another type first the cast throws.
		Annotation[] annotations = clazz.getAnnotations();
		DatabaseTable table = (DatabaseTable)annotations[0];
		return table.name();
	}

	/**  
	 * 获取表的属性sql 
	 */
	@SuppressWarnings("unchecked")
	public static TableProperty getTableProperty(Class clazz) {
		TableProperty tableProperty = tableProperties.get(clazz);
		if(tableProperty == null) {
			tableProperty = new TableProperty();
			tableProperty.tableName = getTableName(clazz);

			// getFields returns only public fields, inherited ones included, so annotated fields
			// that are not public are never mapped.
			Field[] fields = clazz.getFields();
			StringBuffer selectionSb = new StringBuffer();
			StringBuffer insertfieldSb = new StringBuffer();
			StringBuffer insertValueSb = new StringBuffer();
			StringBuffer updateSetSb = new StringBuffer();

			for (int k = 0; k < fields.length; k++) {
				Field f = fields[k];
				try {
					DatabaseField df = f.getAnnotation(DatabaseField.class);
					if (df != null) {
						FieldProperty fp = new FieldProperty();
						fp.name = df.name();
						fp.field = f;
						fp.fieldType = df.fieldType();
						tableProperty.fields.add(fp);
						tableProperty.fieldMap.put(fp.name, fp);
						
						if (selectionSb.length() == 0) {
							selectionSb.append(fp.name);
						} else {
							selectionSb.append("," + fp.name);
						}
						
				        // The primary key is part of the SELECT list but is left out of INSERT and
				        // UPDATE; if several fields are flagged, the last one seen wins.
				        if (df.primaryKey()) {
				        	//主键 id
				        	tableProperty.primaryKey = f;
				        } else {
				        	if (insertfieldSb.length() == 0) {
								insertfieldSb.append(fp.name);
								insertValueSb.append("?");
								updateSetSb.append(fp.name + " = ? ");
							} else {
								insertfieldSb.append("," + fp.name);
								insertValueSb.append(",?");
								updateSetSb.append("," + fp.name + " = ? ");
							}
				        	// savefields grows in the same order as the insert columns and the SET
				        	// assignments, so values bound to the ? markers from this list line up
				        	// by position.
				        	tableProperty.savefields.add(fp); 
				        	
				        }
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Example: public fields id (primary key), name and age on table t give " INSERT INTO
			// t (name,age) VALUES (?,?) ", " UPDATE t SET name = ? ,age = ? " and " SELECT
			// id,name,age FROM t".
			tableProperty.insertSql = " INSERT INTO " + tableProperty.tableName
					+ " (" + insertfieldSb.toString() + ") VALUES ("
					+ insertValueSb.toString() + ") ";

			// No WHERE clause is added here.
			tableProperty.updateSql = " UPDATE " + tableProperty.tableName+ " SET " + updateSetSb.toString();
			tableProperty.selectSql = " SELECT " + selectionSb.toString()
					+ " FROM " + tableProperty.tableName;
			Log.d(TAG, tableProperty.insertSql);
			Log.d(TAG, tableProperty.updateSql);
			Log.d(TAG, tableProperty.selectSql);
			tableProperties.put(clazz, tableProperty);
		}
		return tableProperty;
	}
}
