/*
 * Plain data holder: every field has a getter and setter and nothing is checked or derived, so the
 * database helper, the lists and the details screen agree on values only through how they fill
 * these fields.
 */
package velmetro.tool.qrfactory.model;

import android.graphics.Bitmap;

/**
 * One stored QR code, a row of the qrcodes table (see SQLiteHelper). img is not stored: the lists
 * and the details screen load it from imgStoreLoc or download it from url.
 */
public class QRCode {
	/**
	 * Row key; stays 0 in new objects until a row is read back from the database.
	 */
	private int id;
	private String type;
	private String date;
	private String rawFormat;
	private String content;
	private String title;
	private String url;
	/**
	 * Used as a flag: 0 while no image file is saved for the row, 1 once a downloaded image was
	 * stored.
	 */
	private int imgExists;
	private String imgStoreLoc;
	private Bitmap img;

	/**
	 * Leaves every field at its default: id and imgExists 0, the rest null.
	 */
	public QRCode() {
	}

	public QRCode(String type, String date, String rawFormat, String content,
			String title, String url, int imgExists, String imgStoreLoc) {
		this.type = type;
		this.date = date;
		this.rawFormat = rawFormat;
		this.content = content;
		this.title = title;
		this.url = url;
		this.imgExists = imgExists;
		this.imgStoreLoc = imgStoreLoc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRawFormat() {
		return rawFormat;
	}

	public void setRawFormat(String rawFormat) {
		this.rawFormat = rawFormat;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getImgExists() {
		return imgExists;
	}

	public void setImgExists(int imgExists) {
		this.imgExists = imgExists;
	}

	public String getImgStoreLoc() {
		return imgStoreLoc;
	}

	public void setImgStoreLoc(String imgStoreLoc) {
		this.imgStoreLoc = imgStoreLoc;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}
}
