/*
 * Turns JSON response objects into model objects: lists of films, material categories, materials
 * and tutorial pages, plus a single film and a single material. Each method reads one array or
 * object under a key from JsonTag and builds one model per element through its setters. A parse
 * error is caught and printed, not thrown. A list method then returns the elements added before
 * the failure, and a single-object method returns its partly filled object, so no method returns
 * null. No state is kept between calls.
 */
package com.sytelio.system;

import com.sytelio.model.Film;
import com.sytelio.model.MaterialCategoryList;
import com.sytelio.model.MaterialItem;
import com.sytelio.model.TutorialPage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPaser {
	private static final String TAG = JsonPaser.class.getSimpleName();

	/**
	 * Reads the "films" array, and each entry must carry film_id, name, thumbnail, like_count,
	 * unlike_count and view_count. A missing key ends the whole loop: with three entries where the
	 * second lacks view_count, the list holds only the first film.
	 */
	public static ArrayList<Film> getBestFilmList(JSONObject response) {

		ArrayList<Film> arrayList = new ArrayList<Film>();

		try {
			JSONArray filmList = response.getJSONArray(JsonTag.FilmsList);

			for (int i = 0; i < filmList.length(); i++) {

				JSONObject filmObject = filmList.getJSONObject(i);

				Film film = new Film();

				film.setId(filmObject.getInt(JsonTag.FilmId));
				// The name is turned into bytes in the platform default charset and decoded back
				// as UTF-8, which gives the same text when the default is UTF-8, as on Android.
				film.setName(new String(filmObject.getString(JsonTag.FilmName)
						.getBytes(), "utf-8"));
				film.setThumbnail(filmObject.getString(JsonTag.FilmThumbnail));
				film.setLikeCount(filmObject.getInt(JsonTag.FilmLikeCount));
				film.setUnlikeCount(filmObject.getInt(JsonTag.FilmUnlikeCount));
				film.setViewCount(filmObject.getInt(JsonTag.FilmViewCount));

				arrayList.add(film);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Also returned after an exception, so a caller cannot tell a failed parse from an empty
		// list.
		return arrayList;
	}

	/**
	 * Reads the same keys as getBestFilmList in a different order, so both give films of the same
	 * shape.
	 */
	public static ArrayList<Film> getFavouriteFilmList(JSONObject response) {

		ArrayList<Film> arrayList = new ArrayList<Film>();

		try {
			JSONArray filmList = response.getJSONArray(JsonTag.FilmsList);

			for (int i = 0; i < filmList.length(); i++) {

				JSONObject filmObject = filmList.getJSONObject(i);

				Film film = new Film();

				film.setId(filmObject.getInt(JsonTag.FilmId));
				film.setThumbnail(filmObject.getString(JsonTag.FilmThumbnail));

				film.setName(new String(filmObject.getString(JsonTag.FilmName)
						.getBytes(), "utf-8"));

				film.setLikeCount(filmObject.getInt(JsonTag.FilmLikeCount));
				film.setUnlikeCount(filmObject.getInt(JsonTag.FilmUnlikeCount));
				film.setViewCount(filmObject.getInt(JsonTag.FilmViewCount));

				arrayList.add(film);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * Unlike the two methods above, reads description and created_at instead of the counts, and
	 * takes the name as it is. There is no encoding step, so only JSONException is caught.
	 */
	public static ArrayList<Film> getUserFilmList(JSONObject response) {

		ArrayList<Film> arrayList = new ArrayList<Film>();

		try {
			JSONArray filmList = response.getJSONArray(JsonTag.FilmsList);

			for (int i = 0; i < filmList.length(); i++) {

				JSONObject filmObject = filmList.getJSONObject(i);

				Film film = new Film();

				film.setId(filmObject.getInt(JsonTag.FilmId));
				film.setName(filmObject.getString(JsonTag.FilmName));
				film.setDescription(filmObject.getString(JsonTag.FilmDescription));
				film.setThumbnail(filmObject.getString(JsonTag.FilmThumbnail));
				film.setCreatedDate(filmObject.getString(JsonTag.FilmCreatedDate));

				arrayList.add(film);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * Reads the nested "film" object. If it is missing, the Film comes back with every field at
	 * its default. If a later key is missing, only the fields set before it are filled.
	 */
	public static Film getFilmWithToken(JSONObject response) {

		Film film = new Film();

		try {

			JSONObject mFilm = response.getJSONObject(JsonTag.Film);

			film.setId(mFilm.getInt(JsonTag.FilmId));
			film.setName(mFilm.getString(JsonTag.FilmName));
			film.setDescription(mFilm.getString(JsonTag.FilmDescription));
			film.setThumbnail(mFilm.getString(JsonTag.FilmThumbnail));
			film.setVideo(mFilm.getString(JsonTag.FilmVideo));
			film.setLikeCount(mFilm.getInt(JsonTag.FilmLikeCount));
			film.setUnlikeCount(mFilm.getInt(JsonTag.FilmUnlikeCount));
			film.setViewCount(mFilm.getInt(JsonTag.FilmViewCount));
			film.setCreatedDate(mFilm.getString(JsonTag.FilmCreatedDate));
			// is_like is read as an int, while is_favourite must be a JSON boolean or the string
			// "true" or "false".
			film.setLike(mFilm.getInt(JsonTag.FilmIsLike));
			film.setFavourite(mFilm.getBoolean(JsonTag.FilmIsFavourite));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return film;
	}

	/**
	 * Each category carries three localized names, a thumbnail and its material count.
	 */
	public static ArrayList<MaterialCategoryList> getSuggestedCategoryList(
			JSONObject response) {

		ArrayList<MaterialCategoryList> arrayList = new ArrayList<MaterialCategoryList>();

		try {
			JSONArray suggestedCategoryList = response
					.getJSONArray(JsonTag.CategoryList);

			for (int i = 0; i < suggestedCategoryList.length(); i++) {

				JSONObject suggestedObject = suggestedCategoryList
						.getJSONObject(i);

				MaterialCategoryList suggestedCategory = new MaterialCategoryList();

				suggestedCategory.setCategory_id(suggestedObject
						.getInt(JsonTag.CategoryId));
				suggestedCategory.setName_en(suggestedObject
						.getString(JsonTag.CategoryNameEn));
				suggestedCategory.setName_zhtw(suggestedObject
						.getString(JsonTag.CategoryNameZhtw));
				suggestedCategory.setName_zhcn(suggestedObject
						.getString(JsonTag.CategoryNameZhcn));
				suggestedCategory.setThumbnail(suggestedObject
						.getString(JsonTag.CategoryThumbnail));
				suggestedCategory.setMaterial_count(suggestedObject
						.getInt(JsonTag.CategoryMaterialCount));

				arrayList.add(suggestedCategory);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * Only the id and thumbnail are read here. The video comes from getMaterialDetail.
	 */
	public static ArrayList<MaterialItem> getMaterialList(JSONObject response) {

		ArrayList<MaterialItem> arrayList = new ArrayList<MaterialItem>();

		try {
			JSONArray materialList = response
					.getJSONArray(JsonTag.MaterialList);

			for (int i = 0; i < materialList.length(); i++) {

				JSONObject materialObject = materialList.getJSONObject(i);

				MaterialItem material = new MaterialItem();

				material.setMaterial_id(materialObject
						.getInt(JsonTag.MaterialId));
				material.setThumbnail(materialObject
						.getString(JsonTag.MaterialThumbnail));

				arrayList.add(material);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * Reads the nested "material" object. On failure the returned item keeps default values.
	 */
	public static MaterialItem getMaterialDetail(JSONObject response) {

		MaterialItem materialItem = new MaterialItem();

		try {

			JSONObject materialObject = response.getJSONObject(JsonTag.Material);

			materialItem.setMaterial_id(materialObject
					.getInt(JsonTag.MaterialId));
			materialItem.setVideo(materialObject.getString(JsonTag.MaterialVideo));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return materialItem;
	}
	
	/**
	 * Each page holds one image per language: English, Traditional and Simplified Chinese.
	 */
	public static ArrayList<TutorialPage> getTutorialList(JSONObject response) {

		ArrayList<TutorialPage> arrayList = new ArrayList<TutorialPage>();
		try {
			
			JSONArray tutorialList = response.getJSONArray(JsonTag.TutorialList);
			
			for (int i = 0; i < tutorialList.length(); i++) 
			{
				JSONObject tutorialObject = tutorialList.getJSONObject(i);
				
				TutorialPage tutorialPage = new TutorialPage();
				
				tutorialPage.setTutorial_id(tutorialObject.getInt(JsonTag.TutorialId));
				tutorialPage.setImageEn(tutorialObject.getString(JsonTag.TutorialEn));
				tutorialPage.setImageTw(tutorialObject.getString(JsonTag.TutorialTw));
				tutorialPage.setImageCn(tutorialObject.getString(JsonTag.TutorialCn));
				
				arrayList.add(tutorialPage);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arrayList;
	}

}
