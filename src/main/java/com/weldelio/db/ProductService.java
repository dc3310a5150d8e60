/*
 * Stores products and sales promotions as rows of one SQLite table, product, where each row is
 * found by the pair productid and favoritestype. Every call shares one static database handle,
 * opened on first use from MarketDBHelper.dBopenHelper. Writes go through doDB, which runs each
 * statement in its own transaction. The add methods look for a row with the same pair first, then
 * either insert one or hand over to the matching update method. The public write methods catch any
 * exception and return false instead.
 */
package com.weldelio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldelio.model.ProductInfo;
import com.weldelio.model.SalesPromotionList;

public class ProductService {
	/**
	 * Null until the first getDatabase call, then reused by every query and write in this class;
	 * being public and static, it can also be read or replaced from outside.
	 */
	public static SQLiteDatabase db_msg = null;

	/**
	 * Synchronized so that two threads calling at first use open the database only once; later
	 * calls return the same handle.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (db_msg == null) {
			db_msg = MarketDBHelper.dBopenHelper.getWritableDatabase();
			db_msg.setLockingEnabled(true);
		}
		return db_msg;
	}

	/**
	 * Returns myfavorite from the first row matching the pair, or 0 when no row matches or the
	 * query throws; for example, a matching row holding 7 gives 7.
	 */
	public static int checkProductMyfavExist(int productid, int favoritestype) {
		int myfavorite = 0;

		try {
			String sql = "select * from product where productid = ? and favoritestype = ?";
			// The int keys are bound as strings, so productid 42 becomes "42".
			Cursor c = getDatabase().rawQuery(
					sql,
					new String[] { productid + "", favoritestype + "" }
					);
			if (c.moveToNext()) {
				myfavorite = c.getInt(c.getColumnIndex("myfavorite"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return myfavorite;
	}


	public static boolean addProduct(ProductInfo product) {
		boolean isSuccess = true;

		try {
			// An existing row is refreshed rather than duplicated. That path leaves myfavorite as
			// stored, and its result is the update's.
			if (checkCompanyCacheExist(product.id, product.favoritestype))
				isSuccess = updateProduct(product);
			else {
				String sql = "insert into product(productid,productname,showpic,"
						+ "showpicfile,price,specialprice,productspec,productinfo,"
						+ "productdetail,begintime,endtime,favoritestype,myfavorite) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// The thirteen values are bound in the column order above, so sprice goes to
				// specialprice, spec to productspec and info to productinfo.
				doDB(sql, new Object[] { product.id, product.pname,
						product.showpic, product.showpicfile, product.price,
						product.sprice, product.spec, product.info,
						product.productdetail, product.begintime,
						product.endtime, product.favoritestype,
						product.myfavorite });
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in the existence check or in the insert ends here as a false result.
			isSuccess = false;
		}
		return isSuccess;

	}

	/**
	 * Rows are matched on productid and favoritestype. myfavorite is not written here.
	 */
	public static boolean updateProduct(ProductInfo product) {
		boolean isSuccess = true;
		try {
			String upsql = "update product set productname=?,showpic=?,showpicfile=?,"
					+ "price=?,specialprice=?,productspec=?,productinfo=?,"
					+ "productdetail=?,begintime=?,endtime=?,favoritestype=? "
					+ "where productid = ? and favoritestype = ?";
			// favoritestype is bound twice: once as the new value, which equals the key so it
			// stays the same, and once in the where clause. An update that matches no row still
			// returns true.
			doDB(upsql, new Object[] { product.pname, product.showpic,
					product.showpicfile, product.price, product.sprice,
					product.spec, product.info, product.productdetail,
					product.begintime, product.endtime, product.favoritestype,
					product.id, product.favoritestype });
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	public static boolean addSalesPromotion(SalesPromotionList Promotion) {
		boolean isSuccess = true;

		try {
			if (checkCompanyCacheExist(Integer.valueOf(Promotion.getId()),
					Promotion.getFavoritestype()))
				isSuccess = updatePromotion(Promotion);
			else {
				// Only nine columns are given, so price, specialprice, productspec and productinfo
				// take whatever the table supplies by default; the subject is stored as
				// productname and the intro as productdetail.
				String sql = "insert into product(productid,productname,showpic,"
						+ "showpicfile,productdetail,"
						+ "begintime,endtime,favoritestype,myfavorite) "
						+ "values(?,?,?,?,?,?,?,?,?)";
				doDB(sql,
						new Object[] { Promotion.getId(),
								Promotion.getSubject(), Promotion.getShowpic(),
								Promotion.getShowpicfile(),
								Promotion.getIntro(), Promotion.getBegintime(),
								Promotion.getEndtime(),
								Promotion.getFavoritestype(),
								Promotion.getMyfavorite() });
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;

	}

	/**
	 * Matches rows on the same pair as updatePromotion's caller, and leaves the price columns,
	 * spec, info and myfavorite untouched.
	 */
	public static boolean updatePromotion(SalesPromotionList Promotion) {
		boolean isSuccess = true;
		try {
			String upsql = "update product set productname=?,showpic=?,showpicfile=?,"
					+ "productdetail=?,begintime=?,endtime=?,favoritestype=? "
					+ "where productid = ? and favoritestype = ?";
			doDB(upsql,
					new Object[] { Promotion.getSubject(),
							Promotion.getShowpic(),
							Promotion.getShowpicfile(), Promotion.getIntro(),
							Promotion.getBegintime(), Promotion.getEndtime(),
							Promotion.getFavoritestype(), Promotion.getId(),
							Promotion.getFavoritestype() });
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * True when at least one row has the pair. Nothing is caught here, so a query failure reaches
	 * the caller; both add methods catch it and return false.
	 */
	public static boolean checkCompanyCacheExist(int productid,
			int favoritestype) {
		boolean bIsExist = false;
		String sql = "select * from product where productid = ? and favoritestype = ?";
		Cursor c = getDatabase().rawQuery(
				sql,
				new String[] { productid + "", favoritestype + "" }
				);
		if (c.moveToNext()) {
			bIsExist = true;
		}
		c.close();
		return bIsExist;
	}

	/**
	 * Returns false if the statement fails.
	 */
	public static boolean updateMyfav(int productid, int myfavoriteid,
			int favoritestype) {
		boolean isSuccess = true;
		try {
			String upsql = "update product set myfavorite = ? where productid = ? and favoritestype = ?";
			// Every row with the pair gets the new value; if none matches, the result is still
			// true.
			doDB(upsql, new Object[] { myfavoriteid, productid, favoritestype });
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	public static boolean deleteMyfav(int myfavoriteid) {
		boolean isSuccess = true;
		try {
			// Clears by the favourite value, not by product, so every row holding that id is reset
			// to 0, across all products and types.
			String upsql = "update product set myfavorite = 0 where myfavorite = ?";
			doDB(upsql, new Object[] { myfavoriteid });
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Each statement runs in its own transaction, which is committed only if execSQL returns
	 * normally. A failure is passed on to the caller.
	 */
	private static void doDB(String sql, Object[] bindArgs) {
		SQLiteDatabase selDb = null;
		try {
			selDb = getDatabase();
			if (selDb != null) {
				selDb.beginTransaction();
				// A null bindArgs falls back to the plain execSQL; every caller here passes an
				// array.
				if (bindArgs != null)
					selDb.execSQL(sql, bindArgs);
				else
					selDb.execSQL(sql);
				selDb.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so that the callers' own catch blocks can turn the failure into false.
			throw e;
		} finally {
			// Ends the transaction in every case; without setTransactionSuccessful having run, it
			// rolls back, so a failed statement leaves the table as it was.
			selDb.endTransaction();
		}
	}
}
