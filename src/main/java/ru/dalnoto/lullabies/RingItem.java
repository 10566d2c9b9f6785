/*
 * Holds one stored row as plain values. Only the rating can change after construction.
 */
package ru.dalnoto.lullabies;

/**
 * One row of the "rings" table: a lullaby with its file name, size in kilobytes, duration,
 * rating and date.
 */
public class RingItem {

	private int id;
	private String title;
	private String file;
	private int size;
	private int duration;
	private int rating;
	private String dt;

	public RingItem(int id, String title, String file, int size, int duration, int rating, String dt) {
		this.id = id;
		this.title = title;
		this.file = file;
		this.size = size;
		this.duration = duration;
		this.rating = rating;
		this.dt = dt;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFile() {
		return file;
	}

	public int getSize() {
		return size;
	}

	public int getDuration() {
		return duration;
	}

	public int getRating() {
		return rating;
	}

	/**
	 * This only changes the field; writing the rating to the database is a separate step.
	 */
	public void setRating(int rating) {
		this.rating = rating;
	}

	/** The date as the server writes it ("yyyy-MM-dd HH:mm:ss"), so text order is date order. */
	public String getDate() {
		return dt;
	}
}
