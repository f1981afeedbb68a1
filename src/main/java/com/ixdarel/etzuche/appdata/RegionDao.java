/*
 * Reads the CityRegion table of the shared database to list provinces, the cities of one province
 * and the areas of one city, each returned as a new list of strings. The table is not created by
 * AppDBHelper, so it must come with the database file copied by AppDataDirHelper. The helper is
 * fetched in the constructor, so AppDBHelper.initDBHelper must run first.
 */
package com.ixdarel.etzuche.appdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 城市区域数据库处理
 */

public class RegionDao {

	private AppDBHelper db_helper = null;
	private SQLiteDatabase db = null;

	public RegionDao(){
		db_helper = AppDBHelper.getDBHelper();
	}


	public List<String> findAllProvince(){
		List<String> provinces = new ArrayList<String>();
		if(provinces.size()>0){
			provinces.clear();
		}

		// DISTINCT keeps each province once, however many rows carry it.
		String sql = "SELECT DISTINCT (province) FROM CityRegion";

		db = db_helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			String province = cursor.getString(cursor.getColumnIndex("province"));
			provinces.add(province);
		}
		cursor.close();
		return provinces;
	}

	public List<String> findAllCityByProvince(String province){

		List<String> citys = new ArrayList<String>();
		if(citys.size() > 0){
			citys.clear();
		}

		String sql = "select DISTINCT(city) from CityRegion where province = ?";
		db = db_helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,new String[]{province});

		while(cursor.moveToNext()){
			String city =cursor.getString(cursor.getColumnIndex("city"));
			citys.add(city);
		}
		cursor.close();
		return citys;
	}

	public List<String> findAllRegionByCity(String province,String city){
		List<String> regions = new ArrayList<String>();
		if(regions.size() > 0){
			regions.clear();
		}

		// Only the area column goes into the list, and areas are not de-duplicated, so repeated
		// rows give repeated entries.
		String sql = "select code,area,desc from CityRegion where province = ? and city = ? ";
		db = db_helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,new String[]{province,city});

		while(cursor.moveToNext()){
			String region = cursor.getString(cursor.getColumnIndex("area"));
			regions.add(region);
		}
		cursor.close();
		return regions;
	}

	public void closeDB(){
		// db is null until a query has run, so closing before any query does nothing.
		if(db!=null){
			db.close();
			db_helper.close();
		}
	}

}
