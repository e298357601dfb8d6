/*
 * Holds one film's fields as plain mutable properties, each set and read by its own accessor with
 * no checks. Identity rests on id alone: equals and hashCode both use it, so two Film objects with
 * the same id are interchangeable in collections even when their other fields differ.
 */
package com.sytelio.model;

/**
 * A film from the server, filled by JsonPaser.
 */
public class Film {
	
	private int id;
	private String name;
	private String description;
	private String thumbnail;
	private String video;
	private int likeCount;
	private int unlikeCount;
	private int viewCount;
	private String createdDate;
	// 0 disliked, 1 liked, 2 no vote
	private int like;
	private boolean favourite;
	private boolean ticked;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public int getUnlikeCount() {
		return unlikeCount;
	}
	public void setUnlikeCount(int unlikeCount) {
		this.unlikeCount = unlikeCount;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	/**
	 * Returns the int vote code from the field above, not a boolean.
	 */
	public int isLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	public boolean isFavourite() {
		return favourite;
	}
	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
	public boolean isTicked() {
		return ticked;
	}
	public void setTicked(boolean ticked) {
		this.ticked = ticked;
	}
	// BestFilmFragment skips a page whose films are all in its list already (containsAll)
	@Override
	public boolean equals(Object o) {
		// A Film with id 7 equals any other Film with id 7, whatever its name or counts; null or
		// any non-Film fails the instanceof test and gives false.
		return o instanceof Film && ((Film) o).id == id;
	}
	@Override
	public int hashCode() {
		// Agrees with equals: films with equal ids get equal hashes, so hash-based sets and maps
		// find them by id.
		return id;
	}
}
