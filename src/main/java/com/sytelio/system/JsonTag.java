/*
 * Key names for reading JSON responses, kept as public static strings so the parser and other code
 * use one spelling. Several constants share a value, so the key alone does not say which object a
 * field belongs to. The fields are not final, so an assignment anywhere would change the key for
 * every reader.
 */
package com.sytelio.system;

public class JsonTag {

	public static String FilmsList = "films";
	
	public static String FilmTotalCount = "total_film_count";

	public static String FilmId = "film_id";

	public static String FilmName = "name";

	public static String FilmThumbnail = "thumbnail";

	public static String FilmLikeCount = "like_count";

	public static String FilmUnlikeCount = "unlike_count";

	public static String FilmViewCount = "view_count";
		
	/**
	 * Same value as FilmName. The two differ only by the object they are read from.
	 */
	public static String UserName = "name";

	public static String UserEmail = "email";

	public static String UserToken = "token";
	
	public static String Page = "page";
	
	public static String Success = "success";
	
	public static String ErrorMsg = "errorMsg";
	
	public static String Film = "film";
	
	public static String FilmDescription = "description";
	
	public static String FilmVideo = "video";
	
	public static String FilmIsLike = "is_like";
	
	public static String FilmIsFavourite = "is_favourite";
	
	public static String FilmCreatedDate = "created_at";
	
	/**
	 * Camel case, unlike FilmIsFavourite, which is read inside the film object by
	 * getFilmWithToken.
	 */
	public static String IsFavourite = "isFavourite";
	
	public static String CategoryList = "categories";
	
	public static String CategoryTotalCount = "total_category_count";
	
	public static String CategoryId = "category_id";
	
	public static String CategoryNameEn = "name_en";
	
	public static String CategoryNameZhtw = "name_zhtw";
	
	public static String CategoryNameZhcn = "name_zhcn";
	
	/**
	 * Film, category and material thumbnails all use this one key, inside their own objects.
	 */
	public static String CategoryThumbnail = "thumbnail";
	
	public static String CategoryMaterialCount = "material_count";
	
	public static String MaterialList = "materials";
	
	public static String MaterialTotalCount = "total_material_count";
	
	public static String MaterialId = "material_id";
	
	public static String MaterialThumbnail = "thumbnail";
	
	public static String Material = "material";
	
	/**
	 * Shares its value with FilmVideo and is read only from inside the material object.
	 */
	public static String MaterialVideo = "video";
	
	public static String TutorialList = "tutorial_pages";
	
	public static String TutorialId = "tutorial_page_id";
	
	public static String TutorialEn = "image_en";
	
	public static String TutorialTw = "image_zhtw";
	
	public static String TutorialCn = "image_zhcn";
}
