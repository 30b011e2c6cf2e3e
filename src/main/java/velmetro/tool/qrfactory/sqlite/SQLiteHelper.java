package velmetro.tool.qrfactory.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;

import velmetro.tool.qrfactory.model.QRCode;

/**
 * Handle the SQLite db for the QR code storage, and provide database functions
 *
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DEBUG_ID = "SQLiteHelper";
	
	/**
	 * Any change to this number runs onUpgrade, which drops the table, so every stored code is
	 * lost.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "qrcodes.db";
	private static final String TABLE_QRCODES = "qrcodes";
	
	private static final String COL_ID = "id";
	private static final String COL_TYPE = "type";
	private static final String COL_DATE = "date";
	private static final String COL_RAWFORMAT = "rawformat";
	private static final String COL_CONTENT = "content";
	private static final String COL_TITLE = "note";
	private static final String COL_URL = "url";
	private static final String COL_IMGEXISTS = "imgexists";
	private static final String COL_IMGSTORELOC	= "imgstoreloc";
	
	private Context ctx;
	
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME,  null, DATABASE_VERSION);
		this.ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is load-bearing. The readers fetch fields by index 0 to 8, and
		// getAllQRCodes uses SELECT *, which returns columns in this order. rawformat is NOT NULL,
		// so an insert without it adds no row.
		final String CREATE_QRCODES_TABLE = "CREATE TABLE " + TABLE_QRCODES + "("
				+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_TYPE + " TEXT, "
				+ COL_DATE + " TEXT, "
				+ COL_RAWFORMAT + " TEXT NOT NULL, "
				+ COL_CONTENT + " TEXT, "
				+ COL_TITLE + " TEXT, "
				+ COL_URL + " TEXT, "
				+ COL_IMGEXISTS + " INTEGER, "
				+ COL_IMGSTORELOC + " TEXT"
				+ ")";
		
		Log.d(DEBUG_ID, "Creating the QR codes table with SQL statement: " + CREATE_QRCODES_TABLE);
		
		db.execSQL(CREATE_QRCODES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration: every stored row is discarded and the table is recreated empty.
		final String DROP_QRCODES_TABLE = "DROP TABLE IF EXISTS " + TABLE_QRCODES;
		
		Log.d(DEBUG_ID, "Dropping the QR codes table with SQL statement: " + DROP_QRCODES_TABLE);
		
		db.execSQL(DROP_QRCODES_TABLE);
		
		onCreate(db);
	}

	// CRUD operations
	/**
	 * Create a QR Code record in the db
	 * @param qrCode	QRCode object, with all fields filled, except the id field
	 */
	public void addQRCode(QRCode qrCode) {
		// The id is left out so AUTOINCREMENT assigns it. The passed object's id is not updated
		// with the new value.
		final SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put(COL_TYPE, qrCode.getType());
		vals.put(COL_DATE, qrCode.getDate());
		vals.put(COL_RAWFORMAT, qrCode.getRawFormat());
		vals.put(COL_CONTENT, qrCode.getContent());
		vals.put(COL_TITLE, qrCode.getTitle());
		vals.put(COL_URL, qrCode.getUrl());
		vals.put(COL_IMGEXISTS, qrCode.getImgExists());
		vals.put(COL_IMGSTORELOC, qrCode.getImgStoreLoc());
		
		// insert returns -1 instead of throwing when the row cannot be stored, for example when
		// rawformat is null.
		db.insert(TABLE_QRCODES, null, vals);
		
		db.close();
	}
	
	/**
	 * Return QRCode object, given its id
	 * @param id	The id of the QRCode object
	 * @return	QRCode object corresponding to id
	 */
	public QRCode getQRCode(int id) {
		final SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.query(TABLE_QRCODES,
				new String[] {
				COL_ID, 
				COL_TYPE, 
				COL_DATE, 
				COL_RAWFORMAT, 
				COL_CONTENT, 
				COL_TITLE,
				COL_URL,
				COL_IMGEXISTS,
				COL_IMGSTORELOC
		}, COL_ID + "=?",
		new String[] { String.valueOf(id) },
		null, null,
		null, null);
		
		// id is the primary key, so at most one row matches; an id with no row gives null. This
		// method sets no image on the object.
		QRCode qr = null;
		if (c != null) {
			if (!c.moveToFirst()) {
				c.close();
				db.close();
				return null;
			}
			
			qr = new QRCode();
			// Indexes follow the projection array above, not the table definition.
			qr.setId(c.getInt(0));
			qr.setType(c.getString(1));
			qr.setDate(c.getString(2));
			qr.setRawFormat(c.getString(3));
			qr.setContent(c.getString(4));
			qr.setTitle(c.getString(5));
			qr.setUrl(c.getString(6));
			qr.setImgExists(c.getInt(7));
			qr.setImgStoreLoc(c.getString(8));
			
			c.close();
			db.close();
		}
		
		return qr;
	}
	
	/**
	 * Return ArrayList of QRCode objects struct'd from db data
	 * @return ArrayList of QRCode structs
	 */
	public ArrayList<QRCode> getAllQRCodes() {
		final ArrayList<QRCode> qrCodes = new ArrayList<QRCode>();
		// SELECT * gives columns in CREATE TABLE order, which is what the index-based reads below
		// rely on.
		final String selectQuery = "SELECT * FROM " + TABLE_QRCODES;
		
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor c = db.rawQuery(selectQuery, null);
		
		// An empty table makes moveToFirst return false, so an empty list is returned.
		if (c.moveToFirst()) {
			do {
				QRCode qr = new QRCode();
				qr.setId(c.getInt(0));
				qr.setType(c.getString(1));
				qr.setDate(c.getString(2));
				qr.setRawFormat(c.getString(3));
				qr.setContent(c.getString(4));
				qr.setTitle(c.getString(5));
				qr.setUrl(c.getString(6));
				qr.setImgExists(c.getInt(7));
				qr.setImgStoreLoc(c.getString(8));
				
				// set the image
				qr.setImg(BitmapFactory
						.decodeResource(
								this.ctx.getResources(), 
								android.R.drawable.gallery_thumb));
				
				qrCodes.add(qr);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		return qrCodes;
	}
	
	/**
	 * Return ArrayList of all scanned QRCode objects struct'd from db data
	 * @return ArrayList of QRCode structs
	 */
	public ArrayList<QRCode> getScannedCodes() {
		final SQLiteDatabase db = this.getReadableDatabase();
		final ArrayList<QRCode> qrCodes = new ArrayList<QRCode>();
		
		// get all rows that the type is equal to SCANNED
		final Cursor c = db.query(TABLE_QRCODES, 
				new String[] {
						COL_ID,
						COL_TYPE,
						COL_DATE,
						COL_RAWFORMAT,
						COL_CONTENT,
						COL_TITLE,
						COL_URL,
						COL_IMGEXISTS,
						COL_IMGSTORELOC
					},
				COL_TYPE + "=?",
				new String[] {"SCANNED"},
				null, null, null, null);
		
		if (c.moveToFirst()) {
			do {
				QRCode qr = new QRCode();
				qr.setId(c.getInt(0));
				qr.setType(c.getString(1));
				qr.setDate(c.getString(2));
				qr.setRawFormat(c.getString(3));
				qr.setContent(c.getString(4));
				qr.setTitle(c.getString(5));
				qr.setUrl(c.getString(6));
				qr.setImgExists(c.getInt(7));
				qr.setImgStoreLoc(c.getString(8));
				
				// set the image
				qr.setImg(BitmapFactory
						.decodeResource(
								this.ctx.getResources(), 
								android.R.drawable.gallery_thumb));
				
				qrCodes.add(qr);
			} while(c.moveToNext());
		}
		c.close();
		db.close();
		
		return qrCodes;
	}
	
	/**
	 * Return ArrayList of all created QRCode objects struct'd from db data
	 * @return ArrayList of QRCode structs
	 */
	public ArrayList<QRCode> getCreatedCodes() {
		final SQLiteDatabase db = this.getReadableDatabase();
		final ArrayList<QRCode> qrCodes = new ArrayList<QRCode>();
		
		// get all rows that the type is equal to CREATED
		final Cursor c = db.query(TABLE_QRCODES, 
				new String[] {
						COL_ID,
						COL_TYPE,
						COL_DATE,
						COL_RAWFORMAT,
						COL_CONTENT,
						COL_TITLE,
						COL_URL,
						COL_IMGEXISTS,
						COL_IMGSTORELOC
					},
				COL_TYPE + "=?",
				new String[] {"CREATED"},
				null, null, null, null);
		
		if (c.moveToFirst()) {
			do {
				QRCode qr = new QRCode();
				qr.setId(c.getInt(0));
				qr.setType(c.getString(1));
				qr.setDate(c.getString(2));
				qr.setRawFormat(c.getString(3));
				qr.setContent(c.getString(4));
				qr.setTitle(c.getString(5));
				qr.setUrl(c.getString(6));
				qr.setImgExists(c.getInt(7));
				qr.setImgStoreLoc(c.getString(8));
				
				// set the image
				qr.setImg(BitmapFactory
						.decodeResource(
								this.ctx.getResources(), 
								android.R.drawable.gallery_thumb));
				
				qrCodes.add(qr);
			} while(c.moveToNext());
		}
		c.close();
		db.close();
		
		return qrCodes;
	}
	
	/**
	 * Update the QRCode object given in the QR codes table
	 * @param qrCode	QRCode object containing data in the same fields
	 *                  as in QR codes table, updated to what's needed, 
	 *                  having the id field matching in the table
	 */
	public void updateQRCode(QRCode qrCode) {
		// Every column is overwritten, including with nulls from unset fields. An id that matches
		// no row changes nothing and raises no error.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put(COL_TYPE, qrCode.getType());
		vals.put(COL_DATE, qrCode.getDate());
		vals.put(COL_RAWFORMAT, qrCode.getRawFormat());
		vals.put(COL_CONTENT, qrCode.getContent());
		vals.put(COL_TITLE, qrCode.getTitle());
		vals.put(COL_URL, qrCode.getUrl());
		vals.put(COL_IMGEXISTS, qrCode.getImgExists());
		vals.put(COL_IMGSTORELOC, qrCode.getImgStoreLoc());
		
		// updating a row in the db
		db.update(TABLE_QRCODES, vals, COL_ID + "=?", 
				new String[] { String.valueOf(qrCode.getId()) });
		db.close();
	}
	
	/**
	 * Delete the QR Code record from the QR codes table
	 * @param qrCode 	QRCode object corresponding to the record
	 * 					(Based on the id field in the given object)
	 */
	public void deleteQRCode(QRCode qrCode) {
		// Only the id of qrCode is used. If no row has that id, nothing is deleted.
		SQLiteDatabase db = this.getWritableDatabase();
		
		// deleting a row in the db
		db.delete(TABLE_QRCODES, COL_ID + "=?", 
				new String[] { String.valueOf(qrCode.getId()) });
		db.close();
	}
}
